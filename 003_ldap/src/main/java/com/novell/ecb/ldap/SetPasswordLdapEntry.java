/*
 * Replaces the password of one directory entry by writing its userPassword attribute over the
 * bean's connection. A caller sets a connection, the entry name and a password, given as a String
 * or a char array. execute checks that all three are set before sending a single replace
 * modification.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

public final class SetPasswordLdapEntry extends LdapEntryBean
{
	private String name;

	/**
	 * transient keeps the password out of Java serialization. A char array passed in is stored as
	 * given, not copied, so later changes by the caller show here.
	 */
	private transient char [] password = null;

	public SetPasswordLdapEntry()
	{
		super();
	}

	public SetPasswordLdapEntry(final LdapConnection connection)
	{
		super(connection);
	}

	public SetPasswordLdapEntry(final LdapConnection connection,
								final String name, final String password)
	{
		super(connection);
		setName(name);
		setPassword(password);
	}

	public SetPasswordLdapEntry(final LdapConnection connection,
								final String name, final char [] password)
	{
		super(connection);
		setName(name);
		setPassword(password);
	}

	public String getName()
	{
		return name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public void setPassword(final String password)
	{
		// The String must not be null, since calling toCharArray on null throws
		// NullPointerException.
		this.password = password.toCharArray();
	}

	public void setPassword(final char [] password)
	{
		this.password = password;
	}

	public boolean isReady()
	{
		return (super.connection != null && name != null && password != null);
	}

	public void execute() throws CommandException
	{
		if (!isReady()) throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		setPassword();
	}

	public void reset()
	{
	}

	private void setPassword() throws CommandException
	{
		final BasicAttribute attr = new BasicAttribute("userPassword", new String(this.password));
		// REPLACE_ATTRIBUTE removes every existing userPassword value and leaves only the new one.
		final ModificationItem item = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
		super.connection.modify(name, item);
	}
}
