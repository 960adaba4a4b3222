/*
 * Handles a get-business-detail request by fetching one business entity per requested key from a
 * backend class chosen by configuration. The static block resolves that class's Connection
 * constructor once. setUddiArguments parses the element and stores its key list. execute creates
 * the BusinessDetail, then validateRequest checks version, namespace and the key list, sets how
 * many keys to serve, builds the backend on the inherited connection and verifies the served keys.
 * execute then fills the response in key order and stores it, with the operator name, in returns.
 */
package com.novell.uddi.server;

import com.novell.uddi.backend.BackendGetBusinessDetailUddi;
import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.data.UddiInputElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.request.GetBusinessDetail;
import org.uddi4j.response.BusinessDetail;

final class GetBusinessDetailUddi extends UddiCommand {
    private GetBusinessDetail request;
    private List businessKeysList;
    private BusinessDetail businessDetail;
    private int returnSize;
    /**
     * Static and shared by all instances; it remains null when the lookup below fails, because
     * failures are only logged.
     */
    private static Constructor conBackendProvider;
    private BackendGetBusinessDetailUddi businessHandle;
    /**
     * Filled on first use through loadClass and reused afterwards.
     */
    static Class connectionClass;
    static {
	// Errors here are logged at SEVERE rather than thrown, so loading this class does not fail on
	// a bad mapping.
	try {
	    conBackendProvider =
		Class.forName(UddiConfig.getClassMapping(
		"BackendGetBusinessDetailUddi")).getDeclaredConstructor(
		connectionClass == null ? (connectionClass =
		loadClass("com.novell.ecb.Connection")) : connectionClass);
	} catch (NoSuchMethodException nsme) {
	    Logger.getLogger("com.novell.uddi.server.GetBusinessDetailUddi").log(Level.SEVERE, Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), nsme);
	} catch (ClassNotFoundException cnfe) {
	    Logger.getLogger("com.novell.uddi.server.GetBusinessDetailUddi").log(Level.SEVERE, Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), cnfe);
	}
    }
        
    GetBusinessDetailUddi() {
	logger = Logger.getLogger(
		"com.novell.uddi.server.GetBusinessDetailUddi");
    }
    
    public void setUddiArguments(UddiInputElement arg) 
		throws UDDIException {
	
	arguments = arg;
	try {	          
	    request = new GetBusinessDetail(arg);  
	} catch(UDDIException ue) {
	    if (logger.isLoggable(Level.FINE)) {
		logger.fine(new StringBuffer()
		    .append(
                        "The request that caused the fault is as follows")
		    .append(arguments.getStringRepresentation()).toString());
	    }
	    throw ue;
	}
	
	this.businessKeysList = request.getBusinessKeyList();
    }

    public void validateRequest() throws UDDIException {
	if (!request.generic.equals("2.0")) {
	    logTrace();
	    throw new UDDIException(
		10040,
                Messages.getString("UDDI_MSG_Unsupported_Version_Only_2.0_Requests_accepted"));
	}
	if (!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE)) {
	    logTrace();
	    throw new UDDIException(
		10040,
		Messages.getString("UDDI_MSG_Unrecognized_Namespace"));
	}

	// An empty or absent key list is rejected with 10030 before any limit or backend work.
	if (this.businessKeysList == null ||
	    this.businessKeysList.size() == 0) {
	    logTrace();
	    throw new UDDIException(
		10030,
                Messages.getString("UDDI_MSG_No_business_key_provided_in_the_request"));
	}

	int maxReqReturn = config.getMaxSearchResults();

	// With a non-zero limit of 20 and 25 keys, only the first 20 are served and the response is
	// marked truncated. A limit of 0 disables the cap. businessDetail must already exist here,
	// which execute ensures.
	if ((maxReqReturn != 0) &&
	    (this.businessKeysList.size() >= maxReqReturn)) {
	    returnSize = config.getMaxSearchResults();
	    this.businessDetail.setTruncated(true);
	} else {
	    returnSize = this.businessKeysList.size();
	}

	// Each request gets a new backend instance bound to the current connection; reflection
	// failures surface as 10500.
	try {
	    businessHandle = 
		(BackendGetBusinessDetailUddi) 
		conBackendProvider.newInstance(new Object[] {connection});
	} catch (InstantiationException ie) {
	    throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
	} catch (IllegalAccessException iae) {
	    throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
	} catch (InvocationTargetException ite) {
	    throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
	}
	// Each served key must be known to the backend. The first unknown key ends validation with
	// 10210 and appears in the message text.
	for (int i=0; i< returnSize; i++ ) {
	    if (businessHandle.isValidBusinessKey(
		(String) this.businessKeysList.get(i)) == false) {
		logTrace();
		throw new UDDIException(
		    10210, 
		    MessageFormat.format(
		    Messages.getString("UDDI_MSG_Invalid_Business_Key___"),
                    new Object[] {businessKeysList.get(i)}));
	    }
	}
    }

    private void logTrace() throws UDDIException {
	if (logger.isLoggable(Level.FINE)) {
	    logger.fine(new StringBuffer()
		.append("The request that caused the fault is as follows")
		.append(arguments.getStringRepresentation()).toString());
	}
    }

    public void execute() throws UDDIException {
	// Built ahead of validation because validateRequest may set its truncated flag.
	this.businessDetail = new BusinessDetail();
	validateRequest();
	
        // Uses the same returnSize as validation, so only verified keys are fetched.
        for (int i=0; i < returnSize; i++ ) {
	    this.businessDetail.add(
	        businessHandle.getBusinessEntity(
	                (String) this.businessKeysList.get(i)));
	}
	
	String operatorName = config.getOperatorsName();
	this.businessDetail.setOperator(operatorName);
        returns = this.businessDetail;
        if (logger.isLoggable(Level.FINE)) {
	    logger.fine(new StringBuffer()
		.append("The complete response sent to the client is as follows")
		.append(returns.toString()).toString());
	}
    }
    
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, which escapes the static block's
     * handlers.
     */
    static Class loadClass(String s) {
	try {
	return Class.forName(s);
	}
	catch(ClassNotFoundException cnfe) {
	    throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }
}
