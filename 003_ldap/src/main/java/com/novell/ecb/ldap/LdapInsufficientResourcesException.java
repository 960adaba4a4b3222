/*
 * Final LdapException subtype whose two constructors only forward a message and optional root
 * cause upward.
 */
package com.novell.ecb.ldap;

public final class LdapInsufficientResourcesException extends LdapException {
    public LdapInsufficientResourcesException( String msg) {
       super( msg );
    }

    public LdapInsufficientResourcesException( String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
