/*
 * LdapSecurityException subclass for LDAP result code 7; both constructors pass straight to it,
 * and the second keeps the root cause.
 */
package com.novell.ecb.ldap;

/**
 * Exception raised for LDAP result code 7.
 */
public final class LdapAuthenticationNotSupportedException extends LdapSecurityException {
    public LdapAuthenticationNotSupportedException(String msg) {
       super( msg );
    }

    public LdapAuthenticationNotSupportedException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
