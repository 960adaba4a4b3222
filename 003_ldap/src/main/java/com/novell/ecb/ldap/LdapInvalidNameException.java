/*
 * LdapException subtype the factory builds for result codes 34 and 64; both constructors delegate
 * upward.
 */
package com.novell.ecb.ldap;

public final class LdapInvalidNameException extends LdapException {
    public LdapInvalidNameException(String msg) {
       super( msg );
    }

    public LdapInvalidNameException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
