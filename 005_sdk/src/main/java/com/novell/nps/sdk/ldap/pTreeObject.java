/*
 * Holds one directory entry: its DN, its pTreeAttribute objects keyed by lower-cased name so that
 * lookups ignore case, and a child list that callers fill through the returned Vector.
 */
package com.novell.nps.sdk.ldap;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One tree entry: its DN as written, its attributes (keyed by lower-cased name) and its children.
 */
public class pTreeObject
{
    private String dn;
    private Hashtable attributes = new Hashtable();
    private Vector children = new Vector();

    public pTreeObject(String dn)
    {
        this.dn = dn;
    }

    public String getDN()
    {
        return dn;
    }

    public Hashtable getAttributes()
    {
        return attributes;
    }

    public pTreeAttribute getAttribute(String name)
    {
        return (pTreeAttribute)attributes.get(name.toLowerCase());
    }

    public void addAttribute(pTreeAttribute a)
    {
        // An attribute whose name matches a stored one in any case replaces it.
        attributes.put(a.getName().toLowerCase(), a);
    }

    public void removeAttribute(String name)
    {
        attributes.remove(name.toLowerCase());
    }

    public Vector getChildren()
    {
        return children;
    }

    /**
     * True when one value of objectClass is the given class.
     */
    public boolean isA(String objectClass)
    {
        pTreeAttribute oc = getAttribute("objectClass");
        // With no objectClass attribute there are zero values, so the answer is false.
        pTreeValue[] values = (oc == null) ? new pTreeValue[0] : oc.getValues();
        for (int i = 0; i < values.length; i++)
        {
            // Each value is decoded as UTF-8 and compared ignoring case, so "Person" matches
            // "person".
            if (new String(values[i].getValue(), java.nio.charset.StandardCharsets.UTF_8).equalsIgnoreCase(objectClass))
                return true;
        }
        return false;
    }
}
