package com.novell.ecb.value;

/**
 * A string value.
 */
public
interface StringValue
extends Value
{
    /**
     * Returns the value as a String.
     */
    public String stringValue();
}
