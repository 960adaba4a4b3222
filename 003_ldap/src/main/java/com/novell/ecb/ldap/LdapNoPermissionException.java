/*
 * LdapSecurityException subtype the factory builds for result codes 36 and 50, so handlers of
 * LdapSecurityException catch it too.
 */
package com.novell.ecb.ldap;

public final class LdapNoPermissionException extends LdapSecurityException {
    public LdapNoPermissionException(String msg) {
       super( msg );
    }

    public LdapNoPermissionException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
