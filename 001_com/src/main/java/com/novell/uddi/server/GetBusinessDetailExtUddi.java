/*
 * Serves the extended business-detail request. Each requested business key is looked up through a
 * backend class chosen by configuration, and each result is wrapped in the extended entity type.
 * The flow matches the plain business-detail command. setUddiArguments parses the request and
 * takes its key list. execute creates the response container, then validateRequest checks version,
 * namespace and keys, applies the result limit, builds the backend on the inherited connection and
 * checks the served keys. Finally execute fetches and wraps one entity per key. validateRequest is
 * public, but it writes to businessDetailExt, so it only works after execute has created that
 * object.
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
import org.uddi4j.request.GetBusinessDetailExt;
import org.uddi4j.response.BusinessDetailExt;
import org.uddi4j.response.BusinessEntityExt;

final class GetBusinessDetailExtUddi extends UddiCommand
{

    private GetBusinessDetailExt request;
    private List businessKeysList;
    private BusinessDetailExt businessDetailExt;
    private int returnSize;
    /**
     * Resolved once in the static block and shared by all instances; it is left null when
     * resolution fails, since errors there are only logged.
     */
    private static Constructor conBackendProvider;
    private BackendGetBusinessDetailUddi businessHandle;
    /**
     * Caches the Connection class after loadClass first finds it.
     */
    static Class connectionClass;

    static
    {
        // Only reflection lookup failures are caught and logged; an Error from loadClass still
        // propagates out of class initialisation.
        try
        {
            conBackendProvider = Class.forName(UddiConfig.getClassMapping("BackendGetBusinessDetailUddi")).getDeclaredConstructor(new Class[] {
                connectionClass == null ? (connectionClass = loadClass("com.novell.ecb.Connection")) : connectionClass
            });
        }
        catch(NoSuchMethodException nsme) { Logger.getLogger("com.novell.uddi.server.GetBusinessDetailExtUddi").log(Level.SEVERE, Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), nsme); }
        catch(ClassNotFoundException cnfe) { Logger.getLogger("com.novell.uddi.server.GetBusinessDetailExtUddi").log(Level.SEVERE, Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), cnfe); }
    }

    GetBusinessDetailExtUddi()
    {
        logger = Logger.getLogger("com.novell.uddi.server.GetBusinessDetailExtUddi");
    }

    public void setUddiArguments(UddiInputElement arg)
        throws UDDIException
    {
        arguments = arg;
        try
        {
            request = new GetBusinessDetailExt(arg);
        }
        catch(UDDIException ue)
        {
            if(logger.isLoggable(Level.FINE))
                logger.fine((new StringBuffer()).append("The request that caused the fault is as follows").append(arguments.getStringRepresentation()).toString());
            throw ue;
        }
        businessKeysList = request.getBusinessKeyList();
    }

    public void validateRequest()
        throws UDDIException
    {
        if(!request.generic.equals("2.0"))
        {
            logTrace();
            throw new UDDIException(10040, Messages.getString("UDDI_MSG_Unsupported_Version_Only_2.0_Requests_accepted"));
        }
        if(!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE))
        {
            logTrace();
            throw new UDDIException(10040, Messages.getString("UDDI_MSG_Unrecognized_Namespace"));
        }
        if(businessKeysList == null || businessKeysList.size() == 0)
        {
            logTrace();
            throw new UDDIException(10030, Messages.getString("UDDI_MSG_No_business_key_provided_in_the_request"));
        }
        int maxReqReturn = config.getMaxSearchResults();

        // The limit is read from configuration again rather than reusing maxReqReturn. Either way,
        // with a limit of 5 and 7 keys, returnSize is 5 and the truncated flag is set, and a limit
        // of 0 serves every key.
        if(maxReqReturn != 0 && businessKeysList.size() >= maxReqReturn)
        {
            returnSize = config.getMaxSearchResults();
            businessDetailExt.setTruncated(true);
        } else
        {
            returnSize = businessKeysList.size();
        }
        // Reflection problems are collapsed into code 10500 with the generic internal-error
        // message.
        try
        {
            businessHandle = (BackendGetBusinessDetailUddi)conBackendProvider.newInstance(new Object[] {
                connection
            });
        }
        catch(InstantiationException ie) { throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error")); }
        catch(IllegalAccessException iae) { throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error")); }
        catch(InvocationTargetException ite) { throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error")); }
        // Validation stops at the first key the backend does not recognise, reporting 10210 with
        // that key. Keys beyond returnSize are never checked.
        for(int i = 0; i < returnSize; i++)
            if(!businessHandle.isValidBusinessKey((String)businessKeysList.get(i)))
            {
                logTrace();
                throw new UDDIException(
                    10210,
                    MessageFormat.format(
                            Messages.getString("UDDI_MSG_Invalid_Business_Key___"),
                            new Object[] {
                                    businessKeysList.get(i)}));
            }

    }

    private void logTrace()
        throws UDDIException
    {
        if(logger.isLoggable(Level.FINE))
            logger.fine((new StringBuffer()).append("The request that caused the fault is as follows").append(arguments.getStringRepresentation()).toString());
    }

    public void execute()
        throws UDDIException
    {
        // Must precede validateRequest, which sets the truncated flag on this object.
        businessDetailExt = new BusinessDetailExt();
        validateRequest();
        for(int i = 0; i < returnSize; i++)
        {
            // Each backend entity is copied into a BusinessEntityExt before being added,
            // preserving request order.
            businessDetailExt.add(new BusinessEntityExt(businessHandle.getBusinessEntity((String)businessKeysList.get(i))));
            // Operator name, returns and the FINE log are handled inside the loop, so they are
            // repeated for each key. After the last pass, returns holds the complete response.
            String operatorName = config.getOperatorsName();
            businessDetailExt.setOperator(operatorName);
            returns = businessDetailExt;
            if(logger.isLoggable(Level.FINE))
                logger.fine(returns.toString());
        }

    }

    /**
     * Returns the class for a name, rethrowing a missing class as NoClassDefFoundError.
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
