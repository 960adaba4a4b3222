package com.novell.uddi.backend;

import java.util.Comparator;

import org.uddi4j.response.UDDISortInfo;

/**
 * 
 * date comparator
 * 		uddisortinfos are sorted by modify time stamp, oldest date first
 */
public class DateComparator implements Comparator
{
    public int compare(Object entry1, Object entry2)
    {
    	// The difference of two longs is reduced to -1, 0 or 1 so the result fits the int that
    	// compare returns; e.g. 5000 - 2000 = 3000 gives 1.
    	long value = (((UDDISortInfo)entry1).getMTS() - ((UDDISortInfo)entry2).getMTS());
        return (value<0? -1 : (value == 0 ? 0 : 1));
	}
}
