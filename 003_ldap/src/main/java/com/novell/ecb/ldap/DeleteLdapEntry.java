package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

/**
 * This <code>class</code> deletes one LDAP entry, which has no entries under it,
 * from an LDAP directory.
 * @see com.novell.ecb.ldap.CreateLdapEntry
 */
public class DeleteLdapEntry extends LdapEntryBean
{
	private String name;

	public DeleteLdapEntry()
	{
		super();
	}

	public DeleteLdapEntry(LdapConnection connection)
	{
		super(connection);
	}

	/**
	 * Sets the distinguished name (DN) of the entry to delete.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isReady()
	{
		return (super.connection != null && name != null);
	}

	public void execute() throws CommandException
	{
		// Throws before any directory call when the connection or name is missing.
		if (!isReady()) throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		// An entry that still has entries under it fails in the directory.
		super.connection.delete(name);
	}

	/**
	 * Nothing to clear: this command keeps no results.
	 */
	public void reset()
	{
	}
}
