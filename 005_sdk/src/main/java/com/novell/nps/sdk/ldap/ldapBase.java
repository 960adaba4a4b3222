package com.novell.nps.sdk.ldap;

/**
 * Root of the protocol classes: each knows the server whose tree it works on.
 */
public class ldapBase
{
    /**
     * Set by the connection before parse. The filters read getServer().myTree, so this must be set
     * before they apply.
     */
    private ldapServer server;

    public void setServer(ldapServer s)
    {
        server = s;
    }

    public ldapServer getServer()
    {
        return server;
    }
}
