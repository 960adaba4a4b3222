package com.novell.ecb.value;

/**
 * A number value.
 */
public
interface NumberValue
extends Value
{
    /**
     * Returns the number as an int.
     */
    public int intValue();
}
