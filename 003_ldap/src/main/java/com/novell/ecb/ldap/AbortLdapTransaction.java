package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.operation.EndGroupingRequest;
import com.novell.ecb.ldap.operation.EndGroupingResponse;

/**
 *
 * This class aborts an LDAP transaction into an LDAP directory
 * @see com.novell.ecb.ldap.BeginLdapTransaction
 * @see com.novell.ecb.ldap.CommitLdapTransaction
 */

public final class  AbortLdapTransaction extends LdapEntryBean {

    /**
     * Zero means no cookie. isReady refuses to run until a nonzero cookie is supplied, normally
     * the one from BeginLdapTransaction.
     */
    private int groupCookie = 0;


    /**
     * Constructs a AbortLdapTransaction command
     */
    public AbortLdapTransaction()
    {
        super();
    }

    /**
     * Constructs a AbortLdapTransaction that contains the LdapConnection object.
     */
    public AbortLdapTransaction( LdapConnection connection)  {
        super.connection = connection;
    }

    /**
     * Constructs a AbortLdapTransaction that contains the LdapConnection object and a transactionCookie.
     */
    public AbortLdapTransaction( LdapConnection connection, int groupCookie)  {
        super.connection = connection;
        this.groupCookie = groupCookie;
    }

    public int getTransactionCookie() {
        return groupCookie;
    }

    public void setTransactionCookie(int groupCookie) {
        this.groupCookie = groupCookie;
    }

    public boolean isReady() {
        if(super.connection == null || groupCookie == 0) {
            return false;
        }
        return true;
    }

    /**
     *
     * This method aborts a LDAP transaction into the directory.
     * @exception CommandException, thrown by execute() on error
     * conditions.
     */

    public void execute() throws CommandException {
        if (!isReady())
        {
            throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
        }

        abortTransaction();
    }


    /**
     * Leaves the cookie and connection in place, so the same command can be executed again without
     * setting them anew.
     */
    public void reset() {
    }

    private void abortTransaction() throws LdapException {
        String key = new String("");
        // Unlike CommitLdapTransaction, this passes a byte array to EndGroupingRequest along with
        // the cookie.
        EndGroupingRequest endGroupingRequest = new EndGroupingRequest(
            groupCookie, key.getBytes());
        EndGroupingResponse endGroupingResponse = (EndGroupingResponse)super.connection.extendedOperation(endGroupingRequest);
    }
}
