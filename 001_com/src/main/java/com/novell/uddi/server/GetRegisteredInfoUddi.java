/*
 * Builds the get-registered-info response from two backends chosen by configuration: one returns
 * the registered businesses and one returns the registered tModels. Both constructors take a
 * Connection and are resolved once, when the class loads. setUddiArguments only parses the
 * request. execute checks version and namespace, instantiates both backends on the inherited
 * connection, gathers their results into a RegisteredInfo with the operator name, and stores it in
 * returns. The request carries no keys, so there is no limit or per-key check.
 */
package com.novell.uddi.server;

import com.novell.uddi.backend.BackendGetBusinessDetailUddi;
import com.novell.uddi.backend.BackendGetTModelDetailUddi;
import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.data.UddiInputElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.request.GetRegisteredInfo;
import org.uddi4j.response.BusinessInfos;
import org.uddi4j.response.RegisteredInfo;
import org.uddi4j.response.TModelInfos;

final class GetRegisteredInfoUddi extends UddiCommand {
    private GetRegisteredInfo request;
    private BusinessInfos businessInfos;
    private TModelInfos tModelInfos;
    /**
     * Both constructors are static and shared. If either lookup fails, that field stays null,
     * because failures are only logged.
     */
    private static Constructor conBackendProviderGetBusiness;
    private static Constructor  conBackendProviderGetTModel;
    private BackendGetBusinessDetailUddi businessHandle;
    private BackendGetTModelDetailUddi tModelHandle;
    /**
     * Shared cache for the Connection class, filled by whichever lookup needs it first.
     */
    static Class connectionClass;
    static {
	// The two lookups share one try block, so if the business lookup throws, the tModel lookup is
	// skipped.
	try {
	    conBackendProviderGetBusiness =
		Class.forName(UddiConfig.getClassMapping(
		"BackendGetBusinessDetailUddi")).getDeclaredConstructor(
		connectionClass == null ? (connectionClass =
		loadClass("com.novell.ecb.Connection")) : connectionClass);
	    conBackendProviderGetTModel =
		Class.forName(UddiConfig.getClassMapping("BackendGetTModelDetailUddi")).getDeclaredConstructor(new Class[] {
		connectionClass == null ? (connectionClass = loadClass("com.novell.ecb.Connection")) : connectionClass
	    });
	} catch (NoSuchMethodException nsme) {
	    Logger.getLogger("com.novell.uddi.server.GetRegisteredInfoUddi").log(Level.SEVERE, Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), nsme);
	} catch (ClassNotFoundException cnfe) {
	    Logger.getLogger("com.novell.uddi.server.GetRegisteredInfoUddi").log(Level.SEVERE, Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), cnfe);
	}
    }
    
   
    GetRegisteredInfoUddi() {
	logger = Logger.getLogger(
		"com.novell.uddi.server.GetRegisteredInfoUddi");
    }
    
    /**
     * Unlike the key-based commands, nothing is extracted from the request here beyond parsing it.
     */
    public void setUddiArguments(UddiInputElement arg) 
		throws UDDIException {
	this.arguments = arg;
	try {	          
	    request = new GetRegisteredInfo(this.arguments);
	} catch(UDDIException ue) {
	    if (logger.isLoggable(Level.FINE)) {
		logger.fine(new StringBuffer()
		    .append(
		        "The request that caused the fault is as follows")
		    .append(arguments.getStringRepresentation()).toString());
	    }
	    throw ue;
	}
    }
    
    /**
     * Only the version and namespace are checked, each failing with 10040.
     */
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
    }
    
    private void logTrace() throws UDDIException {
	if (logger.isLoggable(Level.FINE)) {
	    logger.fine(new StringBuffer()
		.append("The request that caused the fault is as follows")
		.append(arguments.getStringRepresentation()).toString());
	}
    }
    
    public void execute() throws UDDIException {
	validateRequest();
	// Both backends are created before either is queried; a reflection failure on either yields
	// 10500 with a generic message.
	try {
	    businessHandle = 
		(BackendGetBusinessDetailUddi) 
		    conBackendProviderGetBusiness.newInstance(
		    new Object[] {connection});
	    tModelHandle = (BackendGetTModelDetailUddi) conBackendProviderGetTModel.newInstance(new Object[] {
		connection
	    });
	} catch (InstantiationException ie) {
	    throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
	} catch (IllegalAccessException iae) {
	    throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
	} catch (InvocationTargetException ite) {
	    throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
	}
	
	// Neither call receives request data; each backend works only from the connection it was built
	// with.
	this.businessInfos = businessHandle.getRegisteredBusinesses();
	this.tModelInfos = tModelHandle.getRegisteredTModels();
	
	// The response combines the two result sets and the configured operator name.
	RegisteredInfo ri = new RegisteredInfo();
	ri.setBusinessInfos(this.businessInfos);
	ri.setTModelInfos(this.tModelInfos);
	String operatorName = config.getOperatorsName();
	ri.setOperator(operatorName);
        returns = ri;
        if (logger.isLoggable(Level.FINE)) {
	    logger.fine(returns.toString());
	}
    }
    
    /**
     * Converts a missing class into NoClassDefFoundError, which is not caught by the static block.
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
