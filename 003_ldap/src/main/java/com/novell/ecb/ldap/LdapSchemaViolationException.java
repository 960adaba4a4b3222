/*
 * LdapException subtype the factory builds for result codes 65, 67 and 69; constructors delegate
 * upward.
 */
package com.novell.ecb.ldap;

public final class LdapSchemaViolationException extends LdapException {
    public LdapSchemaViolationException(String msg) {
       super( msg );
    }

    public LdapSchemaViolationException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
