package com.novell.uddi.server;

import com.novell.ecb.Connection;
import com.novell.uddi.backend.BackendSaveBindingUddi;
import com.novell.uddi.backend.BackendSaveServiceUddi;
import com.novell.uddi.backend.BackendTransaction;
import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.data.UddiInputElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.KeyedReference;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.HostingRedirector;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.service.BindingTemplates;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.request.SaveService;
import org.uddi4j.response.ServiceDetail;

final class SaveServiceUddi extends UddiCommand {
	private SaveService request;
	private List businessServicesList;

	private ServiceDetail serviceDetail;
	private BackendSaveServiceUddi serviceHandle;
	private BackendSaveBindingUddi bindingHandle;
	// Binding keys already stored for the service being updated. The keys that the client
	// does not send again determine which binding templates are deleted from the database.
	private List bindingKeysToBeDeleted;
	private HashSet businessKeysEncountered;
	private HashSet serviceKeysEncountered;
	private HashSet bindingKeysEncountered;
	private List commandSequence;
	private int maxServices;
	private static Constructor conBackendProviderService;
	private static Constructor conBackendProviderBinding;
	private static final String UDDI_ORG_GENERAL_KEYWORDS_TMODEL = "uuid:A035A07C-F362-44DD-8F95-E2B134BF43B4";

