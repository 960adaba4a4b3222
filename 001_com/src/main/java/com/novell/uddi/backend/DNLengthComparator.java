/*
 * Orders name strings by ascending length so deleteSubtree removes the deepest entries first.
 */
package com.novell.uddi.backend;

import java.util.Comparator;

public class DNLengthComparator implements Comparator
{
    public int compare(Object o1, Object o2)
    {
		String s1 = (String)o1;
		String s2 = (String)o2;
        return s1.length() - s2.length();
    }
}
