/*
 * LdapException subtype the factory builds for result code 68; both constructors delegate to
 * LdapException unchanged.
 */
package com.novell.ecb.ldap;

public final class LdapNameAlreadyBoundException extends LdapException {
    public LdapNameAlreadyBoundException(String msg) {
       super( msg );
    }

    public LdapNameAlreadyBoundException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }
}
