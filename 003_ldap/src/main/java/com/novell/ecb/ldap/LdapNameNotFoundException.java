/*
 * LdapException subtype the factory builds for result codes 32 and 33; constructors delegate
 * upward.
 */
package com.novell.ecb.ldap;

public final class LdapNameNotFoundException extends LdapException {
     public LdapNameNotFoundException(String msg) {
       super( msg );
    }

    public LdapNameNotFoundException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
