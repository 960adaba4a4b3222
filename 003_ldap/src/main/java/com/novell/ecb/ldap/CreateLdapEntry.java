package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.operation.GetEffectiveRightsRequest;
import com.novell.ecb.ldap.operation.GetEffectiveRightsResponse;
import com.novell.ecb.ldap.rights.NdsEntryRights;
import com.novell.ecb.ldap.value.LdapValue;
import com.novell.ecb.value.BasicStringValue;
import com.novell.ecb.value.SequenceValue;
import com.novell.ecb.value.Value;

import java.util.Iterator;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
 * This <code>class</code> adds a LDAP entry into an LDAP directory.
 * @see com.novell.ecb.ldap.DeleteLdapEntry
 */
public class CreateLdapEntry extends LdapEntryBean
{
	private String name;
	/**
	 * Attributes.put replaces an attribute of the same name, so adding a name twice keeps only the
	 * last values.
	 */
	private Attributes attrs = new BasicAttributes();
	private String trustee;
	private LdapEntry entry;

	/**
	 * Constructs a CreateLdapEntry command
	 */
	public CreateLdapEntry()
	{
		super();
	}

	/**
	 * Constructs a CreateLdapEntry object with a LdapConnection object
	 */
	public CreateLdapEntry(LdapConnection connection)
	{
		super(connection);
	}

	/**
	 * Constructs a CreateLdapEntry object with a LdapConnection object, the
	 * distinguished name (DN) of the entry to be added, and the
	 * attributes of the entry to be added.
	 *
	 * @param connection The LDAP connection associated with the entry
	 * to be added.
	 *
	 * @param name The distinguished name (DN) of the entry to be added.
	 *
	 * @param attrs The attributes of the entry to be added.
	 */
	public CreateLdapEntry(LdapConnection connection, String name, Attributes attrs)
	{
		super(connection);
		setName(name);
		setAttributes(attrs);
	}

	/**
	 * Gets the fully qualified name of the LDAP entry to be added.
	 *
	 * @return The distinguished name (DN) of the entry to be added.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the fully qualified name of the LDAP entry to be added.
	 *
	 * @param name The distinguished name (DN) of the entry to be added.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Gets the attributes of the LDAP entry to be added.
	 */
	public Attributes getAttributes()
	{
		return attrs;
	}

	/**
	 * Creates the attribute set of the LDAP entry to be added.
	 *
	 * @param attrs The attributes of the entry to be added.
	 */
	public void setAttributes(Attributes attrs)
	{
		this.attrs = attrs;
	}

	/**
	 * Sets the distinguished name (DN) of the trustee instigating the add.
	 *
	 * @param trustee String
	 */
	public void setTrustee(String trustee)
	{
		this.trustee = trustee;
	}

	/**
	 * Gets the distinguished name (DN) of the trustee instigating the add.
	 */
	public String getTrustee()
	{
		return trustee;
	}

	/**
	 * Gets the object that contains all the attributes added.
	 */
	public LdapEntry getEntry()
	{
		return entry;
	}

	/**
	 * Returns true if the command is ready to be executed.
	 */
	public boolean isReady()
	{
		if (super.connection == null || name == null)
		{
			return false;
		}
		// An entry with no attributes is never sent.
		if ((attrs == null) || (attrs.size() == 0))
		{
			return false;
		}
		return true;
	}

	/**
	 * Executes the command.
	 */
	public void execute()
		throws CommandException
	{
		if (!isReady())
		{
			throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		}

		addEntry();
	}

	/**
	 * Resets the command.
	 */
	public void reset()
	{
		entry = null;
	}

