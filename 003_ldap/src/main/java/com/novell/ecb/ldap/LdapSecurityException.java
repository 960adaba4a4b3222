/*
 * Non-final LdapException subtype that LdapNoPermissionException extends; both constructors
 * delegate to LdapException.
 */
package com.novell.ecb.ldap;

public class LdapSecurityException extends LdapException {
    public LdapSecurityException(String msg) {
       super( msg );
    }

    public LdapSecurityException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
