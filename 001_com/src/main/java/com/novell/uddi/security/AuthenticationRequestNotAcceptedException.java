package com.novell.uddi.security;

/**
 * <p>This class defines a kind of exception to be thrown when authentication request by a publisher
 * is not accepted by the UDDI node. This would typically happen for example when the authentication
 * request by publisher was made in the time window during which the UDDI node does not serve
 * authentication requests.
 * </p>
 *
 */
public final class AuthenticationRequestNotAcceptedException extends java.lang.Exception
{
    /**
     * <p>This constructor constructs an <code>AuthenticationRequestNotAcceptedException</code> with the specified detail
     * message. The detail message is saved for later retrieval by the <code>Throwable.getMessage()</code>
     * method.
     * </p>
     *
     * @param msg   the detail message for this exception object
     *
     */
    AuthenticationRequestNotAcceptedException(String msg)
    {
        // Package-private, so this exception can only be created inside com.novell.uddi.security;
        // callers elsewhere can only catch it.
        super(msg);
    }
}
