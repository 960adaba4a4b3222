/*
 * Serves a save_binding request, which creates, updates or moves binding templates. Construction
 * fails early if the backend constructor could not be resolved at class load. setUddiArguments
 * parses the request and checks template languages. validateRequest builds a backend object in
 * SAVE_BINDING mode, checks publish rights, and then checks the keys, ownership, hosting
 * redirectors and tModel keys of each template. execute runs these checks, optionally opens a
 * backend transaction, and passes each template to processBindingTemplate. That method decides
 * between add, modify and move, and enforces the per-service binding limit. The saved templates,
 * with any generated keys, are returned in a BindingDetail, and a failure either aborts the
 * transaction or warns that the registry may be partly updated.
 */
package com.novell.uddi.server;

import com.novell.ecb.Connection;
import com.novell.uddi.backend.BackendSaveBindingUddi;
import com.novell.uddi.backend.BackendTransaction;
import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.data.UddiInputElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.HostingRedirector;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.request.SaveBinding;
import org.uddi4j.response.BindingDetail;

/**
 * SaveBindingUddi.java : Class to handle the save_binding operation. It calls
 * the BackendSaveBindingUddi to add/modify/move a binding template into the
 * Data Source. The resulting binding template information is returned.
 */
final class SaveBindingUddi extends UddiCommand
{
    /**
     * request. Holds the SaveBinding object.
     */
    private SaveBinding request;
    /**
     * authInfo. Holds the authorization info.
     */
    private String authInfo;
    /**
     * bindingTemplatesList. Holds the list of BindingTemplate objects.
     */
    private List bindingTemplatesList;
    /**
     * bindingDetail. Holds the BindingDetail object.
     */
    private BindingDetail bindingDetail;
    /**
     * businessKeysEncountered. Holds the Business Keys that the user has
     * permission to over which to save Binding Templates.
     */
    private List businessKeysEncountered;
    /**
     * conBackendProvider. Holds the Constructor object of the configured
     * BackendSaveBindingUddi class.
     */
    private static Constructor conBackendProvider;
    /**
     * bindingHandle. Holds the object pointing to BackendSaveBindingUddi class.
     * This is for save_Binding operations.
     */
    private BackendSaveBindingUddi bindingHandle;
    /**
     * maxBindings. Specifies the maximum number of bindings that is allowable
     * for a Business Service.
     */
    private int maxBindings;
    /**
     * servicesCounter. Holds the service key and number of bindings corresponding
     * to each business.
     */
    private HashMap servicesCounter;

    /**
     * Runs once per class load. It assigns the shared logger and resolves the configured backend
     * constructor taking a Connection and an int mode. On failure it logs the message at SEVERE
     * and the exception text at INFO, and it sets staticInitializationFailed so the constructor
     * can refuse to build commands.
     */
    static
    {
        logger = Logger.getLogger("com.novell.uddi.server.SaveBindingUddi");
        try
        {
            conBackendProvider = Class.forName(UddiConfig.getClassMapping(
                "BackendSaveBindingUddi")).getDeclaredConstructor(
                new Class[]
                {
                    Connection.class, int.class
                });

        }
        catch (NoSuchMethodException e)
        {
            if (logger.isLoggable(Level.SEVERE))
            {
                String lookup = Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered");
                logger.severe(lookup);
            }
            if (logger.isLoggable(Level.INFO))
            {
                String lookup = e.getMessage();
                logger.info(lookup);
            }
            staticInitializationFailed = true;
        }
        catch (ClassNotFoundException e)
        {
            if (logger.isLoggable(Level.SEVERE))
            {
                String lookup = Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered");
                logger.severe(lookup);
            }
            if (logger.isLoggable(Level.INFO))
            {
                String lookup = e.getMessage();
                logger.info(lookup);
            }
            staticInitializationFailed = true;
        }
    }

