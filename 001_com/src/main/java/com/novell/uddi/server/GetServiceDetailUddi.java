/*
 * Serves a get_serviceDetail request. setUddiArguments parses the raw input and captures the
 * service key list. execute then creates the response object and calls validateRequest, which
 * checks the version, namespace and keys, caps how many keys are used and builds a backend object
 * around the current connection. execute then fetches one business service per accepted key in
 * request order and publishes the filled ServiceDetail through the inherited returns field. The
 * backend class is picked from configuration and resolved once for all instances through a shared
 * Constructor.
 */
package com.novell.uddi.server;

import com.novell.ecb.Connection;
import com.novell.uddi.backend.BackendGetServiceDetailUddi;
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
import org.uddi4j.request.GetServiceDetail;
import org.uddi4j.response.ServiceDetail;

/**
 * GetServiceDetailUddi.java : Class to handle the get_serviceDetail
 * operation. Calls the BackEnd Module - BackendGetServiceDetailUddi to get the
 * service details corresponding to the service key. Creates a response
 * containing the service details and returns it.
 */
final class GetServiceDetailUddi extends UddiCommand
{
    /**
     * request. Holds the GetServiceDetail object.
     */
    private GetServiceDetail request;
    /**
     * serviceKeysList. Holds the list of service Key values.
     */
    private List serviceKeysList;
    /**
     * serviceDetail. Holds the ServiceDetail object.
     */
    private ServiceDetail serviceDetail;
    /**
     * returnSize. Holds the maximum  number of service objects to be
     * returned.
     */
    private int returnSize;
    /**
     * serviceHandle. Holds the object of BackendGetServiceDetailUddi.
     */
    private BackendGetServiceDetailUddi serviceHandle;
    /**
     * conBackendProvider. Holds the Constructor object of the configured
     * BackendGetServiceDetailUddi class.
     */
    private static Constructor conBackendProvider;

    /**
     * Runs once when the class loads. It resolves the class mapped to
     * "BackendGetServiceDetailUddi" in configuration and keeps its constructor that takes a
     * Connection, so each request can build its backend reflectively. A missing class or
     * constructor is only logged here, and conBackendProvider then stays null.
     */
    static
    {

        try
        {
            conBackendProvider = Class.forName(UddiConfig.getClassMapping(
                "BackendGetServiceDetailUddi")).getDeclaredConstructor(
                new Class[]
                {
                    Connection.class
                });
        }
        catch (NoSuchMethodException e)
        {
            Logger.getLogger("com.novell.uddi.server.GetServiceDetailUddi").log(Level.SEVERE,
                    Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), e);
        }
        catch (ClassNotFoundException e)
        {
            Logger.getLogger("com.novell.uddi.server.GetServiceDetailUddi").log(Level.SEVERE,
                    Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), e);
        }
    }

    /**
     * Only picks the class-specific logger. config and connection are inherited and are read later
     * without being set here.
     */
    GetServiceDetailUddi()
    {
        logger = Logger.getLogger("com.novell.uddi.server.GetServiceDetailUddi");
    }

    /**
     * Must run before validateRequest and execute, because it fills request and serviceKeysList,
     * which both of them read. arguments is stored first so that logTrace and the catch block can
     * print the request even when parsing fails.
     */
    public void setUddiArguments(UddiInputElement arguments) throws UDDIException
    {
        this.arguments = arguments;
        try
        {
            request = new GetServiceDetail(arguments);
        }
        catch (UDDIException e)
        {
            // A parse failure is rethrown unchanged. The request text is only built and logged
            // when FINE logging is enabled.
            if (logger.isLoggable(Level.FINE))
                logger.fine("The request that caused the fault is as follows" +
                        arguments.getStringRepresentation());
            throw e;
        }
        serviceKeysList = request.getServiceKeyList();
    }

    /**
     * The checks run in a fixed order and the first failure throws: version "2.0" and the default
     * namespace (both 10040), then a non-empty key list (10030), then backend validity of each
     * used key (10210). On success it has also set returnSize, possibly flagged the response as
     * truncated, and created serviceHandle, all of which execute relies on.
     */
    public void validateRequest() throws UDDIException
    {
        if (!request.generic.equals("2.0"))
        {
            logTrace();
            throw new UDDIException(
                    10040,
                    Messages.getString("UDDI_MSG_Unsupported_Version_Only_2.0_Requests_accepted"));
        }
        if (!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE))
        {
            logTrace();
            throw new UDDIException(
                    10040,
                    Messages.getString("UDDI_MSG_Unrecognized_Namespace"));
        }
        if ((serviceKeysList == null) || (serviceKeysList.size() == 0))
        {
            logTrace();
            throw new UDDIException(
                    10030,
                    Messages.getString("UDDI_MSG_No_service_key_provided_in_the_request"));
        }
        else
        {
            // A configured maximum of 0 means no cap. With a maximum of 10, 15 keys give
            // returnSize 10 and the truncated flag, and exactly 10 keys also take this branch
            // because the test is >=. With 4 keys, returnSize is 4.
            int maxReturns = config.getMaxSearchResults();

            if ((maxReturns != 0) && (serviceKeysList.size() >= maxReturns))
            {
                returnSize = config.getMaxSearchResults();
                // serviceDetail is non-null here only because execute creates it before it calls
                // validateRequest.
                serviceDetail.setTruncated(true);
            }
            else
            {
                returnSize = serviceKeysList.size();
            }

            try
            {
                // A new backend object is built for each request around the current connection.
                // Any reflective failure is logged with its cause and reported to the client as
                // the generic 10500 internal error.
                serviceHandle = (BackendGetServiceDetailUddi) conBackendProvider.newInstance(new Object[]
                {
                    connection
                });

            }
            catch (InstantiationException e)
            {
                logger.log(Level.SEVERE, Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), e);
                throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
            }
            catch (IllegalAccessException e)
            {
                logger.log(Level.SEVERE, Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), e);
                throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
            }
            catch (InvocationTargetException e)
            {
                logger.log(Level.SEVERE, Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), e);
                throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
            }
            // Only the first returnSize keys are checked. With a cap of 3 and keys a, b, c, d, key
            // d is neither validated nor fetched. The first unknown key aborts the whole request,
            // and its value is put into the message.
            for (int i = 0; i < returnSize; i++)
            {
                if (!serviceHandle.isValidServiceKey((String) serviceKeysList.get(i)))
                {
                    logTrace();
                    throw new UDDIException(
                            10210,
                            MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
                                    serviceKeysList.get(i)));
                }
            }
        }
    }

    /**
     * Every fault path calls this just before throwing, so the full request text reaches the log
     * at FINE level.
     */
    private void logTrace() throws UDDIException
    {
        if (logger.isLoggable(Level.FINE))
            logger.fine("The request that caused the fault is as follows" +
                    arguments.getStringRepresentation());
    }

    /**
     * The response object is created before validation because validateRequest may set its
     * truncated flag. Each of the first returnSize keys is then resolved through the backend in
     * list order, and the configured operator name is stamped on the result.
     */
    public void execute() throws UDDIException
    {
        serviceDetail = new ServiceDetail();

        validateRequest();

        for (int i = 0; i < returnSize; i++)
        {
            serviceDetail.add(serviceHandle.getBusinessService((String) serviceKeysList.get(i)));
        }
        serviceDetail.setOperator(config.getOperatorsName());
        returns = serviceDetail;
        if (logger.isLoggable(Level.FINE))
            logger.fine(returns.toString());
    }
}
