package com.novell.uddi.security;

/**
 * <p>This class defines a kind of exception to be thrown when the UDDI node receives a request by a
 * publisher for a session that is invalid. Such a thing would happen for example when a session
 * which does not exist is used for inter-operating with the UDDI node. It would also happen for
 * example when an invalid session string was passed as parameter while making an "Authenticate"
 * API request.
 * </p>
 *
 */
public final class InvalidSessionException extends java.lang.Exception
{
    /**
     * <p>This constructor constructs an <code>InvalidSessionException</code> with the specified detail
     * message. The detail message is saved for later retrieval by the <code>Throwable.getMessage()</code>
     * method.
     * </p>
     *
     * @param msg   the detail message for this exception object
     *
     */
    InvalidSessionException(String msg)
    {
        // The constructor is package-private, so only classes in com.novell.uddi.security can
        // create this exception.
        super(msg);
    }
}
