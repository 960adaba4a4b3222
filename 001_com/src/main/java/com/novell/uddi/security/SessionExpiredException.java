package com.novell.uddi.security;

/**
 * <p>This class defines a kind of exception to be thrown when the UDDI node receives a request by a
 * publisher for a session that has expired. Such a thing would happen for example when a "discard
 * authentication token" API request was made by a publisher with a session string that has already
 * expired at the UDDI node.
 * </p>
 *
 */
public final class SessionExpiredException extends java.lang.Exception
{
    /**
     * <p>This constructor constructs an <code>SessionExpiredException</code> with the specified detail
     * message. The detail message is saved for later retrieval by the <code>Throwable.getMessage()</code>
     * method.
     * </p>
     *
     * @param msg   the detail message for this exception object
     *
     */
    SessionExpiredException(String msg)
    {
        // The constructor is package-private, so only classes in com.novell.uddi.security can
        // raise this exception.
        super(msg);
    }
}
