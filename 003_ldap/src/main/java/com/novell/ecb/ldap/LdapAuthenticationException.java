package com.novell.ecb.ldap;

/**
 * Exception raised for LDAP result codes 8, 13, 48 and 49, and by commands that need a connection.
 */
public final class LdapAuthenticationException extends LdapSecurityException {
    public LdapAuthenticationException(String msg) {
       super( msg );
    }

    /**
     * Keeps the throwable this error came from as its root cause.
     */
    public LdapAuthenticationException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
