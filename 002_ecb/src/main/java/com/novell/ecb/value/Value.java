package com.novell.ecb.value;

/**
 * A named value of a syntax.
 */
public
interface Value
extends Comparable
{
    /** Returns the value's name, or null. */
    public String getName();

    /** Returns the name of the value's syntax. */
    public String getSyntaxName();

    /** Returns the value as a Java object. */
    public Object getObjectInstance();

    public int compareTo(Object object);
}
