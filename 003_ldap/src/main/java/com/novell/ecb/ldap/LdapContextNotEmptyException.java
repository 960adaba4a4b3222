/*
 * LdapException subclass for LDAP result code 66; both constructors pass straight to it, and the
 * second keeps the root cause.
 */
package com.novell.ecb.ldap;

/**
 * Exception raised for LDAP result code 66.
 */
public final class LdapContextNotEmptyException extends LdapException {
    public LdapContextNotEmptyException(String msg) {
       super( msg );
    }

    public LdapContextNotEmptyException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
