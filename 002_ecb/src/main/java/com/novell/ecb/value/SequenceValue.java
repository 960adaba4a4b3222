package com.novell.ecb.value;

import java.util.Iterator;

/**
 * An ordered sequence of values.
 */
public
interface SequenceValue
extends Value
{
    /** Returns an iterator over the values. */
    public Iterator getValues();

    /** Returns the number of values. */
    public int count();
}