	/**
	 * Adds an attribute to the attribute set of the LDAP entry
	 * to be added.
	 *
	 * @param name Attribute name
	 * @param value Multi-typed attribute value
	 */
	public void addAttribute(String name, Value value)
	{
		if(value instanceof LdapValue)
		{
			attrs.put(new BasicAttribute(name, value.getObjectInstance()));
		}
		else if(value instanceof SequenceValue)
		{
			// Every element must be an LdapValue. Any other element throws ClassCastException
			// partway through, and the attribute is then not stored.
			Iterator iterator = ((SequenceValue)value).getValues();
			Attribute attr = new BasicAttribute(name);
			while(iterator.hasNext())
			{
				attr.add(((LdapValue)iterator.next()).getObjectInstance());
			}
			attrs.put(attr);
		}
		else if(value instanceof BasicStringValue)
		{
			attrs.put(new BasicAttribute(name, value.getObjectInstance()));
		}
		else
		{
			// Value types other than the three handled above are rejected, with the class name as
			// the message.
			throw new IllegalArgumentException(value.getClass().getName());	
		}
	}

/**
 * Adds an attribute to the attribute set of the LDAP entry to be added.
 *
 * @param name Attribute name
 * @param value Single octet-string attribute value
 */
	public void addAttribute(String name, byte[] value)
	{
		attrs.put(new BasicAttribute(name, value));
	}

/**
 * Adds an attribute to the attribute set of the LDAP entry to be added.
 *
 * @param name Attribute name
 * @param values Multi-valued octet-string attribute values
 */
	public void addAttribute(String name, byte[][] values)
	{
		Attribute attr = new BasicAttribute(name);
		for(int i=0;i<values.length;i++)
		{
			attr.add(values[i]);
		}
		attrs.put(attr);
	}

/**
 * Adds an attribute to the attribute set of the LDAP entry to be added.
 *
 * @param name Attribute name
 * @param value Single string attribute value
 */
	public void addAttribute(String name, String value)
	{
		attrs.put(new BasicAttribute(name, value));
	}

/**
 * Adds an attribute to the attribute set of the LDAP entry to be added.
 *
 * @param name Attribute name
 * @param values Multi-valued string attribute values
 */
	public void addAttribute(String name, String[] values)
	{
		Attribute attr = new BasicAttribute(name);
		for(int i=0;i<values.length;i++)
		{
			attr.add(values[i]);
		}
		attrs.put(attr);
	}

	private void addEntry()
		throws CommandException
	{
		// With a trustee set, the add goes ahead only if that trustee has add rights on the parent
		// DN. Without a trustee no check is made.
		if(trustee != null)
		{
			GetEffectiveRightsRequest rightsReq = new GetEffectiveRightsRequest(getParentDN(name), trustee);
			GetEffectiveRightsResponse rightsResp =
				(GetEffectiveRightsResponse)super.connection.extendedOperation(rightsReq);
			NdsEntryRights rights = rightsResp.getRights();
			if(!rights.hasAdd())
			{
				throw new CommandException(ResourceLoader.getMessage("NO_RIGHTS"));
			}
		}
		// entry is assigned before the add, so getEntry returns it even when the add fails.
		entry = new LdapEntry(name, attrs);
		super.connection.add(entry);
	}

	/**
	 * Returns the part after the first comma not preceded by a backslash, or an empty string when
	 * there is none. For "cn=a\,b,o=x" the comma at index 5 follows a backslash and is skipped,
	 * and the one at 7 gives "o=x".
	 */
	private static String getParentDN(String name)
		throws CommandException
	{
		try
		{
			// The loop condition checks the character before the comma and moves i past it in one
			// step. A DN starting with a comma reads index -1, which becomes a NO_PARENT
			// CommandException.
			int i = 0;
			// skip commas escaped with a backslash
			do
			{
				i = name.indexOf(',', i);
				if(i == -1)
				{
					return "";
				}
			}
			while(name.charAt(i++ - 1) == '\\');
			return name.substring(i);
		}
		catch(StringIndexOutOfBoundsException e)
		{
			throw new CommandException(ResourceLoader.getMessage("NO_PARENT"), e);
		}
	}
}
