/*
 * LdapException subtype the factory builds for result code 18; both constructors delegate to
 * LdapException unchanged.
 */
package com.novell.ecb.ldap;

public final class LdapInvalidSearchFilterException extends LdapException {
    public LdapInvalidSearchFilterException(String msg) {
       super( msg );
    }

    public LdapInvalidSearchFilterException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
