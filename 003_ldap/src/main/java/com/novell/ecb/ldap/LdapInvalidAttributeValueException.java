/*
 * LdapException subtype that LdapExceptionFactory builds for result codes 19 and 21; constructors
 * only delegate upward.
 */
package com.novell.ecb.ldap;

public final class LdapInvalidAttributeValueException extends LdapException {
    public LdapInvalidAttributeValueException(String msg) {
       super( msg );
    }

    public LdapInvalidAttributeValueException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
