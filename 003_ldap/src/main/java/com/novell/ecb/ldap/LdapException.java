package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;

/**
 * Root of the exceptions an LDAP command throws for a directory error. Carries the
 * LDAP result codes found for the error; {@link LdapExceptionFactory} picks the subclass.
 */
public class LdapException extends CommandException {

    /**
     * Null until setResultCodes is called.
     */
    private Integer[] resultCodes;

    public LdapException(String msg) {
        super( msg );
    }

    public LdapException(String msg, Throwable rootCause) {
        super( msg, rootCause );
    }

    public void setResultCodes(Integer[] resultCodes) {
        // Kept as given, not copied.
        this.resultCodes = resultCodes;
    }

    /**
     * Returns the first result code, or -1 when the error carried none.
     */
    public int getLdapResultCode() {
        if( resultCodes == null || resultCodes.length == 0 ) {
            return -1;
        }
        // Only the first code is reported: codes {49, 8} give 49.
        return resultCodes[0].intValue();
    }
}
