/*
 * Answers a get-binding-detail request by looking up each requested binding key through a backend
 * class named in configuration. The backend's Connection-taking constructor is resolved once, when
 * the class loads. Each execute call creates a fresh BindingDetail and validates version,
 * namespace and the key list. It then caps how many keys are served, builds the backend on the
 * inherited connection and checks each served key. Finally it fetches one binding template per key
 * and stores the result, stamped with the operator name, in returns. setUddiArguments must be
 * called first so that request and bindingKeysList are set.
 */
package com.novell.uddi.server;

import com.novell.uddi.backend.BackendGetBindingDetailUddi;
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
import org.uddi4j.request.GetBindingDetail;
import org.uddi4j.response.BindingDetail;

final class GetBindingDetailUddi extends UddiCommand {
    private GetBindingDetail request;
    private List bindingKeysList;
    private BindingDetail bindingDetail;
    private int returnSize;
    /**
     * Shared by all instances; it stays null if the static lookup fails, because those failures
     * are only logged.
     */
    private static Constructor conBackendProvider;
    private BackendGetBindingDetailUddi bindingHandle;
    /**
     * Holds the Connection class, filled on first use by loadClass and reused afterwards.
     */
    static Class connectionClass;
    static {
	// Lookup failures are logged at SEVERE instead of being thrown, so the class still finishes
	// loading.
	try {
	    conBackendProvider =
		Class.forName(UddiConfig.getClassMapping(
		"BackendGetBindingDetailUddi")).getDeclaredConstructor(
		connectionClass == null ? (connectionClass =
		loadClass("com.novell.ecb.Connection")) : connectionClass);
	} catch (NoSuchMethodException nsme) {
	    Logger.getLogger("com.novell.uddi.server.GetBindingDetailUddi").log(Level.SEVERE, Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), nsme);
	} catch (ClassNotFoundException cnfe) {
	    Logger.getLogger("com.novell.uddi.server.GetBindingDetailUddi").log(Level.SEVERE, Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), cnfe);
	}
    }
    
    GetBindingDetailUddi() {
	logger = Logger.getLogger(
		"com.novell.uddi.server.GetBindingDetailUddi");
    }

    public void setUddiArguments(UddiInputElement arg)
	throws UDDIException {
	arguments = arg;
	try {
	    request = new GetBindingDetail(arg);
	} catch (UDDIException ue) {
	    if (logger.isLoggable(Level.FINE)) {
		logger.fine(new StringBuffer()
		    .append(
		        "The request that caused the fault is as follows")
		    .append(arguments.getStringRepresentation()).toString());
	    }
	    throw ue;
	}
	bindingKeysList = request.getBindingKeyList();
    }
	
    private void validateRequest() throws UDDIException {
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

	if (bindingKeysList == null || bindingKeysList.size() == 0) {
	    logTrace();
	    throw new UDDIException(
		10030,
		Messages.getString("UDDI_MSG_No_binding_key_provided_in_the_request"));
	}
	int maxReqReturn = config.getMaxSearchResults();

	
	// A limit of 0 means no cap. With a limit of 10 and 12 keys, returnSize becomes 10 and the
	// response is flagged truncated. This writes to bindingDetail, so execute must create that
	// object before calling here.
	if ((maxReqReturn != 0) && (bindingKeysList.size() >= maxReqReturn)) {
	    returnSize = maxReqReturn;
	    bindingDetail.setTruncated(true);
	} else {
	    returnSize = bindingKeysList.size();
	}

	// Any reflection failure while building the backend is reported as 10500 with a generic
	// internal-error text, and the cause is not passed on.
	try {
	    bindingHandle = 
		(BackendGetBindingDetailUddi) 
		conBackendProvider.newInstance(new Object[] {connection});
	} catch (InstantiationException ie) {
	    throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
	} catch (IllegalAccessException iae) {
	    throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
	} catch (InvocationTargetException ite) {
	    throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
	}
        
	// Only the keys that will be served are checked. The first unknown key aborts the whole
	// request with 10210, and that key is named in the message.
	for (int i=0; i< returnSize; i++ ) {
	    if (bindingHandle.isValidBindingKey(
		(String) bindingKeysList.get(i)) == false) {
		logTrace();

		throw new UDDIException(
		    10210, 
		    MessageFormat.format(
                    Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
                    new Object[] {bindingKeysList.get(i)}));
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
	// Created before validation, which may mark it truncated.
	this.bindingDetail = new BindingDetail();
        validateRequest();
	
	// Templates are appended in request order, one for each served key.
	for (int i=0; i < returnSize; i++ ) {
	    this.bindingDetail.add(bindingHandle.getBindingTemplate(
		(String) this.bindingKeysList.get(i)));
	}
	
	String operatorName = config.getOperatorsName();
	this.bindingDetail.setOperator(operatorName);
        returns = this.bindingDetail;
        if (logger.isLoggable(Level.FINE)) {
	    logger.fine(new StringBuffer()
		.append("The complete response sent to the client is as follows")
		.append(returns.toString()).toString());
	}
    }
    /**
     * Turns a missing class into NoClassDefFoundError, an Error, which the static block's
     * ClassNotFoundException handler does not catch.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
