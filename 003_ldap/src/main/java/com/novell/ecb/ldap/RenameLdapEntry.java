/*
 * Renames one directory entry from name to newName over the bean's connection, optionally after
 * checking that a trustee holds rename rights on that entry. execute refuses to run until a
 * connection and both names are set. When a trustee is set, its check runs before the rename, so a
 * missing right ends the call with a NO_RIGHTS CommandException and the entry keeps its name.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.operation.GetEffectiveRightsRequest;
import com.novell.ecb.ldap.operation.GetEffectiveRightsResponse;
import com.novell.ecb.ldap.rights.NdsEntryRights;

public class RenameLdapEntry extends LdapEntryBean
{
	private String name;

	private String newName;

	private String trustee;

	public RenameLdapEntry()
	{
		super();
	}

	public RenameLdapEntry(final LdapConnection connection)
	{
		super(connection);
	}

	public RenameLdapEntry(final LdapConnection connection, final String name, final String newName)
	{
		super(connection);
		setName(name);
		setNewName(newName);
	}

	public String getName()
	{
		return name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public String getTrustee()
	{
		return trustee;
	}

	public void setTrustee(final String trustee)
	{
		this.trustee = trustee;
	}

	public String getNewName()
	{
		return newName;
	}

	public void setNewName(final String newName)
	{
		this.newName = newName;
	}

	/**
	 * The trustee is optional and plays no part in readiness; a null trustee skips the rights
	 * check.
	 */
	public boolean isReady()
	{
		return (super.connection != null && name != null && newName != null);
	}

	public void execute() throws CommandException
	{
		if (!isReady()) throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		renameEntry();
	}

	/**
	 * No result is kept from a run, so there is nothing to clear.
	 */
	public void reset()
	{
	}

	private void renameEntry() throws CommandException
	{
		// When a trustee is given, verify it holds rename rights on the entry first
		if (trustee != null)
		{
			final GetEffectiveRightsRequest req1 = new GetEffectiveRightsRequest(name, trustee);
			// The response is cast to the effective-rights type to match the request built just
			// above.
			final GetEffectiveRightsResponse resp1 = (GetEffectiveRightsResponse)
					super.connection.extendedOperation(req1);
			if (!resp1.getRights().hasRename())
					throw new CommandException(ResourceLoader.getMessage("NO_RIGHTS"));
		}

		super.connection.rename(name, newName);
	}
}
