package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.operation.EndGroupingRequest;
import com.novell.ecb.ldap.operation.EndGroupingResponse;

/**
 *
 * This class commits an LDAP transaction into an LDAP directory
 * @see com.novell.ecb.ldap.BeginLdapTransaction
 * @see com.novell.ecb.ldap.AbortLdapTransaction
 */

public final class CommitLdapTransaction extends LdapEntryBean  {

	/**
	 * Zero means no cookie. isReady refuses to run until a nonzero one, normally from
	 * BeginLdapTransaction, is set.
	 */
	private int groupCookie = 0;

	/**
	 * Constructs a CommitLdapTransaction command
	 */
	public CommitLdapTransaction() {
		super();
	}

	/**
	 * Constructs a CommitLdapTransaction that contains the LdapConnection object.
	 */
	public CommitLdapTransaction(LdapConnection connection)  {
		super(connection);
	}

	/**
	 * Constructs a CommitLdapTransaction that contains the LdapConnection object and a transactionCookie.
	 */
	public CommitLdapTransaction(
		LdapConnection connection,
		int groupCookie)  {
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
		if (super.connection == null || groupCookie == 0) {
			return false;
		}
		return true;
	}

	/**
	 *
	 * This method commits a LDAP transaction into the directory.
	 * @exception CommandException, thrown by execute() on error
	 * conditions.
	 */

	public void execute() throws CommandException {
		if (!isReady())
		{
			throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		}
		commitTransaction();
	}

	/**
	 * Keeps the cookie and connection, so executing again sends the same cookie.
	 */
	public void reset() {
	}

	private void commitTransaction() throws LdapException {
		// Cookie-only form of the request. AbortLdapTransaction passes an extra byte array.
		EndGroupingRequest endGroupingRequest = new EndGroupingRequest(groupCookie);
		EndGroupingResponse endGroupingResponse = (EndGroupingResponse)super.connection.extendedOperation(endGroupingRequest);
	}
}
