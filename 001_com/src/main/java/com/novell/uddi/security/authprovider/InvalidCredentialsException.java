package com.novell.uddi.security.authprovider;

/**
 *
 * This exception is thrown to indicate that invalid credentials have been supplied
 *
 */
public final class InvalidCredentialsException extends java.lang.Exception
{
    /**
     * Constructs an <code>InvalidCredentialsException</code> with the specified detail message. The
     * detail message is saved for later retrieval by the <code>Throwable.getMessage()</code> method.
     *
     * @param s   the detail message for this exception object
     *
     */
    public InvalidCredentialsException(String s)
    {
        // Unlike AuthenticationServerNotAvailableException, this constructor is public, so code
        // outside this package can throw it.
        super(s);
    }
}
