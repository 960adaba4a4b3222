/*
 * Wraps an optionally named String as a StringValue. Comparison and equality use only the other
 * side's stringValue(), so two values with different names but the same text are equal. toString
 * prints "name = " when a name is set, then the text and a line separator.
 */
package com.novell.ecb.value;

import java.io.PrintWriter;
import java.io.StringWriter;

public 
class BasicStringValue
implements StringValue
{
    protected String name;
    protected String value;

    public BasicStringValue(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

	public int compareTo(Object object)
	{
		if (object instanceof StringValue) {
			String value = ((StringValue)object).stringValue();
	        // Uses String's lexicographic order by char value, so "Apple" sorts before "apple".
	        return this.value.compareTo(value);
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
		return "BasicString";
	}
	
	public Object getObjectInstance()
	{
		return value;
	}
	
    public String stringValue()
    {
        return value;
    }

    public boolean equals(Object object)
    {
        if (object == null || !(object instanceof StringValue)) return false;
        String value = ((StringValue)object).stringValue();
        if (!this.value.equals(value)) return false;
        return true;
    }

    public int hashCode()
    {
        // Consistent with equals: only the string value is used.
        return value == null ? 0 : value.hashCode();
    }

    public String toString()
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (name != null) {
            pw.print(name + " = ");
        }
        pw.println(value);
        return sw.toString();
    }
}
