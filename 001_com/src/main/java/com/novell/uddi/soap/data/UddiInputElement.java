package com.novell.uddi.soap.data;

import java.util.List;

import org.uddi4j.UDDIException;

/**
 * UddiInputElement represents the structural view of the data thats 
 * needs to be parsed in Uddi Specific structures. 
 * The data processing utility will use this module  to process the data 
 * represented in this format
 */


public interface UddiInputElement {
    
    /**
     * Returns the text content of this element; interface methods may signal data access failures
     * as UDDIException.
     */
    String getText() throws UDDIException;
    
    String getAttributeValue(String attrName) throws UDDIException;
    String getAttributeValue(String attrName,DataNamespace namespace) throws UDDIException; 
    
    /**
     * Returns the child elements matching the name and namespace; the list is raw, so callers cast
     * each entry themselves.
     */
    public List  getChildren(String childName,DataNamespace namespace) throws UDDIException;
    public List  getChildren(String childName) throws UDDIException;
    public UddiInputElement getChild(String childName,DataNamespace namespace) throws UDDIException;
   
    String getName() throws UDDIException;
    List  getChildren() throws UDDIException; 
    /**
     * Namespace of this element, paired with DataNamespace arguments on the lookups above.
     */
    public 	DataNamespace getNamespace() throws UDDIException;
    public String getStringRepresentation() throws UDDIException;
    
}
