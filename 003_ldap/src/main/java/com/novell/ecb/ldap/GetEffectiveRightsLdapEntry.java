package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.operation.GetEffectiveRightsRequest;
import com.novell.ecb.ldap.operation.GetEffectiveRightsResponse;
import com.novell.ecb.ldap.rights.NdsEntryRights;

/**
 * This <code>class</code> reads the effective entry rights that a trustee holds
 * on an LDAP entry.
 */
public class GetEffectiveRightsLdapEntry extends LdapEntryBean
{
	private String entry;
	private String trustee;
	/**
	 * Null until execute succeeds, and null again after reset.
	 */
	private NdsEntryRights rights;

	public GetEffectiveRightsLdapEntry()
	{
		super();
	}

	public GetEffectiveRightsLdapEntry(LdapConnection connection)
	{
		super(connection);
	}

	/**
	 * Sets the distinguished name (DN) of the entry the rights are on.
	 */
	public void setEntry(String entry)
	{
		this.entry = entry;
	}

	/**
	 * Sets the distinguished name (DN) of the trustee whose rights are read.
	 */
	public void setTrustee(String trustee)
	{
		this.trustee = trustee;
	}

	/**
	 * Null before execute, after reset, or when no execute has succeeded.
	 */
	public NdsEntryRights getRights()
	{
		return rights;
	}

	public boolean isReady()
	{
		// The connection is only checked for null, not for being open.
		return (super.connection != null && entry != null && trustee != null);
	}

	public void execute() throws CommandException
	{
		if (!isReady()) throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		// The cast expects the request to build a GetEffectiveRightsResponse.
		GetEffectiveRightsResponse response = (GetEffectiveRightsResponse)
				super.connection.extendedOperation(new GetEffectiveRightsRequest(entry, trustee));
		// Set only on success; a failed execute leaves the previous rights in place.
		rights = response.getRights();
	}

	public void reset()
	{
		rights = null;
	}
}
