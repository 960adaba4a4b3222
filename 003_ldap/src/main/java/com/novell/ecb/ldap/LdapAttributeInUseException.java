/*
 * LdapException subclass for LDAP result code 20; one constructor passes only the message, the
 * other also keeps the root cause.
 */
package com.novell.ecb.ldap;

/**
 * Exception raised for LDAP result code 20.
 */
public final class LdapAttributeInUseException extends LdapException {
    public LdapAttributeInUseException(String msg) {
       super( msg );
    }

    public LdapAttributeInUseException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
