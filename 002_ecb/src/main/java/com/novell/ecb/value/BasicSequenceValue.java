/*
 * Holds an optionally named, ordered list of Value elements, which may include nulls. compareTo
 * and equals walk this list and the other SequenceValue's getValues iterator in step, so that
 * iterator's order decides which elements are paired. toString prints a header with the element
 * count, then each element on its own line.
 */
package com.novell.ecb.value;

import java.io.PrintWriter;
import java.io.StringWriter;

public final
class BasicSequenceValue
implements SequenceValue
{
    private final String name;
    private final java.util.ArrayList values;

    /** Constructs a new SequenceValue. */
    public BasicSequenceValue(String name)
    {
        this.name = name;
        this.values = new java.util.ArrayList();
    }

    /** Constructs a new SequenceValue with the specified values. */
    public BasicSequenceValue(String name, Value[] values)
    {
        // The array must not be null. Its elements are copied by reference into a list presized to
        // its length, so later writes to the array do not change the sequence.
        int length = values.length;
        this.name = name;
        this.values = new java.util.ArrayList(length);
        for (int i = 0; i < length; ++i) {
            this.values.add(values[i]);
        }
    }

    /** Constructs a new SequenceValue with the specified values. */
    public BasicSequenceValue(Value[] values)
    {
        this(null, values);
    }

	public int compareTo(Object object)
	{
		if (object == this) return 0;
        // Anything that is not a SequenceValue, null included, sorts after this sequence.
        if (!(object instanceof SequenceValue)) return -1;

        java.util.Iterator iterator1 = values.iterator();
        java.util.Iterator iterator2 = ((SequenceValue)object).getValues();

        while (iterator1.hasNext() && iterator2.hasNext()) {
            Value value1 = (Value)iterator1.next();
            Value value2 = (Value)iterator2.next();

            // A null element ranks above a non-null one at the same position. Two nulls count as
            // equal, and the loop moves on.
            if (value1 == null) {
                if (value2 != null) return 1;
            }
            else if (value2 == null) {
                return -1;
            }
            else {
                // For the basic integer and string values, compareTo throws
                // IllegalArgumentException when the paired elements are of unrelated kinds.
                int compare = value1.compareTo(value2);
                if (compare != 0) return compare;
            }
        }

        if (!iterator1.hasNext() && !iterator2.hasNext()) return 0;
		// Reached only when one sequence is a prefix of the other, so the shorter sorts first: [1,
		// 2] against [1, 2, 3] gives 2 - 3 = -1.
		return values.size() - ((SequenceValue)object).count();
	}

	public String getName()
	{
		return name;
	}

	public String getSyntaxName()
	{
		return "BasicSequence";
	}
	
	public Object getObjectInstance()
	{
		// Returns the backing list itself, so changes made through it change this sequence.
		return values;
	}
	
    /** Returns the number of values in the sequence value. */
    public int count()
    {
        return values.size();
    }

    /** Returns an iterator over the values in the sequence value. */
    public java.util.Iterator getValues()
    {
        return values.iterator();
    }

    /** Returns the indexed value in the sequence value. */
    public Value getValue(int index)
    {
        return (Value)values.get(index);
    }

    public boolean equals(Object object)
    {
        if (object == this) return true;
        if (!(object instanceof SequenceValue)) return false;
        java.util.Iterator iterator1 = values.iterator();
        java.util.Iterator iterator2 = ((SequenceValue)object).getValues();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Object object1 = iterator1.next();
            Object object2 = iterator2.next();
            if (object1 == null ? object2 != null : !object1.equals(object2)) return false;
        }
        // Equal only if every pair matched and both iterators ran out together, so a prefix never
        // equals the longer sequence.
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    public int hashCode()
    {
        return values.hashCode();
    }

    public String toString()
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        if (name != null) {
            pw.print(name);
        }

        pw.println("[" + values.size() + "] = ");
        java.util.Iterator iterator = values.iterator();
        while (iterator.hasNext()) {
            pw.println((Value)iterator.next());
        }

        return sw.toString();
    }
}