	static {
		logger = Logger.getLogger("com.novell.uddi.server.SaveServiceUddi");
		try {
			Class[] param = { Connection.class, Integer.TYPE };
			conBackendProviderService = Class.forName(UddiConfig.getClassMapping("BackendSaveServiceUddi")).getDeclaredConstructor(param);
			Class[] param1 = { Connection.class, Integer.TYPE, Object.class };
			conBackendProviderBinding = Class.forName(UddiConfig.getClassMapping("BackendSaveBindingUddi")).getDeclaredConstructor(param1); 
		} catch (NoSuchMethodException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			}
			if (logger.isLoggable(Level.INFO)) {
				logger.info(e.getMessage());
			}
			staticInitializationFailed = true;
		} catch (ClassNotFoundException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			}
			if (logger.isLoggable(Level.INFO)) {
				logger.info(e.getMessage());
			}
			staticInitializationFailed = true;
		}
	}

	private void executeCommandSequence() throws UDDIException {
		Iterator commandIt = commandSequence.iterator();
		BackendCommand command;
		while (commandIt.hasNext()) {
			command = (BackendCommand) commandIt.next();
			// Each primitive code maps to one backend call: OP_CREATE_SERVICE and OP_CREATE_BINDING
			// create a service or a binding, OP_MODIFY_SERVICE and OP_MODIFY_BINDING modify one,
			// OP_MOVE_SERVICE and OP_MOVE_BINDING move one, and OP_DELETE_BINDING deletes a binding
			// by key. A code with no case here is skipped without error.
			switch (command.primitive) {
				case BackendCommand.OP_CREATE_BINDING :
					bindingHandle.createBindingTemplate((BindingTemplate) command.parameters[0]);
					break;
				case BackendCommand.OP_CREATE_SERVICE :
					serviceHandle.createBusinessService((BusinessService) command.parameters[0]);
					break;
				case BackendCommand.OP_DELETE_BINDING :
					bindingHandle.deleteBindingTemplate((String) command.parameters[0]);
					break;
				case BackendCommand.OP_MODIFY_BINDING :
					bindingHandle.modifyBindingTemplate((BindingTemplate) command.parameters[0]);
					break;
				case BackendCommand.OP_MODIFY_SERVICE :
					serviceHandle.modifyBusinessService((BusinessService) command.parameters[0]);
					break;
				case BackendCommand.OP_MOVE_BINDING :
					bindingHandle.moveBindingTemplate((BindingTemplate) command.parameters[0], (String) command.parameters[1]);
					break;
				case BackendCommand.OP_MOVE_SERVICE :
					serviceHandle.moveBusinessService((BusinessService) command.parameters[0], (String) command.parameters[1]);
					break;
			}
		}
		// Both lists are cleared after each run so that the next service in the request starts
		// from an empty sequence and its own set of keys to delete.
		if (bindingKeysToBeDeleted != null) {
			bindingKeysToBeDeleted.clear();
		}
		commandSequence.clear();
	}

	/** Fails if the backend classes could not be set up */
	public SaveServiceUddi() throws UDDIException {
		// The constructor refuses to build the command when the static setup failed, so the
		// constructors used in validateRequest are never null.
		if (staticInitializationFailed) {
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}

	public void setUddiArguments(UddiInputElement uddiElement) throws UDDIException {
		arguments = uddiElement;
		try {
			request = new SaveService(uddiElement);
			List businessServices = request.getBusinessServiceList();
			Iterator svcIt = businessServices.iterator();
			BusinessService service;
			String defaultLang = config.getDefaultLanguage();
			while (svcIt.hasNext()) {
				service = (BusinessService) svcIt.next();
				// Each service is checked against the configured default language as it is parsed,
				// before validation runs.
				service.validateLanguage(defaultLang);
			}
		} catch (UDDIException e) {
			// Log the request that resulted in an exception
			if (logger.isLoggable(Level.FINE)) {
				String expression = "The request that caused the fault is as follows";
				expression += arguments.getStringRepresentation();
				logger.fine(expression);
			}
			throw e;
		}
		businessServicesList = request.getBusinessServiceList();
	}

	public void validateRequest() throws UDDIException {
		// Only version 2.0 requests in the default namespace are accepted.
		if (!request.generic.equals("2.0")) {
			logTrace();
			String msg = Messages.getString("UDDI_MSG_Unsupported_Version_Only_2.0_Requests_accepted");
			throw new UDDIException(10040, msg);
		}
		if (!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE)) {
			logTrace();
			throw new UDDIException(10040, Messages.getString("UDDI_MSG_Unrecognized_Namespace"));
		}
		// A request without any business service is rejected
		if (businessServicesList == null || businessServicesList.size() == 0) {
			logTrace();
			throw new UDDIException(10030, Messages.getString("UDDI_MSG_No_data_available_to_save"));
		}
		try {
			// Both handles are built per request through the constructors found at class load. The
			// binding handle is given the service handle's backend handle so that both work on the
			// same backend.
			serviceHandle = (BackendSaveServiceUddi) conBackendProviderService.newInstance(new Object[]{connection, 
					new Integer(BackendSaveServiceUddi.SAVE_SERVICE)});
			bindingHandle =	(BackendSaveBindingUddi) conBackendProviderBinding.newInstance(new Object[]{connection, 
				new Integer(BackendSaveBindingUddi.SAVE_SERVICE), serviceHandle.getBackendHandle()});
		} catch (InstantiationException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			}
			if (logger.isLoggable(Level.INFO)) {
				logger.info(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
		} catch (IllegalAccessException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			}
			if (logger.isLoggable(Level.INFO)) {
				logger.info(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
		} catch (InvocationTargetException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			}
			if (logger.isLoggable(Level.INFO)) {
				logger.info(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
		// We do an early error check here, if the user has
		// the right to publish business services
		if (!serviceHandle.isAuthorizedToPublishService()) {
			logTrace();
			throw new UDDIException(10140, Messages.getString("UDDI_MSG_Not_Authorized_to_Publish_Business_Service"));
		}

		// Validate all the business services in the list
		Iterator serviceIt = businessServicesList.iterator();
		BusinessService service;
		businessKeysEncountered = new HashSet();
		serviceKeysEncountered = new HashSet();
		bindingKeysEncountered = new HashSet();
		// The service limit is kept in a field because it is checked later during processing, not
		// during validation.
		maxServices = config.getMaxBusinessServices();
		int maxBindings = config.getMaxBindingTemplates();
		while (serviceIt.hasNext()) {
			service = (BusinessService) serviceIt.next();
			String serviceKey = service.getServiceKey();
			String businessKey = service.getBusinessKey();
			if (businessKey == null || businessKey.equals("")) {
				logTrace();
				Object param[] = new Object[1];
				param[0] = "BusinessKey";
				String msg = Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified");
				msg = MessageFormat.format(msg, param);
				throw new UDDIException(10210, msg);
			}
			// Process the service key
			if (!serviceKey.equals("")) {
				// Each service key is checked against the backend only once, even if it occurs
				// several times in the request.
				if (!serviceKeysEncountered.contains(serviceKey)) {
					// New service Key
					// First perform basic validation
					if (!serviceHandle.isValidServiceKey(serviceKey)) {
						logTrace();
						Object param[] = new Object[1];
						param[0] = serviceKey;
						String msg = Messages.getString("UDDI_MSG_Invalid_Service_Key___");
						msg = MessageFormat.format(msg, param);
						throw new UDDIException(10210, msg );
					}
					if (!serviceHandle.isOwnerOfService(serviceKey)) {
						logTrace();
						Object param[] = new Object[1];
						param[0] = serviceKey;
						String msg = Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Service___");
						msg = MessageFormat.format(msg, param);
						throw new UDDIException(10140, msg);
					}
					serviceKeysEncountered.add(serviceKey);
				}
			}
			// Validate each parent business key once per request
			if (!businessKeysEncountered.contains(businessKey)) {
				// First perform basic validation
				if (!serviceHandle.isValidBusinessKey(businessKey)) {
					logTrace();
					Object param[] = new Object[1];
					param[0] = businessKey;
					String msg = Messages.getString("UDDI_MSG_Invalid_Business_Key___");
					msg = MessageFormat.format(msg, param);
					throw new UDDIException(10210, msg);
				}
				// The user must own the parent business
				if (!serviceHandle.isOwnerOfEntity(businessKey)) {
					logTrace();
					String msg = Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_service_referred");
					throw new UDDIException(10140, msg);
				}
				businessKeysEncountered.add(businessKey);
			}
			// Validate the categoryBag and the binding templates
			if (service.getCategoryBag() != null) {
				validateCategoryBag(service.getCategoryBag());
			}
			if (service.getBindingTemplates() != null) {
				List bindingList = service.getBindingTemplates().getbindingTemplateList();
				// A limit of 0 means unlimited. The check counts only the templates sent in this
				// request for one service.
				if (maxBindings != 0 && bindingList.size() > maxBindings) {
					logTrace();
					Object param[] = new Object[1];
					param[0] = new Integer(maxBindings);
					String msg = Messages.getString("UDDI_MSG_Permitted_number_of_Binding_Templates___");
					msg = MessageFormat.format(msg, param);
					throw new UDDIException(10160, msg);
				}
				Iterator bindingIt = bindingList.iterator();
				while (bindingIt.hasNext()) {
					BindingTemplate binding = (BindingTemplate) bindingIt.next();
					// The key of the enclosing service is passed on, so a template that names a
					// different parent service is rejected. A new service passes an empty key
					// here.
					validateBindingTemplate(binding, serviceKey);
				}
			}
		}
	}

	private void validateBindingTemplate(BindingTemplate binding, String serviceKey) throws UDDIException {
		String bindingKey = binding.getBindingKey();
		String parentServiceKey = binding.getServiceKey();
		// A null or empty parent key on the template is accepted and gets filled in later during
		// processing.
		if (parentServiceKey != null && !parentServiceKey.equals("") && !parentServiceKey.equals(serviceKey)) {
			logTrace();
			Object param[] = new Object[1];
			param[0] = parentServiceKey;
			String msg = Messages.getString("UDDI_MSG_Invalid_Service_Key___");
			msg = MessageFormat.format(msg, param);
			throw new UDDIException(10210, msg);
		}
		// Verify binding Template's ownership, necessary only for updates
		if (!bindingKey.equals("")) {
			// Each binding key is checked only once per request
			if (!bindingKeysEncountered.contains(bindingKey)) {
				// First perform basic validation
				if (!bindingHandle.isValidBindingKey(bindingKey)) {
					logTrace();
					Object param[] = new Object[1];
					param[0] = bindingKey;
					String msg = Messages.getString("UDDI_MSG_Invalid_Binding_Key___");
					msg = MessageFormat.format(msg, param);
					throw new UDDIException(10210, msg);
				}
				if (!bindingHandle.isOwnerOfBinding(bindingKey)) {
					logTrace();
					Object param[] = new Object[1];
					param[0] = bindingKey;
					String msg = Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Binding_Template___");
					msg = MessageFormat.format(msg, param);
					throw new UDDIException(10140, msg);
				}
				bindingKeysEncountered.add(bindingKey);
			}
		}
		HostingRedirector redirector = binding.getHostingRedirector();
		if (redirector != null) {
			String redirectTo = redirector.getBindingKey();
			// The redirector must refer to a binding template that is not itself a hosting redirector
			if (redirectTo == null
					|| redirectTo.equals("")
					|| bindingHandle.isBindingHostingRedirector(redirectTo)) {
				logTrace();
				Object param[] = new Object[1];
				param[0] = redirector.getBindingKey();
				String msg = Messages.getString("UDDI_MSG_HostingRedirector_does_not_refer_to_a_Binding_Template_with_an_Access_Point");
				msg = MessageFormat.format(msg, param);
				throw new UDDIException(10210, msg);
			} else if (redirectTo.equalsIgnoreCase(bindingKey)) {
				// check whether the binding template hosting redirector refers to the same binding template
				logTrace();
				Object param[] = new Object[1];
				param[0] = redirector.getBindingKey();
				String msg = Messages.getString("UDDI_MSG_HostingRedirector_in_a_Binding_Template_cannot_refer_to_itself");
				msg = MessageFormat.format(msg, param);
				throw new UDDIException(10210, msg);
			}
		}
		TModelInstanceDetails instanceInfo = binding.getTModelInstanceDetails();
		int instanceCount = instanceInfo.size();
		if (instanceCount != 0) {
			// Ensure that the tModelKey is a valid tModelKey
			List instanceList = instanceInfo.getTModelInstanceInfoList();
			String tModelKey;
			for (int i = 0; i < instanceCount; i++) {
				TModelInstanceInfo tInfo = (TModelInstanceInfo) instanceList.get(i);
				tModelKey = tInfo.getTModelKey();
				// A null tModel key is let through. Only keys that are present are checked against
				// the backend.
				if (tModelKey != null && !bindingHandle.isValidTModelKey(tModelKey)) {
					logTrace();
					Object param[] = new Object[1];
					param[0] = tModelKey;
					String msg = Messages.getString("UDDI_MSG_Invalid_tModel_Key___");
					msg = MessageFormat.format(msg, param);
					throw new UDDIException(10210, msg);
				}
			}
		}
	}

	private void processBusinessService(BusinessService uddiService) throws UDDIException {
		String serviceKey = uddiService.getServiceKey();
		String businessKey = uddiService.getBusinessKey();
		BackendCommand command;
		BindingTemplates bindingTemplates;
		List bindingList;
		// If it is a new service, register the command to create it and
		// give its binding templates the newly generated service key
		if (serviceKey.equals("")) {
			// Enforce the permitted number of services per business
			if (maxServices != 0 
					&& serviceHandle.getCountOfServices(businessKey) >= maxServices) {
				logTrace();
				Object param[] = new Object[1];
				param[0] = new Integer(maxServices);
				String msg = Messages.getString("UDDI_MSG_Permitted_number_of_Business_Services___");
				msg = MessageFormat.format(msg, param);
				throw new UDDIException(10160, msg);
			}
			// Generate a new servicekey for this service
			String newServiceKey = UUIDGenerator.createUUID();
			try {
				uddiService.setServiceKey(newServiceKey);
			} catch (MalformedUUIDException e) {
			}
			// create service
			command = new BackendCommand(BackendCommand.OP_CREATE_SERVICE, new Object[]{uddiService});
			// The service create command is queued before its bindings, so the service exists by
			// the time its bindings are created.
			commandSequence.add(command);
			bindingTemplates = uddiService.getBindingTemplates();
			if (bindingTemplates != null) {
				bindingList = bindingTemplates.getbindingTemplateList();
				int numberOfBindings = bindingList.size();
				BindingTemplate bindingTemplate;
				String serviceKeyVal;
				for (int i = 0; i < numberOfBindings; i++) {
					bindingTemplate = (BindingTemplate) bindingList.get(i);
					serviceKeyVal = bindingTemplate.getServiceKey();
					// New bindings take the freshly generated service key when they carry none, so
					// that their create commands point at the service created just before them.
					if (serviceKeyVal == null || serviceKeyVal.equals("")) {
						// Replace the servicekey for the binding template
						// with this new Servicekey
						bindingTemplate.setServiceKey(newServiceKey);
					}
					processBindingTemplate(bindingTemplate, newServiceKey, false);
				}
			}
		} else {
			// We come here only if the servicekey is that of a known service
			// Find out whether the service stays under the said business
			String parentBusinessKey = serviceHandle.getParentBusinessKeyForService(serviceKey);
			if (parentBusinessKey.equals(businessKey)) {
				// We proceed to make changes to existing SERVICE
				// add the modify service command
				command = new BackendCommand(BackendCommand.OP_MODIFY_SERVICE, new Object[]{uddiService});
				commandSequence.add(command);
				// The list starts as every binding key the service already has in the backend.
				// Each key the client sends again is removed below, and whatever remains is
				// deleted.
				bindingKeysToBeDeleted = serviceHandle.getBindingKeysForService(serviceKey);
				// If this leads to some updates of binding keys or
				// registration of new binding keys, they will be under this
				// same service key
				bindingTemplates = uddiService.getBindingTemplates();
				if (bindingTemplates != null && bindingTemplates.size() != 0) {
					bindingList = bindingTemplates.getbindingTemplateList();
					int numberOfBindings = bindingList.size();
					BindingTemplate bindingTemplate;
					String serviceKeyVal;
					for (int i = 0; i < numberOfBindings; i++) {
						bindingTemplate = (BindingTemplate) bindingList.get(i);
						// A binding template without a service key gets
						// the current service key as its parent service key
						serviceKeyVal = bindingTemplate.getServiceKey();
						// Only a null key is filled in here. An empty string is kept, unlike in
						// the create branch above, which replaces both.
						if (serviceKeyVal == null) {
							try {
								bindingTemplate.setServiceKey(serviceKey);
							} catch (MalformedUUIDException e) {
							}
						}
						processBindingTemplate(bindingTemplate, serviceKey, false);
						// Remove the binding template from the list of 'to be deleted binding templates'
						// which are otherwise deleted at the end
						bindingKeysToBeDeleted.remove(bindingTemplate.getBindingKey());
					}
				}
				// Finally, all the binding templates of the service in the back end
				// which does not match the binding keys sent by the client will need
				// to be deleted
				if (bindingKeysToBeDeleted.size() != 0) {
					Iterator bindingIt = bindingKeysToBeDeleted.iterator();
					while (bindingIt.hasNext()) {
						Object bindingKeyToDelete = bindingIt.next();
						BackendCommand deleteCommand = new BackendCommand(BackendCommand.OP_DELETE_BINDING, new Object[]{bindingKeyToDelete});
						commandSequence.add(deleteCommand);
					}
				}
			} else {
				// The service currently belongs to another business, so register
				// a move command. The target business must still have room for
				// another service.
				if (maxServices != 0 && serviceHandle.getCountOfServices(businessKey) >= maxServices) {
					logTrace();
					Object param[] = new Object[1];
					param[0] = new Integer(maxServices);
					String msg = Messages.getString("UDDI_MSG_Permitted_number_of_Business_Services___");
					msg = MessageFormat.format(msg, param);
					throw new UDDIException(10160, msg);
				}
				// The second parameter is the business the service belongs to now, so the backend
				// knows where it is moved from.
				command = new BackendCommand(BackendCommand.OP_MOVE_SERVICE, new Object[]{uddiService, parentBusinessKey});
				commandSequence.add(command);
				bindingTemplates = uddiService.getBindingTemplates();
				if (bindingTemplates != null && bindingTemplates.size() != 0) {
					bindingList = bindingTemplates.getbindingTemplateList();
					int numberOfBindings = bindingList.size();
					BindingTemplate bindingTemplate;
					String serviceKeyVal;
					for (int i = 0; i < numberOfBindings; i++) {
						bindingTemplate = (BindingTemplate) bindingList.get(i);
						serviceKeyVal = bindingTemplate.getServiceKey();
						// Binding templates with an empty service key are left as they are,
						// all others get the current service key as their parent service key
						if (serviceKeyVal != null && serviceKeyVal.equals("")) {
							// do nothing					
						} else {
							try {
								bindingTemplate.setServiceKey(serviceKey);
							} catch (MalformedUUIDException e) {
							}
						}
						processBindingTemplate(bindingTemplate, serviceKey, true);
					}
				}
			}
		}
	}

	private void processBindingTemplate(
		BindingTemplate uddiBinding,
		String parentServiceKey,
		boolean parentChanged) throws UDDIException {
		String bindingKey = uddiBinding.getBindingKey();
		BackendCommand command;
		// A template without a service key takes its parent's
		if (uddiBinding.getServiceKey() == null || uddiBinding.getServiceKey().equals("")) {
			try {
				uddiBinding.setServiceKey(parentServiceKey);
			} catch (MalformedUUIDException e) {
			};
		}
		// It is a new binding template, so generate command to add the binding template
		if (bindingKey.equals("")) {
			// A new binding gets a freshly generated key before its create command is queued, so
			// the response shows that key.
			String newBindingKey = UUIDGenerator.createUUID();
			try {
				uddiBinding.setBindingKey(newBindingKey);
			} catch (MalformedUUIDException e) {
			}
			command = new BackendCommand(BackendCommand.OP_CREATE_BINDING, new Object[]{uddiBinding});
			commandSequence.add(command);

		} else {
			// If it is an existing binding template, then
			// check whether the parent has changed
			// If the parent has changed, then move it away from the
			// current parent
			String currentParentService
				= bindingHandle.getParentServiceKeyForBinding(bindingKey);
			// The parent service key is the same as before, so there is no move. A template whose
			// parent service is itself being moved is created anew rather than modified.
			if (currentParentService.equals(parentServiceKey)) {
				// If the parent service is being moved, register a create
				// command, otherwise a modify command
				if (parentChanged) {
					command = new BackendCommand(BackendCommand.OP_CREATE_BINDING, new Object[]{uddiBinding});
				} else {
					command = new BackendCommand(BackendCommand.OP_MODIFY_BINDING, new Object[]{uddiBinding});
				}
				commandSequence.add(command);
			} else {
				// The binding belongs to another service than the one given, so a move command is
				// registered with the current parent as the source.
				command = new BackendCommand(BackendCommand.OP_MOVE_BINDING, new Object[]{uddiBinding, currentParentService});
				commandSequence.add(command);
			}

		}
	}

	private void logTrace() throws UDDIException {
		if (logger.isLoggable(Level.FINE)) {
			String expression = "The request that caused the fault is as follows";
			expression += arguments.getStringRepresentation();
			logger.fine(expression);
		}
	}

	/** The validations for the input data are done first.
	 * Since a save command is equivalent to a
	 * delete of all the existing entities and insert of the new entities
	 * given under the businesskey. The keys of the existing records are
	 * retrieved  and the commands to delete them is registered with
	 * the backend. The records received are then processed and the required
	 * command-sequence is registered.
	 * */
	public void execute() throws UDDIException {
		validateRequest(); //Verifies the input
		
		// After the verification, the actual processing starts here
		serviceDetail = new ServiceDetail();
		commandSequence = new LinkedList();
		boolean useTransactions = config.isTransactionSupported();
		BackendTransaction tx = null;
		// With transactions, both handles share the connection of the transaction so that all
		// changes can be aborted or committed together.
		if (useTransactions) {
			tx = new BackendTransaction(connection);
			Connection con = tx.beginTransaction();
			bindingHandle.setTransactionConnection(con);
			serviceHandle.setTransactionConnection(con);
		}
		try {
			int noOfServices = businessServicesList.size();
			for (int i = 0; i < noOfServices; i++) {
				BusinessService uddiService = (BusinessService) businessServicesList.get(i);
				processBusinessService(uddiService);
				// Commands run after each service, not once at the end. A later service therefore
				// sees the changes of the earlier ones, for example in the per-business service
				// count.
				executeCommandSequence();
				// The service is added to the response after its commands ran, so it carries the
				// keys generated for it.
				serviceDetail.add(uddiService);
			}
		} catch (UDDIException e) {
			if (useTransactions) {
				tx.abortTransaction();
				if (logger.isLoggable(Level.FINE)) {
					String msg = "The transaction was aborted";
					logger.fine(msg);
				}
			} else {
				String msg = e.getErrorMessage();
				msg += Messages.getString("UDDI_MSG_Server_may_have_been_partially_updated");
				e.setErrorMessage(msg);
			}
			logTrace();
			throw e;
		}
		// The commit only happens once every service has been processed without error.
		if (useTransactions) {
			tx.commitTransaction();
			if (logger.isLoggable(Level.FINE)) {
				String msg = "The transaction was committed";
				logger.fine(msg);
			}
		}
		String operator = config.getOperatorsName();
		serviceDetail.setOperator(operator);
		returns = serviceDetail;
		if (logger.isLoggable(Level.FINE)) {
			String msg = "The complete response sent to the client is as follows";
			msg += returns.toString();
			logger.fine(msg);
		}

	}

	private void validateCategoryBag(CategoryBag categoryBag) throws UDDIException {
		if (categoryBag != null) {
			// A bag that is present but has no references is rejected. A missing bag is simply
			// skipped by the caller.
			if (categoryBag.count() == 0) {
				if (logger.isLoggable(Level.INFO)) {
					logger.info(expression);
				}
				String msg = Messages.getString("UDDI_MSG_categoryBag_cannot_be_empty");
				throw new UDDIException(10030, msg);
			}
			// If any identifier is specified, it should be valid
			List keyedReferences = categoryBag.getKeyedReferencesList();
			Iterator keys = keyedReferences.iterator();
			while (keys.hasNext()) {
				KeyedReference keyRef = (KeyedReference) keys.next();
				String tModelKey = keyRef.getTModelKey();
				// A reference without a tModel key is treated as a general keyword and is given
				// that tModel key for later use, which requires a key name.
				if (tModelKey == null || tModelKey.equals("")) {
					String keyName = keyRef.getKeyName();
					if (keyName == null || keyName.equals("")) {
						if (logger.isLoggable(Level.INFO)) {
							logger.info(expression);
						}
						String msg = Messages.getString("UDDI_MSG_keyName_cannot_be_empty_for_uddi-org_general_keyword");
						throw new UDDIException(10030, msg);
					}
					// Set the Tmodel key for future use
					keyRef.setTModelKey(UDDI_ORG_GENERAL_KEYWORDS_TMODEL);
				} else if (tModelKey.equalsIgnoreCase(UDDI_ORG_GENERAL_KEYWORDS_TMODEL)) {
					String keyName = keyRef.getKeyName();
					if (keyName == null || keyName.equals("")) {
						if (logger.isLoggable(Level.INFO)) {
							logger.info(expression);
						}
						String msg = Messages.getString("UDDI_MSG_keyName_cannot_be_empty_for_uddi-org_general_keyword");
						throw new UDDIException(10030, msg);
					}
				} else if (!serviceHandle.isValidTModelKey(tModelKey)) {
					logTrace();
					Object param[] = new Object[1];
					param[0] = tModelKey;
					String msg = Messages.getString("UDDI_MSG_Invalid_tModel_Key___");
					msg = MessageFormat.format(msg, param);
					throw new UDDIException(10210, msg);
				}
				// Every reference, whatever its tModel, must have a non-empty key value.
				String keyVal = keyRef.getKeyValue();
				if (keyVal == null || keyVal.equals("")) {
					if (logger.isLoggable(Level.INFO)) {
						logger.info(expression);
					}
					String msg = Messages.getString("UDDI_MSG_keyValue_cannot_be_empty");
					throw new UDDIException(10030, msg);
				}
			}
		}
	}

}
