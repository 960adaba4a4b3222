package com.novell.uddi.backend;

import java.util.Comparator;

import org.uddi4j.response.UDDISortInfo;

// This class sorts by name in descending order; duplicate names are ordered
// by MTS, ascending or descending as chosen by isSecAsc

public class NameComparatorDesc implements Comparator {

    /**
     * Picks the direction of the timestamp tie-break only; the name order is always descending
     * here.
     */
    private boolean isSecAsc = false;

    NameComparatorDesc(boolean isSecondarySortAsc) {
        isSecAsc = isSecondarySortAsc;
    }

    public int compare(Object entry1, Object entry2) {
        int returnVal;
        // The arguments are swapped on purpose, which reverses the natural name order.
        returnVal = ((UDDISortInfo) entry2).getFirstName().compareTo(((UDDISortInfo) entry1).getFirstName());
        if (returnVal == 0) {
            // Here entry1 minus entry2 is kept in the usual order, so isSecAsc alone sets the
            // tie-break direction.
            long value = (((UDDISortInfo) entry1).getMTS() - ((UDDISortInfo) entry2).getMTS());

            if (this.isSecAsc) {
                returnVal = (value < 0 ? -1 : (value == 0 ? 0 : 1));
            } else {
                returnVal = (value < 0 ? 1 : (value == 0 ? 0 : -1));
            }
        }

        return returnVal;
    }
}
