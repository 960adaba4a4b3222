/*
 * Final LdapException subtype whose constructors pass a message and optional root cause straight
 * to the parent.
 */
package com.novell.ecb.ldap;

public final class LdapInvalidAttributesException extends LdapException {
    public LdapInvalidAttributesException(String msg) {
       super( msg );
    }

    public LdapInvalidAttributesException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
