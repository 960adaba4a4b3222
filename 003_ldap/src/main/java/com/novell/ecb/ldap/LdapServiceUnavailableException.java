/*
 * LdapException subtype the factory builds for result codes 51 and 52; both constructors delegate
 * upward.
 */
package com.novell.ecb.ldap;

public final class LdapServiceUnavailableException extends LdapException {
    public LdapServiceUnavailableException(String msg) {
       super( msg );
    }

    public LdapServiceUnavailableException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
