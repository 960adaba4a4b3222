package com.novell.ecb.ldap;

import com.novell.ecb.Command;

import javax.naming.ldap.Control;

/**
 * Base of the command beans that open an {@link LdapConnection}.
 */
public abstract class LdapAuthenticationBean implements Command {

    protected LdapConnection connection;

    /**
     * Controls sent when the connection is opened; null for none.
     */
    protected Control[] connectControls;

    public LdapAuthenticationBean() {
        // Each bean starts with its own unopened connection, so getLdapConnection is not null even
        // before execute.
        connection = new LdapConnection();
    }

    /**
     * Returns the connection opened by the last execute.
     */
    public LdapConnection getLdapConnection() {
        return connection;
    }
}
