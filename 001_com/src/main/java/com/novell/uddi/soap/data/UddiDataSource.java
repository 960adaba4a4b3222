package com.novell.uddi.soap.data;

import java.util.Map;

import org.uddi4j.UDDIException;

/**
 * Represents a generic UDDI data source
 * 
 *
 */

public interface UddiDataSource {

	
    /**
	 * Returns a uddi root xml element
	 */
	public UddiInputElement getInputElement()throws UDDIException;
	

	/**
	 * When false, callers must not call validateRequest, which may then be unsupported.
	 */
	public boolean isValidating();
	
	/**
	 * Will validate uddi api requests against the uddi schema
	 * If the service denies the incoming request then
	 * an exception is thrown. Also if an xml node containing
	 * more than 1 uddi request is sent an exception is generated.
	 */
	public void validateRequest(Map requestMessages) throws UDDIException,UnsupportedOperationException;

}
