package com.novell.uddi.validator;

import com.novell.uddi.soap.AbstractSessionDetail;

import java.io.InputStream;

import org.uddi4j.UDDIException;

/**
 * Interface of Schema Validator. Any implementation must 
 * implement the three methods described in this interface.
 *  
 */
public interface SchemaValidator {
    /** 
    * Validates the XML contained in the given InputStream against a XML 
    * Schema pointed to by schemaFileLocation. 
    */    
    void validate(InputStream stream) throws UDDIException;
    /** 
    * Identify the location of Schema File used for validation 
    */    
    void setSchemaFile(String schemaFileLocation) throws Exception;
    /** 
    * All the initialization of the schemaValidator must be done  
    * inside this method.
    */    
    void init(AbstractSessionDetail detail) throws Exception;
}
