package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import javax.naming.directory.BasicAttribute;

/**
 * This <code>class</code> changes a user password in an LDAP
 * directory.
 */
public final class ChangePasswordLdapEntry extends LdapEntryBean {
	private String name;
	/**
	 * Both passwords are kept by reference, not copied, and reset leaves them in place.
	 */
	private transient char[] oldPassword = null;
	private transient char[] newPassword = null;

	/**
	 * Constructs a ChangePasswordLdapEntry command
	 */
	public ChangePasswordLdapEntry() {
		super();
	}

	/**
	 * Constructs a ChangePasswordLdapEntry command that contains a
	 * LdapConnection.
	 */
	public ChangePasswordLdapEntry(LdapConnection connection) {
		super(connection);
	}

	/**
	 * Constructs a ChangePasswordLdapEntry that contains a LdapConnection
	 * object, the distinguished name (DN) of the entry, the old
	 * password, and the new password.
	 *
	 * @param connection The LDAP connection associated with the entry.
	 * @param name The distinguished name (DN) of the entry.
	 * @param oldPassword The entry's current password
	 * @param newPassword The new password
	 */
	public ChangePasswordLdapEntry(LdapConnection connection, String name, String oldPassword, String newPassword) {
		super(connection);
		setName(name);
		setOldPassword(oldPassword);
		setNewPassword(newPassword);
	}

	/**
	 * Constructs a ChangePasswordLdapEntry that contains a LdapConnection
	 * object, the distinguished name (DN) of the entry, the old
	 * password, and the new password.
	 *
	 * @param connection The LDAP connection associated with the entry.
	 * @param name The distinguished name (DN) of the entry.
	 * @param oldPassword The entry's current password
	 * @param newPassword The new password
	 */
	public ChangePasswordLdapEntry(LdapConnection connection, String name, char[] oldPassword, char[] newPassword) {
		super(connection);
		setName(name);
		setOldPassword(oldPassword);
		setNewPassword(newPassword);
	}

/**
 * Gets the name of the LDAP entry.
 * @return The distinguished name (DN) of the entry.
 */
	public String getName() {
		return name;
	}

/**
 * Sets the name of the LDAP entry.
 * @param name The distinguished name (DN) of the entry.
 */
	public void setName(String name) {
		this.name = name;
	}

/**
 * Sets the old password of the LDAP entry.
 * @param oldPassword entry's current password
 */
	public void setOldPassword(String oldPassword) {
		// A null String throws NullPointerException. The char[] overloads accept null, which keeps
		// isReady false.
		this.oldPassword = oldPassword.toCharArray();
	}

/**
 * Sets the old password of the LDAP entry.
 * @param oldPassword entry's current  password
 */
	public void setOldPassword(char[] oldPassword) {
		this.oldPassword = oldPassword;
	}

/**
 * Sets the new password for the LDAP entry.
 * @param newPassword new password of the entry.
 */
	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword.toCharArray();
	}

/**
 * Sets the new password for the LDAP entry.
 * @param newPassword new password of the entry.
 */
	public void setNewPassword(char[] newPassword) {
		this.newPassword = newPassword;
	}

	public boolean isReady() {
		// All four values are required, and none has a default.
		if (super.connection == null || name == null || oldPassword == null|| newPassword == null) {
			return false;
		}
		return true;
	}

/**
 * This method changes the old password of the LDAP entry to
 * the new one.
 * @exception CommandException, thrown by execute() on error
 * conditions.
 */
	public void execute() throws CommandException {
		if (!isReady()) {
			throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		}

		changePassword();
	}


	public void reset() {
	}

	private void changePassword() throws CommandException {
		// Both changes go into one modification set and reach the entry in a single modify call.
		// Both target userPassword: the old value first with code 3, then the new value with code
		// 1.
		LdapModificationSet mods = new LdapModificationSet();
		// The char arrays become Strings here because the attribute value is passed as an object.
		mods.add(3, new BasicAttribute("userPassword", new String(oldPassword)));
		mods.add(1, new BasicAttribute("userPassword", new String(newPassword)));
		super.connection.modify(name, mods);
	}
}
