package com.novell.ecb.ldap;

import com.novell.ecb.Command;
import com.novell.ecb.CommandException;

/**
 * Base of the command beans that work on an open {@link LdapConnection}.
 */
public abstract class LdapEntryBean implements Command {

    protected LdapConnection connection;

    /**
     * Leaves the connection null, so subclasses are not ready until setLdapConnection.
     */
    public LdapEntryBean() {
    }

    public LdapEntryBean(LdapConnection connection) {
        this.connection = connection;
    }

    /**
     * Sets the connection the command runs over, as returned by AuthenticateLdap.
     */
    public void setLdapConnection(LdapConnection connection) throws CommandException {
        // Accepts null, which makes the command not ready again.
        this.connection = connection;
    }

    /**
     * Returns true when the command has an open connection, anonymous or not.
     */
    public boolean isAuthenticated() {
        // True only for a connection that is set and open.
        return connection != null && connection.isAuthenticated();
    }
}
