/*
 * Answers a get_tModelDetail request. setUddiArguments parses the input into a GetTModelDetail and
 * keeps its tModel key list. execute creates the response and runs validateRequest, which rejects
 * a wrong version, namespace or an empty list, applies the configured result cap, builds a backend
 * object for the current connection and checks each used key. execute then loads one tModel per
 * accepted key in order and returns a TModelDetail carrying the operator name. A constructor
 * resolved once from configuration is shared by every instance to create the backend.
 */
package com.novell.uddi.server;

import com.novell.ecb.Connection;
import com.novell.uddi.backend.BackendGetTModelDetailUddi;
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
import org.uddi4j.request.GetTModelDetail;
import org.uddi4j.response.TModelDetail;

/**
 * GetTModelDetailUddi.java : Class to handle the get_tModelDetail request.
 * This calls the BackendGetTModelDetailUddi to get the TModels from the DataSource.
 * The TModels are then packed as response and returned.
 */
final class GetTModelDetailUddi extends UddiCommand
{
    /**
     * request. Holds the GetTModelDetail object.
     */
    private GetTModelDetail request;
    /**
     * tModelKeysList. Holds the list of TModelKey values.
     */
    private List tModelKeysList;
    /**
     * tModelDetail. Holds the TModelDetail object.
     */
    private TModelDetail tModelDetail;
    /**
     * returnSize. Holds the maximum  number of TModel objects to be
     * returned.
     */
    private int returnSize;
    /**
     * tModelHandle. Holds the object of BackendGetTModelDetailUddi.
     */
    private BackendGetTModelDetailUddi tModelHandle;
    /**
     * conBackendProvider. Holds the Constructor object of the configured
     * BackendGetTModelDetailUddi class.
     */
    private static Constructor conBackendProvider;

    /**
     * Resolves the class configured under "BackendGetTModelDetailUddi" and its Connection
     * constructor once, when the class loads. A lookup failure is logged, and conBackendProvider
     * is left unset.
     */
    static
    {

        try
        {
            conBackendProvider = Class.forName(UddiConfig.getClassMapping(
                "BackendGetTModelDetailUddi")).getDeclaredConstructor(
                new Class[]
                {
                    Connection.class
                });

        }
        catch (NoSuchMethodException e)
        {
            Logger.getLogger("com.novell.uddi.server.GetTModelDetailUddi").log(Level.SEVERE,
                    Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), e);
        }
        catch (ClassNotFoundException e)
        {
            Logger.getLogger("com.novell.uddi.server.GetTModelDetailUddi").log(Level.SEVERE,
                    Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"), e);
        }
    }

    /**
     * Sets only the per-class logger. The inherited config and connection fields are expected to
     * be in place before validateRequest runs.
     */
    GetTModelDetailUddi()
    {
        logger = Logger.getLogger("com.novell.uddi.server.GetTModelDetailUddi");
    }

    /**
     * This is the first step of the command: it stores arguments for later fault logging, parses
     * the request, and captures the key list that validateRequest and execute walk. A parse
     * failure is rethrown after the request text is logged at FINE.
     */
    public void setUddiArguments(UddiInputElement arguments) throws UDDIException
    {
        this.arguments = arguments;
        try
        {
            request = new GetTModelDetail(arguments);
        }
        catch (UDDIException e)
        {
            if (logger.isLoggable(Level.FINE))
                logger.fine("The request that caused the fault is as follows" +
                        arguments.getStringRepresentation());
            throw e;
        }

        tModelKeysList = request.getTModelKeyList();
    }

    public void validateRequest() throws UDDIException
    {
        // The else-if chain stops at the first failing check: version and namespace give 10040,
        // and a null or empty key list gives 10030. Only a request that passes all three gets a
        // cap, a backend object and per-key validation.
        if (!request.generic.equals("2.0"))
        {
            logTrace();
            throw new UDDIException(
                    10040,
                    Messages.getString("UDDI_MSG_Unsupported_Version_Only_2.0_Requests_accepted"));
        }
        else if (!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE))
        {
            logTrace();
            throw new UDDIException(
                    10040,
                    Messages.getString("UDDI_MSG_Unrecognized_Namespace"));
        }
        else if ((tModelKeysList == null) || (tModelKeysList.size() == 0))
        {
            logTrace();
            throw new UDDIException(
                    10030,
                    Messages.getString("UDDI_MSG_No_data_provided_in_the_request"));
        }
        else
        {
            // Zero from configuration disables the cap. Otherwise, a list at or above the maximum
            // is cut to it and the response is flagged truncated: with a maximum of 5, both 5 and
            // 8 keys give returnSize 5, and 3 keys give 3.
            int maxReturns = config.getMaxSearchResults();

            if ((maxReturns != 0) && (tModelKeysList.size() >= maxReturns))
            {
                returnSize = config.getMaxSearchResults();
                // tModelDetail exists at this point because execute allocates it before calling
                // validateRequest.
                tModelDetail.setTruncated(true);
            }
            else
            {
                returnSize = tModelKeysList.size();
            }

            try
            {
                // Each request gets its own backend object bound to the current connection. On a
                // reflective failure only the request text is logged, and the client receives the
                // 10500 internal error.
                tModelHandle = (BackendGetTModelDetailUddi) conBackendProvider.newInstance(new Object[]
                {
                    connection
                });

            }
            catch (InstantiationException e)
            {
                logTrace();
                throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
            }
            catch (IllegalAccessException e)
            {
                logTrace();
                throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
            }
            catch (InvocationTargetException e)
            {
                logTrace();
                throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
            }
            // Validation covers only the keys that will be fetched, in list order. The first key
            // the backend does not recognise aborts the request with 10210 and that key in the
            // message.
            for (int i = 0; i < returnSize; i++)
            {
                if (!tModelHandle.isValidTModelKey((String) tModelKeysList.get(i)))
                {
                    throw new UDDIException(
                            10210,
                            MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_tModel_Key___"),
                                    tModelKeysList.get(i)));
                }
            }
        }
    }

    /**
     * Writes the complete request text at FINE level. The fault paths call it right before
     * throwing.
     */
    private void logTrace() throws UDDIException
    {
        if (logger.isLoggable(Level.FINE))
            logger.fine("The request that caused the fault is as follows" +
                    arguments.getStringRepresentation());
    }

    /**
     * The response is allocated before validation because validateRequest may set its truncated
     * flag. The first returnSize keys are then fetched through tModelHandle in order, the operator
     * name is added, and the result is exposed through returns.
     */
    public void execute() throws UDDIException
    {
        tModelDetail = new TModelDetail();

        validateRequest();

        for (int i = 0; i < returnSize; i++)
        {
            tModelDetail.add(tModelHandle.getTModel((String) tModelKeysList.get(i)));
        }
        tModelDetail.setOperator(config.getOperatorsName());
        returns = tModelDetail;
        if (logger.isLoggable(Level.FINE))
            logger.fine(returns.toString());
    }
}
