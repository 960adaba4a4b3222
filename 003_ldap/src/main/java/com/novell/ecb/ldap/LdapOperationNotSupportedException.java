/*
 * LdapException subtype the factory builds for result codes 12 and 53; both constructors delegate
 * upward.
 */
package com.novell.ecb.ldap;

public final class LdapOperationNotSupportedException extends LdapException {
    public LdapOperationNotSupportedException( String msg) {
       super( msg );
    }

    public LdapOperationNotSupportedException( String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
