package com.novell.uddi.backend;

import java.util.Comparator;

import org.uddi4j.response.UDDISortInfo;

// This class sorts by name in ascending order; duplicate names are ordered
// by MTS, ascending or descending as chosen by isSecAsc

public class NameComparatorAsc implements Comparator {

    /**
     * Picks the direction of the timestamp tie-break only; the name order is always ascending
     * here.
     */
    private boolean isSecAsc = false;

    NameComparatorAsc(boolean isSecondarySortAsc) {
        isSecAsc = isSecondarySortAsc;
    }

    public int compare(Object entry1, Object entry2) {
        int returnVal;
        // A null first name on either entry throws NullPointerException.
        returnVal = ((UDDISortInfo) entry1).getFirstName().compareTo(((UDDISortInfo) entry2).getFirstName());
        if (returnVal == 0) {
            // Only reached when names are equal; the long difference is reduced to a sign below.
            long value = (((UDDISortInfo) entry1).getMTS() - ((UDDISortInfo) entry2).getMTS());
            if (this.isSecAsc) {
                returnVal = (value < 0 ? -1 : (value == 0 ? 0 : 1));
            } else {
                // Inverted signs put the newer entry first, e.g. MTS 2000 vs 5000 gives 1.
                returnVal = (value < 0 ? 1 : (value == 0 ? 0 : -1));
            }
        }

        return returnVal;
    }
}
