package com.novell.nps.sdk.ldap;

import java.util.Vector;

/**
 * An attribute description with its values (ldapString each).
 */
public class Attribute
{
    public ldapString type = new ldapString();
    /**
     * The values as ldapString objects; an attribute listed with none adds nothing to an entry.
     */
    public Vector vals = new Vector();
}