    /**
     * Throws 10500 when static setup failed, so no command object exists without a backend
     * constructor. It reads the per-service binding limit once, and a limit of 0 is treated as
     * unlimited in processBindingTemplate.
     */
    public SaveBindingUddi() throws UDDIException
    {
        if (staticInitializationFailed)
        {
            throw new UDDIException(
                    10500,
                    Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
        maxBindings = config.getMaxBindingTemplates();
    }

    /**
     * Must precede validateRequest and execute, which both read bindingTemplatesList. arguments is
     * stored first so the request text can be logged if parsing or language checking fails.
     */
    public void setUddiArguments(UddiInputElement arguments) throws UDDIException
    {
        this.arguments = arguments;
        try
        {
            request = new SaveBinding(arguments);

            Iterator bindingTemplates = request.getBindingTemplateList().iterator();

            // Each template's language values are checked against the configured default language
            // during parsing. A language problem therefore surfaces like a parse error: logged at
            // FINE and rethrown unchanged.
            while (bindingTemplates.hasNext())
            {
                ((BindingTemplate) bindingTemplates.next()).validateLanguage(config.getDefaultLanguage());
            }

        }
        catch (UDDIException e)
        {
            if (logger.isLoggable(Level.FINE))
                logger.fine(
                    "The request that caused the fault is as follows" +
                        arguments.getStringRepresentation());
            throw e;
        }
        bindingTemplatesList = request.getBindingTemplateList();
    }

    /**
     * Request-level checks come first: version and namespace (10040), then a non-empty template
     * list (10030). A backend object is then created and the caller's publish right is checked
     * (10140). Each template is checked last. Nothing is written here, so a request that fails any
     * check changes no stored data.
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
        else if (!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE))
        {
            logTrace();
            throw new UDDIException(
                    10040,
                    Messages.getString("UDDI_MSG_Unrecognized_Namespace"));
        }
        else if ((bindingTemplatesList == null) ||
                (bindingTemplatesList.size() == 0))
        {
            logTrace();
            throw new UDDIException(
                    10030,
                    Messages.getString("UDDI_MSG_No_data_provided_in_the_request"));
        }

        try
        {
            // The mode argument SAVE_BINDING is passed through the (Connection, int) constructor.
            // Any reflective failure is logged at SEVERE and INFO and reported as the generic
            // 10500.
            bindingHandle = (BackendSaveBindingUddi) conBackendProvider.newInstance(new Object[]
            {
                connection, new Integer(BackendSaveBindingUddi.SAVE_BINDING)
            });

        }
        catch (InstantiationException e)
        {
            if (logger.isLoggable(Level.SEVERE))
            {
                String lookup = Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered");
                logger.severe(lookup);
            }
            if (logger.isLoggable(Level.INFO))
            {
                String lookup = e.getMessage();
                logger.info(lookup);
            }
            throw new UDDIException(
                    10500,
                    Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
        catch (IllegalAccessException e)
        {
            if (logger.isLoggable(Level.SEVERE))
            {
                String lookup = Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered");
                logger.severe(lookup);
            }
            if (logger.isLoggable(Level.INFO))
            {
                String lookup = e.getMessage();
                logger.info(lookup);
            }
            throw new UDDIException(
                    10500,
                    Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
        catch (InvocationTargetException e)
        {
            if (logger.isLoggable(Level.SEVERE))
            {
                String lookup = Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered");
                logger.severe(lookup);
            }
            if (logger.isLoggable(Level.INFO))
            {
                String lookup = e.getMessage();
                logger.info(lookup);
            }
            throw new UDDIException(
                    10500,
                    Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }

        // Publish permission is checked once for the whole request, before any key-level lookups.
        if (!bindingHandle.isAuthorizedToPublishBinding())
        {
            logTrace();
            throw new UDDIException(
                    10140,
                    Messages.getString("UDDI_MSG_Not_Authorized_to_Publish_Binding_Template"));
        }

        // These sets remember keys already approved in this request. A binding or service key
        // repeated across templates costs only one validity lookup and one ownership lookup.
        Iterator bindingTemplatesIter = bindingTemplatesList.iterator();
        HashSet validatedBindingKeys = new HashSet();
        HashSet validatedServiceKeys = new HashSet();

        while (bindingTemplatesIter.hasNext())
        {
            BindingTemplate currentBindingTemplate = (BindingTemplate) bindingTemplatesIter.next();
            String bindingKey = currentBindingTemplate.getBindingKey();
            String serviceKey = currentBindingTemplate.getServiceKey();

            // Every template needs a service key, including new ones, because it names the service
            // that will hold the binding.
            if ((serviceKey == null) || (serviceKey.equals("")))
            {
                logTrace();
                throw new UDDIException(
                        10210,
                        MessageFormat.format(Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
                                "ServiceKey"));
            }
            // An empty binding key marks a new template, which has no stored record to check.
            // processBindingTemplate assigns its key later.
            if (bindingKey.equals(""))
            {
            }
            else if (!validatedBindingKeys.contains(bindingKey))
            {
                // An existing binding key must first be known to the backend (10210) and then
                // owned by the caller (10140). It is added to the set only after both checks pass.
                if (!bindingHandle.isValidBindingKey(bindingKey))
                {
                    logTrace();
                    throw new UDDIException(
                            10210,
                            MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
                                    bindingKey));
                }
                else if (!bindingHandle.isOwnerOfBinding(bindingKey))
                {
                    logTrace();
                    throw new UDDIException(
                            10140,
                            MessageFormat.format(Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Binding_Template___"),
                                    bindingKey));
                }
                validatedBindingKeys.add(bindingKey);
            }
            // The target service must exist (10210) and be owned by the caller (10140). This
            // covers both adding to a service and moving a binding into it.
            if (!validatedServiceKeys.contains(serviceKey))
            {
                if (!bindingHandle.isValidServiceKey(serviceKey))
                {
                    logTrace();
                    throw new UDDIException(
                            10210,
                            MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
                                    serviceKey));
                }
                else if (!bindingHandle.isOwnerOfService(serviceKey))
                {
                    logTrace();
                    throw new UDDIException(
                            10140,
                            MessageFormat.format(Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Service___"),
                                    serviceKey));
                }
                validatedServiceKeys.add(serviceKey);
            }
            HostingRedirector redirector = currentBindingTemplate.getHostingRedirector();

            // A redirector key that is null or empty, or one for which isBindingHostingRedirector
            // returns true, is rejected with 10210.
            if (redirector != null)
            {
                String redirectorKey = redirector.getBindingKey();

                if ((redirectorKey == null) || (redirectorKey.equals("")) ||
                        bindingHandle.isBindingHostingRedirector(redirectorKey))
                {
                    logTrace();
                    throw new UDDIException(
                            10210,
                            MessageFormat.format(Messages.getString("UDDI_MSG_HostingRedirector_does_not_refer_to_a_Binding_Template_with_an_Access_Point"),
                                    redirector.getBindingKey()));
                }
                // The comparison ignores case. For a new template, bindingKey is "", so a
                // redirector key that has passed the check above cannot match it.
                if (redirectorKey.equalsIgnoreCase(bindingKey))
                {
                    logTrace();
                    throw new UDDIException(
                            10210,
                            MessageFormat.format(Messages.getString("UDDI_MSG_HostingRedirector_in_a_Binding_Template_cannot_refer_to_itself"),
                                    redirector.getBindingKey()));
                }
            }
            // Only tModel instance entries that carry a key are checked. An entry with a null
            // tModelKey is skipped, and each non-null key must be known to the backend or the
            // request fails with 10210.
            TModelInstanceDetails instanceDetails = currentBindingTemplate.getTModelInstanceDetails();
            int instancesMaxMembers = instanceDetails.size();

            if (instancesMaxMembers != 0)
            {
                List instanceInfoList = instanceDetails.getTModelInstanceInfoList();
                TModelInstanceInfo currentTModelInstanceInfo;
                String instanceKey;

                for (int i = 0; i < instancesMaxMembers; i++)
                {
                    currentTModelInstanceInfo = (TModelInstanceInfo) instanceInfoList.get(i);
                    instanceKey = currentTModelInstanceInfo.getTModelKey();
                    if ((instanceKey != null) && !bindingHandle.isValidTModelKey(instanceKey))
                    {
                        logTrace();
                        throw new UDDIException(
                                10210,
                                MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_tModel_Key___"),
                                        instanceKey));
                    }
                }
            }
        }
    }

    /**
     * Called on the fault paths just before they throw, so the complete request text is logged at
     * FINE level.
     */
    private void logTrace() throws UDDIException
    {
        if (logger.isLoggable(Level.FINE))
            logger.fine("The request that caused the fault is as follows" +
                    arguments.getStringRepresentation());
    }

    /**
     * Chooses the action from the binding key and the stored parent service. An empty key means
     * add, a matching parent means modify in place, and any other parent means move. A new key is
     * written into the template object itself, so the caller's copy carries it afterwards.
     */
    private void processBindingTemplate(BindingTemplate currentBindingTemplate)
            throws UDDIException
    {
        String bindingKey = currentBindingTemplate.getBindingKey();
        String serviceKey = currentBindingTemplate.getServiceKey();
        String parentServiceKey;
        int bindingsCount;

        if (bindingKey.equals(""))
        { // Adding a Binding Template
            bindingsCount = 0;
            bindingsCount = bindingHandle.getCountOfBindings(serviceKey);
            // With maxBindings 5, a service already holding 5 bindings rejects the addition with
            // 10160 and the limit in the message, while 4 existing bindings allow it. A
            // maxBindings of 0 skips the check.
            if ((maxBindings != 0) && (bindingsCount >= maxBindings))
            {
                logTrace();
                throw new UDDIException(
                        10160,
                        MessageFormat.format(Messages.getString("UDDI_MSG_Permitted_number_of_Binding_Templates___"),
                                new Integer(
                                        maxBindings)));
            }

            // The key is generated on the server and set on the same template object that execute
            // later adds to the response, so the client sees the new key.
            String newBindingKey = UUIDGenerator.createUUID();

            try
            {
                currentBindingTemplate.setBindingKey(newBindingKey);
            }
            catch (MalformedUUIDException e)
            {
                // The UUID came from the server, not the client, so a malformed value is reported
                // as the 10500 internal error.
                if (logger.isLoggable(Level.SEVERE))
                {
                    String lookup = Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered");
                    logger.severe(lookup);
                }
                if (logger.isLoggable(Level.INFO))
                {
                    String lookup = e.getMessage();
                    logger.info(lookup);
                }
                throw new UDDIException(
                        10500,
                        Messages.getString("UDDI_MSG_Internal_Server_Error"));
            }

            bindingHandle.createBindingTemplate(currentBindingTemplate);
        }
        else
        { // Modify or move a Binding Template
            parentServiceKey = bindingHandle.getParentServiceKeyForBinding(bindingKey);
            // An update within the same service leaves its binding count unchanged, so no limit
            // check is made on this path.
            if (parentServiceKey.equals(serviceKey))
            {
                bindingHandle.modifyBindingTemplate(currentBindingTemplate);
            }
            else
            {
                // A move adds a binding to the target service, so the target's count is checked
                // against the limit just as for an addition. The old parent key is passed so the
                // backend knows where the template came from.
                bindingsCount = bindingHandle.getCountOfBindings(serviceKey);
                if ((maxBindings != 0) && (bindingsCount >= maxBindings))
                {
                    logTrace();
                    throw new UDDIException(
                            10160,
                            MessageFormat.format(Messages.getString("UDDI_MSG_Permitted_number_of_Binding_Templates___"),
                                    new Integer(
                                            maxBindings)));
                }
                bindingHandle.moveBindingTemplate(currentBindingTemplate,
                        parentServiceKey);
            }
        }
    }

    /**
     * All validation finishes before any write. After that, templates are processed in request
     * order and the response is published only after all of them succeed.
     */
    public void execute() throws UDDIException
    {
        validateRequest();

        BackendTransaction transaction;

        transaction = null;

        // When transactions are supported, the backend object is switched to the transaction's
        // connection, so every write in the loop is committed or aborted together.
        boolean isTransactionEnabled = config.isTransactionSupported();
        Connection transConnection = null;

        if (isTransactionEnabled)
        {
            transaction = new BackendTransaction(connection);
            transConnection = transaction.beginTransaction();
            bindingHandle.setTransactionConnection(transConnection);
        }

        try
        {
            // The response is built locally and assigned to returns only after the last template
            // is processed.
            BindingDetail detail = new BindingDetail();

            BindingTemplate currentBindingTemplate;

            for (Iterator iter = bindingTemplatesList.iterator(); iter.hasNext(); )
            {
                currentBindingTemplate = (BindingTemplate) iter.next();
                processBindingTemplate(currentBindingTemplate);
                // The template is added after processing, so a newly created one already carries
                // its generated key in the response.
                detail.add(currentBindingTemplate);
            }
            detail.setOperator(config.getOperatorsName());
            returns = detail;
        }
        catch (UDDIException e)
        {
            // Without a transaction, earlier templates in the loop may already be stored. The
            // error text is then extended to say the server may be partly updated before the
            // exception is rethrown.
            if (isTransactionEnabled)
            {
                transaction.abortTransaction();
                if (logger.isLoggable(Level.FINE))
                    logger.fine("The transaction was aborted");
            }
            else
            {
                e.setErrorMessage(e.getErrorMessage() +
                    Messages.getString("UDDI_MSG_Server_may_have_been_partially_updated"));
            }
            throw e;
        }
        // The commit sits after the try block, so it is reached only when every template was
        // processed without a UDDIException.
        if (isTransactionEnabled)
        {
            transaction.commitTransaction();
            if (logger.isLoggable(Level.FINE))
                logger.fine("The transaction was committed");
        }
        if (logger.isLoggable(Level.FINE))
            logger.fine(returns.toString());
    }
}
