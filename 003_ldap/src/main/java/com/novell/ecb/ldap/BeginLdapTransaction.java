package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.control.GroupingControl;
import com.novell.ecb.ldap.operation.CreateGroupingRequest;
import com.novell.ecb.ldap.operation.CreateGroupingResponse;

import java.io.IOException;

/**
 * This <code>class</code> begins an LDAP transaction into an LDAP
 * directory.
 * If the creation is successful, a transactionCookie is returned.
 * @see com.novell.ecb.ldap.CommitLdapTransaction
 * @see com.novell.ecb.ldap.AbortLdapTransaction
 */
public final class BeginLdapTransaction extends LdapEntryBean {

	private String TRANSACTION = "2.16.840.1.113719.1.27.103.7";
	/**
	 * Zero means no cookie. Together with executed it separates "not yet run", where the getters
	 * return 0 or null, from "run but no cookie received", where they throw.
	 */
	private int groupCookie = 0;
	private byte[] groupValue = null;
	private boolean executed = false;
	/**
	 * Constructs a BeginLdapTransaction command
	 */
	public BeginLdapTransaction() {
		super();
	}

	/**
	 * Constructs a BeginLdapTransaction that contains a LdapConnection.
	 */
	public BeginLdapTransaction(LdapConnection connection) {
		super(connection);
	}

	/**
	 * Gets the Transaction cookie.
	 */
	public int getTransactionCookie() throws LdapException {
        if(groupCookie == 0 && executed) {
           throw new LdapException(ResourceLoader.getMessage("COOKIE_NOT_CREATED"));
        }
		return groupCookie;
	}

	/**
	 * Gets the GroupingControl for linking successive commands into an LDAP Transaction.
	 */
	public GroupingControl getGroupingControl() throws LdapException {
		try {
			if(groupCookie == 0 && executed) {
				throw new LdapException(ResourceLoader.getMessage("CONTROL_NOT_CREATED_DU2_COOKIE"));
			}
			else if(groupCookie == 0) {
				return null;
			}

			// The group value from the same response goes into the control with the cookie. An
			// IOException from building the control is rethrown as an LdapException.
			return new GroupingControl(groupCookie, groupValue, true);
		}
		catch(IOException e) {
            throw new LdapException(
                ResourceLoader.getMessage("CONTROL_NOT_CREATED"));
		}
	}


	public boolean isReady() {
		if (super.connection == null) {
			return false;
		}
		return true;
	}

/**
 * This method begins a LDAP transaction into the directory.
 * @throws CommandException
 */
	public void execute() throws CommandException {
		if (!isReady()) {
			throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		}
		beginTransaction();
		// Set only after beginTransaction returns. A failed request therefore leaves the getters
		// in the not-run state instead of making them throw.
		executed = true;
	}


	public void reset() {
		// groupValue is not cleared here. The next execute overwrites it.
		groupCookie = 0;
		executed = false;
	}

	private void beginTransaction() throws LdapException {
		CreateGroupingRequest createGroupingRequest = new CreateGroupingRequest(TRANSACTION);
		CreateGroupingResponse createGroupingResponse = (CreateGroupingResponse)super.connection.extendedOperation(createGroupingRequest);
		groupCookie = createGroupingResponse.getGroupCookie();
		groupValue = createGroupingResponse.getGroupValue();
	}
}
