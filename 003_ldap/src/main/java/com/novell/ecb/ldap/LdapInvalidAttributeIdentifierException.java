/*
 * LdapException subtype that LdapExceptionFactory builds for result code 17; both constructors
 * just delegate to the parent.
 */
package com.novell.ecb.ldap;

public final class LdapInvalidAttributeIdentifierException extends LdapException {
    public LdapInvalidAttributeIdentifierException( String msg) {
       super( msg );
    }

    public LdapInvalidAttributeIdentifierException( String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
