/*
 * Supplies localized message strings for the beans from one properties bundle, loaded on first use
 * and held statically for all callers.
 */
package com.novell.ecb.ldap;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public final class ResourceLoader
{
	static PropertyResourceBundle messageHandle;

	static String messageStore = "com.novell.ecb.ldap.util.LDAPBeans";

	ResourceLoader()
	{
		loadResourceBundle();
	}

	private static void loadResourceBundle() throws MissingResourceException
	{
		Locale locale = Locale.getDefault();
		// English is used only when no default locale is returned.
		if (locale == null) locale = Locale.ENGLISH;

		try
		{
			messageHandle = (PropertyResourceBundle)
					ResourceBundle.getBundle(messageStore, locale);
		}
		catch (MissingResourceException e)
		{
			// The new exception names the missing properties file; the original exception is not
			// attached.
			throw new MissingResourceException(
					"Unable to find Resource '" +messageStore+".properties' "+
							"on your system", messageStore, null);
		}
	}

	public static String getMessage(final String key)
	{
		// Lazy loading lets callers use this static method without first constructing the class.
		if (messageHandle == null) loadResourceBundle();
		return (messageHandle.getString(key));
	}
}
