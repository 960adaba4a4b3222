package com.novell.uddi.backend;

import java.util.Comparator;

import org.uddi4j.response.UDDISortInfo;

/**
 * date comparator
 * 		uddisortinfos are sorted based on oldest date first,
 * 		equal dates are ordered by name
 */
public class DateComparatorAsc implements Comparator
{
    public int compare(Object entry1, Object entry2)
    {
    	// Only the sign of the timestamp difference is used, so it never has to be narrowed to an
    	// int.
    	long value = (((UDDISortInfo)entry1).getMTS() - ((UDDISortInfo)entry2).getMTS());
    	// Equal timestamps fall back to the first name, so entries changed at the same moment
    	// still get a fixed order.
    	if (value == 0)
    		return (((UDDISortInfo)entry1).getFirstName().compareTo(((UDDISortInfo)entry2).getFirstName()));
    	else
    		return (value<0? -1 : 1);
	}
}
