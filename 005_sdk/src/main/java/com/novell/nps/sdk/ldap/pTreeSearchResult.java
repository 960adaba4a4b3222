package com.novell.nps.sdk.ldap;

import java.util.Vector;

/**
 * One entry found by a search: its DN and copies of its attributes (Attribute objects).
 */
public class pTreeSearchResult
{
    public ldapString name;
    /**
     * Holds Attribute objects, not pTreeAttribute; a new result starts with none.
     */
    public Vector attributes = new Vector();
}
