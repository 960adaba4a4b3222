package com.novell.uddi.security;

/**
 * <p>This class defines a kind of exception to be thrown when the UDDI node component that is used
 * in the API request processing was determined not to have been loaded/initialized. Typically this
 * would happen if the UDDI node is not functioning as expected due to some internal problems.
 * </p>
 *
 */
public final class NotInitializedException extends java.lang.Exception
{
    /**
     * <p>This constructor constructs an <code>NotInitializedException</code> with the specified detail
     * message. The detail message is saved for later retrieval by the <code>Throwable.getMessage()</code>
     * method.
     * </p>
     *
     * @param msg   the detail message for this exception object
     *
     */
    NotInitializedException(String msg)
    {
        // The constructor is package-private, so only code in com.novell.uddi.security can raise
        // this exception.
        super(msg);
    }
}
