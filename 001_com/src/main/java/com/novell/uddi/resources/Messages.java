package com.novell.uddi.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class to provide localized Strings
 *
 */

public class Messages
{
    /**
     * Base name of the properties bundle that getString reads; the locale is chosen by
     * ResourceBundle at class load.
     */
    private static final String BUNDLE_NAME = "com.novell.uddi.resources.uddiserver"; //$NON-NLS-1$

    /**
     * Loaded once when the class initializes; if the bundle cannot be found, class initialization
     * fails and every later use of Messages fails with it.
     */
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Only static lookups are offered, so no instances are created.
     */
    private Messages()
    {
    }

    /**
     * This function returns the localized strings corresponding to the key specified
     *
     * @param key    -	Key used to get the value from the resource bundle
     *
     * @return : Localized String for the corresponding key, if the value is found
     */
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key gives the key wrapped in exclamation marks, for example "!UDDI_X!", so
            // callers always get a printable string and never an exception.
            return '!' + key + '!';
        }
    }
}
