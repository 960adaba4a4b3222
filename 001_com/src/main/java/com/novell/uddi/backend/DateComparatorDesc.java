package com.novell.uddi.backend;

import java.util.Comparator;

import org.uddi4j.response.UDDISortInfo;

/**
 * date comparator
 * 		uddisortinfos are sorted based on latest date first,
 * 		equal dates are ordered by name
 */
public class DateComparatorDesc implements Comparator
{
    /**
     * Same as DateComparatorAsc, but with the sign flipped for the timestamp order only.
     */
    public int compare(Object entry1, Object entry2)
    {
    	long value = (((UDDISortInfo)entry1).getMTS() - ((UDDISortInfo)entry2).getMTS());
    	// A tie on timestamp still sorts names ascending, not descending.
    	if (value == 0)
    		return (((UDDISortInfo)entry1).getFirstName().compareTo(((UDDISortInfo)entry2).getFirstName()));
     	else
    		return (value<0? 1 : -1);
	}
}
