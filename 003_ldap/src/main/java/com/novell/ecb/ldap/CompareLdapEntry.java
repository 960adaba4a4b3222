package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;

/**
 * This <code>class</code> compares the attributes of the LDAP entry of an
 * LDAP directory.
 *
 */
public class CompareLdapEntry extends LdapEntryBean {
	private String name;
	private Attribute attr;
	/**
	 * Null until execute succeeds, and null again after reset. As a Boolean it can tell "not
	 * compared" apart from false.
	 */
	private Boolean result;

	/**
	 * Constructs a CompareLdapEntry command
	 */
	public CompareLdapEntry() {
		super();
	}

	/**
	 * Constructs a CompareLdapEntry command that contains a
	 * LdapConnection.
	 */
	public CompareLdapEntry(LdapConnection connection) {
		super(connection);
	}

	/**
	 * Constructs a CompareLdapEntry command that contains a
	 * LdapConnection,the distinguished name (DN) of the entry, and the
	 * attribute to compare.
	 *
	 * @param connection The LDAP connection of the entry.
	 *
	 * @param name The distinguished name (DN) of the entry.
	 *
	 * @param attribute The attribute to compare.
	 */
	public CompareLdapEntry(LdapConnection connection, String name, Attribute attribute) {
		super(connection);
		setName(name);
		setAttribute(attribute);
	}

/**
 * Gets the name  of the LDAP entry.
 * @return The distinguished name (DN) of the entry.
 */
	public String getName() {
		return name;
	}

/**
 * Sets the name  of the LDAP entry.
 * @param name The distinguished name (DN) of the entry.
 */
	public void setName(String name) {
		this.name = name;
	}

/**
 * Gets the attribute of the LDAP entry.
 * @return The attribute of the entry.
 */
	public Attribute getAttribute() {
		return attr;
	}

/**
 * Sets the attribute for the LDAP entry.
 * @param attr attribute of the LDAP entry used for compare.
 */
	public void setAttribute(Attribute attr) {
		this.attr = attr;
	}

/**
 * Sets the attribute for the LDAP entry.
 * @param attributename name of the attribute.
 * @param attributevalue value of the attribute.
 */

	public void setAttribute(String attributename, String attributevalue) {
		// Replaces any attribute set before. Only one attribute is compared per execute.
		this.attr = new BasicAttribute(attributename,attributevalue);
	}

/**
 * Gets the result of the comparision.
 * @return The result of the comparison.
 */
	public Boolean getResult() {
		return result;
	}

	public boolean isReady() {
		if (super.connection == null || name == null || attr == null) {
			return false;
		}
		return true;
	}

/**
 * This method compares the attributes  of the LDAP entry.
 * @exception CommandException, thrown by execute() on error
 * conditions.
 */
	public void execute() throws CommandException {
		if (!isReady()) {
			throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		}

		compareEntry();
	}


	public void reset() {
		// Only the result is cleared. Connection, name and attribute stay for the next run.
		result = null;
	}

	private void compareEntry() throws CommandException {
		boolean res = super.connection.compare(name, attr);
		// Assigned only after compare returns, so a failed compare leaves the previous result in
		// place.
		result = new Boolean(res);
	}
}
