package com.novell.ecb.value;

/**
 * A value.
 */
public
interface Value
{
    /** Returns the value as a Java object. */
    public Object getObjectInstance();

    /**
     * Negative, zero or positive as this value sorts before, with or after object.
     */
    public int compareTo(Object object);
}
