package com.novell.uddi.soap.data;

import org.uddi4j.UDDIException;

/**
 * UddiOutputElement represents the structural view of the data thats needs 
 * to be represented to caller in Uddi Specific structures. 
 * The data processing utility will use this module  to process the data 
 * represented in this format
 */

public interface UddiOutputElement {
	/**
	 * Creates a new element with the given name and namespace; it is not attached until passed to
	 * addContent.
	 */
	public UddiOutputElement createOutputElement(String name, DataNamespace namespace) throws UDDIException;
	public void addContent(UddiOutputElement element) throws UDDIException;
	public void setAttribute(String name, String value) throws UDDIException;
	public void setAttribute(String name, String value, DataNamespace namespace) throws UDDIException ;
	/**
	 * Sets the text content; getStringRepresentation renders the element as built so far.
	 */
	public void setText(String text) throws UDDIException;
	public String getStringRepresentation() throws UDDIException ;
}
