/*
 * Keeps one attribute's name, syntax OID and list of values. Values compare by their bytes, and
 * the list may hold duplicates unless callers check hasValue before addValue.
 */
package com.novell.nps.sdk.ldap;

import java.util.Arrays;
import java.util.Vector;

/**
 * One attribute of a tree entry: its name as written, its syntax OID (the type that pTreeValue
 * translates by) and its values.
 */
public class pTreeAttribute
{
    private String name;
    /**
     * Used when the no-argument constructor runs and setType is never called.
     */
    private String type = "1.3.6.1.4.1.1466.115.121.1.3";
    private Vector values = new Vector();

    public pTreeAttribute()
    {
    }

    public pTreeAttribute(String name, String type)
    {
        this.name = name;
        this.type = type;
    }

    public void setName(String n)
    {
        name = n;
    }

    public String getName()
    {
        return name;
    }

    public void setType(String t)
    {
        type = t;
    }

    public String getType()
    {
        return type;
    }

    public pTreeValue[] getValues()
    {
        // A fresh array, so callers can loop over it while values are added or removed.
        return (pTreeValue[])values.toArray(new pTreeValue[0]);
    }

    public void addValue(pTreeValue v)
    {
        values.addElement(v);
    }

    /**
     * Removes the values with these bytes.
     */
    public void removeValue(byte[] v)
    {
        // Runs backwards so that a removal does not shift the elements still to check; every copy
        // goes, e.g. two equal values are both removed.
        for (int i = values.size() - 1; i >= 0; i--)
        {
            if (Arrays.equals(((pTreeValue)values.elementAt(i)).getValue(), v))
                values.removeElementAt(i);
        }
    }

    public boolean hasValue(byte[] v)
    {
        for (int i = 0; i < values.size(); i++)
        {
            if (Arrays.equals(((pTreeValue)values.elementAt(i)).getValue(), v))
                return true;
        }
        return false;
    }

    public int size()
    {
        return values.size();
    }
}
