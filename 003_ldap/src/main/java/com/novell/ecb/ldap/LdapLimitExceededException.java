/*
 * LdapException subtype the factory builds for result codes 3, 4 and 11; constructors delegate
 * upward.
 */
package com.novell.ecb.ldap;

public final class LdapLimitExceededException extends LdapException {
    public LdapLimitExceededException(String msg) {
       super( msg );
    }

    public LdapLimitExceededException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
