package com.novell.ecb.ldap;

/**
 * Exception raised when the directory cannot be reached: result codes 1, 2 and 91.
 */
public final class LdapCommunicationException extends LdapException {
    public LdapCommunicationException(String msg) {
       super( msg );
    }

    /**
     * Keeps the throwable this error came from as its root cause.
     */
    public LdapCommunicationException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
