package com.novell.uddi.security;

/**
 * <p>This class defines a kind of exception to be thrown when the authentication attempt by a publisher fails
 * and the maximum number of authentication attempt allowed for the UDDI node has been exceeded. Note that
 * this exception would only be thrown by the UDDI node if multiple failed authentication attempts by the
 * publisher are noticed. If the UDDI node is configured to not record multiple authentication attempt
 * attempts by the publisher, this exception will never be thrown.
 * </p>
 *
 */
public final class AuthAttemptLimitExceededException extends java.lang.Exception
{
    /**
     * <p>This constructor constructs an <code>AuthAttemptLimitExceededException</code> with the
     * specified detail message. The detail message is saved for later retrieval by the
     * <code>Throwable.getMessage()</code> method.
     * </p>
     *
     * @param msg   the detail message for this exception object
     *
     */
    AuthAttemptLimitExceededException(String msg)
    {
        // The constructor is package-private, so only classes in com.novell.uddi.security can
        // create this exception.
        super(msg);
    }
}
