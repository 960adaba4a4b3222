package com.novell.uddi.security.authprovider;

/**
 *
 * This exception is thrown to indicate that the authentication server responsible for
 * validating the credentials is not responding to requests
 *
 */
public final class AuthenticationServerNotAvailableException extends java.lang.Exception
{
    /**
     * Constructs an <code>AuthenticationServerNotAvailableException</code> with the specified detail message. The
     * detail message is saved for later retrieval by the <code>Throwable.getMessage()</code> method.
     *
     * @param s   the detail message for this exception object
     *
     */
    AuthenticationServerNotAvailableException(String s)
    {
        // Package-private, so only the provider classes in this package can raise this exception.
        super(s);
    }
}
