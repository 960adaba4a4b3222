/*
 * LdapException subtype the factory builds for result code 16; both constructors delegate to
 * LdapException unchanged.
 */
package com.novell.ecb.ldap;

public final class LdapNoSuchAttributeException extends LdapException {
    public LdapNoSuchAttributeException(String msg) {
       super( msg );
    }

    public LdapNoSuchAttributeException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
