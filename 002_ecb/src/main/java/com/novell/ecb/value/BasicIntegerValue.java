/*
 * Wraps a named int as a NumberValue. Comparison and equality read the other side through
 * intValue(), so any NumberValue is matched by its int value alone, and the name plays no part.
 * toString prints "name = " only when a name is set, then the number and a line separator.
 */
package com.novell.ecb.value;

import java.io.PrintWriter;
import java.io.StringWriter;

public 
class BasicIntegerValue
implements NumberValue
{
    protected String name;
    protected int value;

    public BasicIntegerValue(String name, int value)
    {
        this.name = name;
        this.value = value;
    }

	public int compareTo(Object object)
	{
		if (object instanceof NumberValue) {
			int value = ((NumberValue)object).intValue();
			// An explicit three-way test rather than subtraction, so Integer.MIN_VALUE against 1
			// gives -1 instead of an overflowed positive result.
			return this.value > value ? 1 : this.value < value ? -1 : 0;
		}
		else {
			throw new IllegalArgumentException();
		}
	}

	public String getName()
	{
		return name;
	}

	public String getSyntaxName()
	{
		return "Integer";
	}
	
	public Object getObjectInstance()
	{
		return new Integer(value);
	}

	public int intValue()
	{
		return value;
	}

	public long longValue()
	{
		return value;
	}

	public float floatValue()
	{
		return value;
	}

	public double doubleValue()
	{
		return value;
	}

	public byte byteValue()
	{
		// Narrowing keeps only the low 8 bits, so 300 becomes 44.
		return (byte)value;
	}

	public short shortValue()
	{
		return (short)value;
	}

    public boolean equals(Object object)
    {
        if (object == null || !(object instanceof NumberValue)) return false;
        return (value == ((NumberValue)object).intValue());
    }

    public int hashCode()
    {
        return value;
    }

    public String toString()
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (name != null) {
            pw.print(name + " = ");
        }
        pw.println(Integer.toString(value));
        return sw.toString();
    }
}
