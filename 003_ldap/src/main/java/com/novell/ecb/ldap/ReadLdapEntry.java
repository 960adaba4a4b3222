package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * This <code>class</code> reads attributes of one LDAP entry; the empty name
 * reads the root DSE.
 */
public class ReadLdapEntry extends LdapEntryBean
{
	private String name;
	/**
	 * Null reads every user attribute of the entry.
	 */
	private String[] attrNames;
	/**
	 * Null until execute succeeds, and null again after reset.
	 */
	private Attributes attrs;

	public ReadLdapEntry()
	{
		super();
	}

	public ReadLdapEntry(LdapConnection connection)
	{
		super(connection);
	}

	/**
	 * Sets the distinguished name (DN) of the entry to read.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Reads only the given attribute.
	 */
	public void setAttributeName(String attrName)
	{
		// Replaces any earlier choice with a one-element array.
		this.attrNames = new String[] { attrName };
	}

	/**
	 * Reads only the given attributes.
	 */
	public void setAttributeNames(String[] attrNames)
	{
		// The last call of either setter wins; null goes back to reading every user attribute.
		this.attrNames = attrNames;
	}

	/**
	 * Returns the attribute read, or null when the entry has no such attribute.
	 */
	public Attribute getAttribute(String attrName)
	{
		// Also null before execute or after reset.
		return (attrs == null) ? null : attrs.get(attrName);
	}

	/**
	 * Returns the first value of the attribute as a String, or null when the entry has
	 * no such attribute.
	 */
	public String getStringValue(String attrName) throws CommandException
	{
		Attribute attr = getAttribute(attrName);
		try
		{
			// Only the first value; further values of a multi-valued attribute are left out.
			return (attr == null) ? null : attr.get().toString();
		}
		catch (NamingException ne)
		{
			// Wrapped as a plain CommandException, not an LdapException subclass.
			throw new CommandException(ne.getMessage(), ne);
		}
	}

	public boolean isReady()
	{
		// Only null is refused; the empty name passes and reads the root DSE.
		return (super.connection != null && name != null);
	}

	public void execute() throws CommandException
	{
		if (!isReady()) throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		// A failed read throws before this assignment, leaving the previous attributes in place.
		attrs = super.connection.getAttributes(name, attrNames);
	}

	public void reset()
	{
		attrs = null;
	}
}
