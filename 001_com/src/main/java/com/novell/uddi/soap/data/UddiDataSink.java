package com.novell.uddi.soap.data;

/**
 * Represents a generic uddi data sink
 *
 */


public interface UddiDataSink{

    /**
     * Root output element that the response is written into.
     */
    public UddiOutputElement getOutputElement();
}
