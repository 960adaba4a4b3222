package com.novell.uddi.server;

import com.novell.ecb.Connection;
import com.novell.uddi.backend.BackendSaveBindingUddi;
import com.novell.uddi.backend.BackendSaveBusinessUddi;
import com.novell.uddi.backend.BackendSaveServiceUddi;
import com.novell.uddi.backend.BackendTransaction;
import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.data.UddiInputElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.IdentifierBag;
import org.uddi4j.datatype.KeyedReference;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.HostingRedirector;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.business.Address;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.business.BusinessServices;
import org.uddi4j.datatype.business.Contact;
import org.uddi4j.datatype.business.Contacts;
import org.uddi4j.datatype.service.BindingTemplates;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.request.SaveBusiness;
import org.uddi4j.response.BusinessDetail;

/**
 * This is the actual implementation class for the save_business UDDI api 
 * call. It processes the different API SaveBusiness so as to create,
 * update or delete a business entity together with its true children i.e.
 * business service, binding templates. 
 */


final class SaveBusinessUddi extends UddiCommand {
  private SaveBusiness request ;
  private List businessEntitiesList ;
  private BusinessDetail businessDetail;
  private int countEntitiesOwned ;
  private BackendSaveBusinessUddi businessHandle;
  private BackendSaveBindingUddi bindingHandle;
  private BackendSaveServiceUddi serviceHandle;
  private List serviceKeysToBeDeleted;
  private List projKeysToBeDeleted;
  private	List serviceKeysMoved;
  private List serviceKeysProjected;
  private	List bindingKeysToBeDeleted;
  private List commandSequence;
  private int maxBindings;
  private HashSet serviceKeysEncountered;
  private HashSet bindingKeysEncountered;
  private static final String UDDI_ORG_GENERAL_KEYWORDS_TMODEL="uuid:A035A07C-F362-44DD-8F95-E2B134BF43B4";
  private static Constructor conBackendProviderBusiness; 
  private static Constructor conBackendProviderService;
  private static Constructor conBackendProviderBinding;
  static Class connectionClass;
  static Class objectClass;

  static {
    logger = Logger.getLogger("com.novell.uddi.server.SaveBusinessUddi");
    
    // Resolve the constructors of the configured backend providers.
    try {
	    // The business provider needs a (Connection) constructor; the service and binding
	    // providers need (Connection, int, Object). The Class objects are loaded once and cached
	    // in static fields.
	    conBackendProviderBusiness = Class.forName(
		    UddiConfig.getClassMapping(
		    "BackendSaveBusinessUddi"))
		    .getDeclaredConstructor(new 
		    Class[]{connectionClass == null? 
		    connectionClass = loadClass("com.novell.ecb.Connection") : 
		    connectionClass});

	    conBackendProviderService = Class.forName(
		    UddiConfig.getClassMapping(
		    "BackendSaveServiceUddi"))
		    .getDeclaredConstructor(new 
		    Class[]{connectionClass == null? 
		    connectionClass = loadClass("com.novell.ecb.Connection") : 
		    connectionClass, int.class, 
		    objectClass == null ? 
		    objectClass = loadClass("java.lang.Object") : objectClass});

	    conBackendProviderBinding = Class.forName(
		    UddiConfig.getClassMapping(
		    "BackendSaveBindingUddi"))
		    .getDeclaredConstructor(new 
		    Class[]{connectionClass == null? 
		            connectionClass = loadClass("com.novell.ecb.Connection") : 
		            connectionClass, int.class,
		        objectClass == null ?     
		            objectClass = loadClass("java.lang.Object") : objectClass});
    } catch (NoSuchMethodException e) {
	    if (logger.isLoggable(Level.SEVERE)) {
		logger.severe(Messages.getString(
			"UDDI_MSG_Unexpected_Class_file_encountered"));
	    }
	    if (logger.isLoggable(Level.INFO)) {
		logger.info(e.getMessage());
	    }
	    // A failure here is not thrown; the flag makes every later constructor call fail with
	    // error 10500 instead.
	    staticInitializationFailed = true;
    } catch (ClassNotFoundException e) {
	    if (logger.isLoggable(Level.SEVERE)) {
		logger.severe(Messages.getString(
			"UDDI_MSG_Unexpected_Class_file_encountered"));
	    }
	    if (logger.isLoggable(Level.INFO)) {
		logger.info(e.getMessage());
	    }
	    staticInitializationFailed = true;
    }
  }

  /**
   * SaveBusiness constructor. Fails if the backend providers could not
   * be resolved during static initialization.
   */
  public SaveBusinessUddi() throws UDDIException {
    super();
      // Refuses to build a command whose backend providers could not be resolved, so execute()
      // never meets a null constructor.
      if (staticInitializationFailed) {
        throw new UDDIException(
	  10500,
	  Messages.getString("UDDI_MSG_Internal_Server_Error") 
          );
      }
  }
  
  /**
   * Sets the UddiInputElement into the SaveBusiness instance,
   * with its data parsed into a org.uddi4j.request.SaveBusiness
   * instance.
   * @param the arguments specified depending on the API 
   * @throws UDDIException if an error occurs
   */
  public void setUddiArguments(UddiInputElement arguments) 
    throws UDDIException
  {
    this.arguments = arguments;
    try {
      request = new SaveBusiness(arguments);
      // Language is checked for every entity while parsing, so an entity with an unacceptable
      // language fails before any validation or backend work.
      Iterator it = (request.getBusinessEntityList()).iterator();
      while (it.hasNext()) {
        BusinessEntity be = (BusinessEntity)it.next();
        // Validate the language of each entity against the
        // configured default language.
        be.validateLanguage(config.getDefaultLanguage());
      }
    } catch (UDDIException e) {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine("The request that caused the fault is as " +
                    "follows" + arguments.getStringRepresentation());
      }
      throw e;
    }
    businessEntitiesList = request.getBusinessEntityList();
  }
 
  /**
   * The implementation that invokes all the backend calls 
   * to create/update and delete the different 
   * entities that may have to be updated or timestamped.
   */
  private void executeCommandSequence() throws UDDIException {
    Iterator iter = commandSequence.iterator();
    while (iter.hasNext()) {
      BackendCommand command = (BackendCommand)iter.next();
      switch (command.primitive) {
        case BackendCommand.OP_CREATE_ENTITY:
          businessHandle.createBusinessEntity(
          	(BusinessEntity)command.parameters[0]);
          break;
        case BackendCommand.OP_CREATE_SERVICE:
          serviceHandle.createBusinessService(
          	(BusinessService)command.parameters[0]);
          break;
        case BackendCommand.OP_CREATE_BINDING:
          bindingHandle.createBindingTemplate(
          	(BindingTemplate)command.parameters[0]);
          break;
        case BackendCommand.OP_MODIFY_ENTITY:
          businessHandle.modifyBusinessEntity(
          	(BusinessEntity)command.parameters[0]);
	    break;
        case BackendCommand.OP_MODIFY_SERVICE:
          serviceHandle.modifyBusinessService(
          	(BusinessService)command.parameters[0]);
    	    break;
        case BackendCommand.OP_MODIFY_BINDING:
          bindingHandle.modifyBindingTemplate(
          	(BindingTemplate)command.parameters[0]);
    	    break;
      	case BackendCommand.OP_DELETE_SERVICE:
          serviceHandle.deleteBusinessService(
          	(String)command.parameters[0],
          	(String)command.parameters[1]);
    	    break;
	case BackendCommand.OP_DELETE_BINDING:
          bindingHandle.deleteBindingTemplate(
          	(String)command.parameters[0]);
    	    break;
	case BackendCommand.OP_MOVE_SERVICE:
          serviceHandle.moveBusinessService(
          	(BusinessService)command.parameters[0],
          (String)command.parameters[1]);
	  break;
	case BackendCommand.OP_MOVE_BINDING:
          bindingHandle.moveBindingTemplate(
          	(BindingTemplate)command.parameters[0],
           (String)command.parameters[1]);
	  break;
	case BackendCommand.OP_ADD_PROJECTION:
          serviceHandle.createServiceProjection(
          	(BusinessService)command.parameters[0],
          (String)command.parameters[1]);
	  break;
	case BackendCommand.OP_DELETE_PROJECTION:
          serviceHandle.deleteServiceProjection(
          (String)command.parameters[0],
          (String)command.parameters[1]);
	  break;
	case BackendCommand.OP_MODIFY_PROJECTION:
          serviceHandle.updateServiceProjection(
          	(BusinessService)command.parameters[0],
          (String)command.parameters[1]);
	  break;
      }
    }
  	
    // The per-entity key lists are emptied after each run so that keys collected for one business
    // entity are never acted on again for the next entity in the same request.
    if (serviceKeysToBeDeleted != null) {
      serviceKeysToBeDeleted.clear();
    }
  	
    if (projKeysToBeDeleted != null) {
      projKeysToBeDeleted.clear();
    }
  	
    if (bindingKeysToBeDeleted != null) {
      bindingKeysToBeDeleted.clear();
    }
  		
    serviceKeysProjected.clear();
    serviceKeysMoved.clear();
    // Clearing the queue is required because execute() calls this method once per entity; leftover
    // commands would otherwise be replayed.
    commandSequence.clear();
  }
  	
  /**
   * Validates the request and its parameters. During the validation
   * process the, an attempt is made not to defer any problems later than neccessary.
   * If any of the value for a mandatory param is not in it's
   * allowed range an exception is thrown.
   * @throws UDDIException whenever any of the values are not in 
   * allowed range.
   */
  private void validateRequest() throws UDDIException {
    if ( !request.generic.equals("2.0") ) {
      logTrace();
      throw new UDDIException(
      10040, Messages.getString(
      "UDDI_MSG_Unsupported_Version_Only_2.0_Requests_accepted")); 
    }
    if (!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE) ) {
      logTrace();
      throw new UDDIException(
      10040, Messages.getString(
      "UDDI_MSG_Unrecognized_Namespace"));
    }
  	
    // At least one businessentity must be specified
    if (businessEntitiesList == null || businessEntitiesList.size() == 0) {
      logTrace();
      throw new UDDIException(
      10030, Messages.getString(
      "UDDI_MSG_No_data_available_to_save")); 
    }
  	
    // Load the corresponding backend handle. This operation
    // must precede any attempt to make ANY backend operations.
    try {
      businessHandle = (BackendSaveBusinessUddi)conBackendProviderBusiness
        .newInstance(new Object[] {connection});
      serviceHandle = (BackendSaveServiceUddi)
      conBackendProviderService.newInstance(new Object[] {
      connection, new Integer(BackendSaveServiceUddi.SAVE_BUSINESS), 
      businessHandle.getBackendHandle()});
      bindingHandle = (BackendSaveBindingUddi)
      conBackendProviderBinding.newInstance(new Object[] {connection,
      new Integer(BackendSaveBindingUddi.SAVE_BUSINESS),
      businessHandle.getBackendHandle()});
    } catch (InstantiationException e) {
      if (logger.isLoggable(Level.SEVERE)) {
        logger.severe(Messages.getString(
        "UDDI_MSG_Unexpected_Class_file_encountered"));
      }
      if (logger.isLoggable(Level.INFO)) {
        logger.info(e.getMessage());
      }
      throw new UDDIException(
      10500, Messages.getString(
      "UDDI_MSG_Internal_Server_Error"));
    } catch (IllegalAccessException e) {
      if (logger.isLoggable(Level.SEVERE)) {
        logger.severe(Messages.getString(
          "UDDI_MSG_Unexpected_Class_file_encountered"));
      }
      if (logger.isLoggable(Level.INFO)) {
	    logger.info(e.getMessage());
      }
      throw new UDDIException(
        10500, Messages.getString(
        "UDDI_MSG_Internal_Server_Error"));
    } catch (InvocationTargetException e) {
	  if (logger.isLoggable(Level.SEVERE)) {
		logger.severe(Messages.getString(
		"UDDI_MSG_Unexpected_Class_file_encountered"));
      }
      if (logger.isLoggable(Level.INFO)) {
        logger.info(e.getMessage());
      }
      throw new UDDIException(
        10500, Messages.getString(
        "UDDI_MSG_Internal_Server_Error"));
    }
    	
    // Is the Authority to publish a BusinessEntity available to
    // the user.
    if (businessHandle.isAuthorizedToPublishBusiness() == false) {
      logTrace();
      throw new UDDIException(
        10140, Messages.getString(
        "UDDI_MSG_Not_Authorized_to_Publish_Business_Entity"));
    }
    	
    // Retrieves the config parameters depending on the specific type
    // of backend provider.
    int countEntitiesOwned = businessHandle.getCountOfEntities();
    int maxBusinessEntities = config.getMaxBusinessEntities();
    int maxBusinessServices = config.getMaxBusinessServices();
    maxBindings = config.getMaxBindingTemplates();
  	
    HashSet commonServiceSet =new HashSet();
    serviceKeysEncountered =new HashSet();
    bindingKeysEncountered =new HashSet();  		
  	
    // Iterate through the List of BusinessEntities and 
    // validate their keys, the category and identifier bags.
    // This is the first level of shallow validation and the
    // subsequent level of validation would be done when
    // executing the command sequence generated.
  	
    // Every BusinessEntity with an empty businessKey is counted
    // as a new entity against the configured maximum.
    int count = countEntitiesOwned;
  
    for (int i = 0; i < businessEntitiesList.size(); i++) {
      BusinessEntity be = (BusinessEntity)businessEntitiesList.get(i);
      String beKey = be.getBusinessKey();
      // A keyed entity must exist and be owned by the caller before anything is saved; a keyless
      // entity counts toward the limit instead.
      if (!beKey.equals("")) {
        if (businessHandle.isValidBusinessKey(beKey) == false) {
          logTrace();
          throw new UDDIException(10210,MessageFormat.format
            (Messages.getString("UDDI_MSG_Invalid_Business_Key___"), beKey)); 
        }
      	
        // For each businessKey must be an Owner This verification is done
        // at this stage to prevent the possibility of a SaveBUsiness
        // being done if any of the businessKeys are invalid.
        if (businessHandle.isOwnerOfEntity(beKey) == false) {
          logTrace();
          throw new UDDIException(10140,MessageFormat.format
                (Messages.getString(
          "UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Entity___"), beKey)); 
        }
      } else { 
        count++;
      	
        // If this call would have caused the total number of business
        // entities to exceed the maximum allowed as specified in the config
        // then throw a UDDIException.
        if (maxBusinessEntities != 0 && count > maxBusinessEntities) {
          logTrace();
          throw new UDDIException(10160,MessageFormat.format
              (Messages.getString(
          "UDDI_MSG_Permitted_number_of_Business_Entities___"),new Integer(maxBusinessEntities))); 
        }
      }
      // Validate elements for CategoryBag and IdentifierBag.
      CategoryBag cb = be.getCategoryBag();
      if (cb != null) {
        validateCategoryBag(cb);
      }
      IdentifierBag ib = be.getIdentifierBag();
      if (ib != null) {
        validateIdentifierBag(ib);
      }
      
      // Validate Contacts.
      Contacts contacts = be.getContacts();
      if (contacts != null && contacts.size() != 0) {
        List contactList = contacts.getContactList();
        int contactSize = contacts.size();
        for (int k=0;k<contactSize;k++) {
          Contact contact = (Contact)contactList.get(k);
          List addressList = contact.getAddressList();
          if (addressList != null && addressList.size()!=0) {
            int addressSize = addressList.size();
            for (int l=0;l<addressSize;l++) {	 
              Address address = (Address)addressList.get(l);
              String tModelKey = address.getTModelKey();
              if (tModelKey != null && 
              !businessHandle.isValidTModelKey(tModelKey)) {
                logTrace();
                throw new UDDIException(10210,MessageFormat.format
                    (Messages.getString("UDDI_MSG_Invalid_tModel_Key___"), tModelKey)); 
              }
            }
          }
        }
      } 
  			
      BusinessServices bss = be.getBusinessServices();
      if (bss != null) {
        List serviceVector = bss.getBusinessServiceList();
        // Verify that the number of services per business entity
        // does not exceed that specified in the server properties.
        if (maxBusinessServices != 0 && serviceVector.size() > maxBusinessServices) {
          logTrace();
          throw new UDDIException(10160,MessageFormat.format
          (Messages.getString("UDDI_MSG_Permitted_number_of_Business_Services___"),
          	new Integer(maxBusinessServices))); 
        }
        Iterator iter = serviceVector.iterator();
        while (iter.hasNext()) {
          BusinessService service = (BusinessService)iter.next();
          validateBusinessService(service, beKey);
        }
      }
  	}
  }
  
  /**
   * Logs the actual request that caused an error.
   */
  private void logTrace() throws UDDIException { 
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("The request that caused the fault is as " +
      "follows" + arguments.getStringRepresentation());
    }
  }
  
  /**
   * Implements the save_business UDDI API.
   * When transactions are supported, all updates are executed within
   * a single transaction context.
   * @throws UDDIException if an error occurs
   */
  public void execute() throws UDDIException {
    businessDetail = new BusinessDetail();
    String operatorsName = config.getOperatorsName();
  	
    validateRequest();
  	
    BackendTransaction transaction = null;
    commandSequence = new LinkedList();
    serviceKeysMoved = new ArrayList();
    serviceKeysProjected = new ArrayList();
  	
  	
    boolean transactionSupported = config.isTransactionSupported();
  
    // Start the transaction, set the transactionConnection in the backend provider handles
    if (transactionSupported == true) {
        Connection transactionConnection = null;
        transaction = new BackendTransaction(connection);
        transactionConnection = transaction.beginTransaction();
        businessHandle.setTransactionConnection(transactionConnection);
        serviceHandle.setTransactionConnection(transactionConnection);
  	    bindingHandle.setTransactionConnection(transactionConnection);
  	  }
  	  
      BusinessEntity entity;
    
    try {
       	
      // Each entity is fully processed and its commands executed before the next entity is
      // examined; without transactions, entities saved earlier stay saved when a later one fails.
      for (int i=0,iSize=businessEntitiesList.size(); i < iSize; i++) {
       	
        entity = (BusinessEntity)businessEntitiesList.get(i);
        processBusinessEntity(entity);
        // The operator is set after processing so the entity returned in the response carries the
        // configured operator name.
        entity.setOperator(operatorsName);
        executeCommandSequence();
        businessDetail.add(entity);
      } 
    } catch (UDDIException e) {
      
      if (transactionSupported == true) {
          transaction.abortTransaction();
          if (logger.isLoggable(Level.FINE)) {
	        logger.fine("The transaction was aborted");
          }
      } else {
        // Without a transaction, earlier entities may already be stored, so the client is told the
        // server may be partially updated.
        e.setErrorMessage(e.getErrorMessage() + Messages.getString(
          "UDDI_MSG_Server_may_have_been_partially_updated"));
      }
      logTrace();
      throw e;
    }
  	  
    // Send out the Response.
    
    if (transactionSupported == true) {
      // Commit happens only after every entity succeeded; the response is built after it.
      transaction.commitTransaction();
      if (logger.isLoggable(Level.FINE)) {
        logger.fine("The transaction was committed");
      }
    }
    businessDetail.setOperator(operatorsName);
    returns = businessDetail;
    if (logger.isLoggable(Level.FINE)) {
      String message="The complete response sent to the client is as follows";
      logger.fine(returns.toString());
    }
    
  }
  
  /**
   * This implements the actual creation/update/delete of a businessEntity
   */
  private void processBusinessEntity(BusinessEntity  entity) throws
  UDDIException {
    // An empty businessKey means a new entity: a fresh UUID is assigned and a create command
    // queued. A non-empty key queues a modify and loads the entity's stored service and projection
    // keys, which are treated as deletion candidates.
    String beKey = entity.getBusinessKey();
    List services;
  	
  	
    if (beKey.equals("")) {
      beKey = UUIDGenerator.createUUID();
      try {
        entity.setBusinessKey(beKey);
      } catch (MalformedUUIDException e) {
        // This exception will never get thrown.
      }
      BackendCommand command = new 
        BackendCommand(BackendCommand.OP_CREATE_ENTITY,
      	new Object[]{entity});
      commandSequence.add(command);
    } else {
      BackendCommand command = new 
        BackendCommand(BackendCommand.OP_MODIFY_ENTITY,
      	new Object[]{entity});
      commandSequence.add(command);
      serviceKeysToBeDeleted = businessHandle.
        getServiceKeysForEntity(beKey);
      projKeysToBeDeleted = businessHandle.
        getProjectionsForEntity(beKey);
    }  		
  	 
    BusinessServices bs = entity.getBusinessServices();
    if (bs != null && bs.size() > 0) {
      services = bs.getBusinessServiceList();
      for (int i = 0, serviceCount = services.size();
        i < serviceCount; i++) {
        BusinessService service = 
          (BusinessService)services.get(i);
        String sKey = service.getBusinessKey(); 
        // Services without a businessKey are taken to belong to the enclosing entity, including
        // one that has just received a generated key.
        if (sKey == null || sKey.equals("")) {
          service.setBusinessKey(beKey);
        }
      
        // Since services with a businessKey not equal to that
        // specified are immediately converted to projections,
        // replace the element in the list with projection entities so
        // that synchronization with the repository can occur.
  	 
        BusinessService processedService = processBusinessService(service, beKey);
        // Only services turned into projections in this call are replaced in the list; modified,
        // created and moved services keep their request objects.
        if (serviceKeysProjected.contains(processedService.getServiceKey())) {
          services.set(i, processedService);
        }
  		 
      	
        // Remove the serviceKey's with which an actual service
        // is found. The remaining services from serviceKeysToBeDeleted
        // denote the orphaned services that need to be deleted.
      	
        if (serviceKeysToBeDeleted != null) {
          serviceKeysToBeDeleted.remove(processedService.getServiceKey());
        }
			
        if (projKeysToBeDeleted != null) {
          projKeysToBeDeleted.remove(processedService.getServiceKey());
        }
      }
    } 
  	 
    // Delete commands are queued after all service commands for this entity, so a service that is
    // kept is never deleted first.
    if (serviceKeysToBeDeleted != null) {
      Iterator iter = serviceKeysToBeDeleted.iterator();
      while (iter.hasNext()) {
    	// For each ServiceKey remaining generate a command sequence
    	// that deletes the specified ServiceKey.
        BackendCommand command = new 
          BackendCommand(BackendCommand.OP_DELETE_SERVICE, 
          new Object[]{iter.next(), entity.getBusinessKey()});
        commandSequence.add(command);
      }
    }
  	
    if (projKeysToBeDeleted != null) {
      Iterator iter = projKeysToBeDeleted.iterator();
      while (iter.hasNext()) {
        BackendCommand command = new 
          BackendCommand(BackendCommand.OP_DELETE_PROJECTION, 
          new Object[]{iter.next(), entity.getBusinessKey()});
        commandSequence.add(command);
      }
    }
  }
  	
  /**
   * This internal method updates the businessService.
   */
  private BusinessService processBusinessService
    (BusinessService service, String parentBeKey) throws UDDIException {
    boolean movedService = false;
    String sKey = service.getServiceKey();
    String sBeKey = service.getBusinessKey();
    List searchVector;
  
    if (sBeKey == null || sBeKey.equals("")) {
      try {
        service.setBusinessKey(parentBeKey);
      } catch (MalformedUUIDException e) {
      }
    }
    
    // This list is a field reused across services, so it is emptied first; otherwise leftover
    // binding keys from the previous service could produce delete commands for the wrong service.
    if (bindingKeysToBeDeleted != null) {
      bindingKeysToBeDeleted.clear();
    }
    if (sKey.equals("")) {
      // Create the BusinessService. The business key of the
      // service would be the business key of the
      // enclosing business entity.
      sKey = UUIDGenerator.createUUID();
      try {
        service.setServiceKey(sKey);
      } catch (MalformedUUIDException e) {
        if (logger.isLoggable(Level.SEVERE)) {
          logger.severe(Messages.getString(
            "UDDI_MSG_Unexpected_Class_file_encountered"));
        }
        if (logger.isLoggable(Level.INFO)) {
	    logger.info(e.getMessage());
        }
        throw new UDDIException(
          10500, Messages.getString(
          "UDDI_MSG_Internal_Server_Error"));
      }
      BackendCommand command = new BackendCommand(
        BackendCommand.OP_CREATE_SERVICE,
        new Object[] {service, parentBeKey});
      commandSequence.add(command);
    } else {
      if (serviceHandle.isValidServiceKey(sKey) == false) {
        logTrace();
        throw new UDDIException(10210,MessageFormat.format
            (Messages.getString("UDDI_MSG_Invalid_Service_Key___"), 
            sKey)); 
      }
      
      // bKey is the business that currently owns the service in the repository, while sBeKey is
      // the business the request places it under.
      String bKey = serviceHandle.getParentBusinessKeyForService(sKey);
      // Stored owner matches the stated owner. If that owner is not the enclosing entity, the
      // service is a projection into the enclosing entity; otherwise it is a plain modify.
      if (bKey.equals(sBeKey)) {
        if (!sBeKey.equals(parentBeKey)) {
          // The unmoved service has been changed to a projection.
          // Does a projection move already exist, then throw an
          // internal error.
	
          if (serviceKeysMoved.contains(sKey)) {
            throw new UDDIException(10500,MessageFormat.format
              (Messages.getString("UDDI_MSG_PROJECTION_MOVE_Error"),sKey));
          }
	
          // Create a new projection if none of the same
          // key was projected in the current call. If
          // a server side projection exists, then it gets updated.	
	
          if (!serviceKeysProjected.contains(sKey)) {
            serviceKeysProjected.add(sKey);
            if (projKeysToBeDeleted != null && 
              projKeysToBeDeleted.contains(service.getServiceKey())) {
              BackendCommand command = new BackendCommand(
                BackendCommand.OP_MODIFY_PROJECTION,
                new Object[] {service, parentBeKey});
              commandSequence.add(command);
            } else {
              BackendCommand command = new BackendCommand(
                BackendCommand.OP_ADD_PROJECTION,
                new Object[] {service, parentBeKey});
              commandSequence.add(command);
            }
          }
          // A projection returns the stored service rather than the request copy, so the caller
          // can swap it into the request list and the response shows the repository data.
          return serviceHandle.getBusinessService(sKey);  
        } else {
          // The BusinessService already exists under the given BusinessKey
          BackendCommand command = new BackendCommand(
            BackendCommand.OP_MODIFY_SERVICE,
            new Object[] {service});
          commandSequence.add(command);
        }
      } else {
        // Stored owner differs from the stated owner, so this can only be a move into the
        // enclosing entity; a service naming a third business is rejected as an invalid
        // projection.
        if (!sBeKey.equals(parentBeKey)) {
          logTrace();
          throw new UDDIException(20230,MessageFormat.format
              (Messages.getString("UDDI_MSG_Invalid_Projection"),sKey, sBeKey));
        }
	
        // The service has been moved from it's old location
        // A moved call can never follow a call which has already
        // marked the service as projected.
        if (serviceKeysProjected.contains(sKey)) {
          throw new UDDIException(10500,MessageFormat.format
            (Messages.getString("UDDI_MSG_PROJECTION_MOVE_Error"),sKey));
        }
	
        serviceKeysMoved.add(sKey);
        BackendCommand command = new BackendCommand(
          BackendCommand.OP_MOVE_SERVICE,
          new Object[] {service, bKey});
        commandSequence.add(command);
        // Marking the move makes its bindings queue as creates and suppresses binding deletions
        // for this service.
        movedService = true;
      }
      // Stored binding keys are collected here and whittled down as request bindings are
      // processed; what remains is deleted below.
      bindingKeysToBeDeleted = serviceHandle.getBindingKeysForService(sKey);
    }
    
    BindingTemplates bts = service.getBindingTemplates();
    if (bts != null && bts.size() > 0) {
      searchVector = bts.getbindingTemplateList();
      int searchVectorSize2 = searchVector.size();
      for (int i = 0; i < searchVectorSize2; i++) {
        BindingTemplate bt = (BindingTemplate)searchVector.get(i);
        String bServiceKey = bt.getServiceKey();
        if (bServiceKey == null || bServiceKey.equals("")) {
          try {
            bt.setServiceKey(sKey);
          } catch (MalformedUUIDException e) {
          }
        }
      	
        // Bindings are queued after the service command, so a new or moved service exists before
        // its bindings are written.
        processBindingTemplate(bt, sKey, movedService);
        if (bindingKeysToBeDeleted != null) {
          bindingKeysToBeDeleted.remove(bt.getBindingKey());
        }
		
      }
    }
  	
  	
    // Generate delete commands for the remaining binding keys, but
    // only when the service was not moved.
  	
    if (bindingKeysToBeDeleted != null && movedService == false) {
      Iterator iter = bindingKeysToBeDeleted.iterator();
      while (iter.hasNext()) {
        BackendCommand command = new BackendCommand(BackendCommand.OP_DELETE_BINDING,
          new Object[] {iter.next()});
        commandSequence.add(command);
      }
    }
    	
    return service; 
  }
  	
  /**
   * Internal method that implements the update together with the 
   * command sequence generation.
   */
     
  private void processBindingTemplate (BindingTemplate  bindingTemplate, 
    String parentServiceKey, boolean parentMoved) throws
      UDDIException {
    String bindingKey = bindingTemplate.getBindingKey();
    String bServiceKey = bindingTemplate.getServiceKey();
  	 	
    // If bindingTemplate has no service key, assume that it belongs
    // to a service created as part of the current call
  	 
    if (bServiceKey == null || bServiceKey.equals("")) {
      try {
        bindingTemplate.setServiceKey(parentServiceKey);
      } catch (MalformedUUIDException e) {
      }
    }
  		
    // Assign a new bindingTemplate Uuid when none was specified
    // in the passed in bindingTemplate.
    if (bindingKey.equals("")) {
      String newBindingKey = UUIDGenerator.createUUID();
      try {
        bindingTemplate.setBindingKey(newBindingKey);
      } catch (MalformedUUIDException mue) {
      }
      BackendCommand command = new BackendCommand(
        BackendCommand.OP_CREATE_BINDING,
        new Object[] {bindingTemplate});
      commandSequence.add(command);
    } else {
      try {
        String bKey = bindingHandle.getParentServiceKeyForBinding(bindingKey);
        // The binding already belongs to the service named in the request; any other stored parent
        // means the binding is being moved from service bKey.
        if (bKey.equals(bServiceKey)) {
          BackendCommand command;
          // Example: a service moved from business A to B with binding X queues OP_MOVE_SERVICE for
          // the service, then OP_CREATE_BINDING for X instead of OP_MODIFY_BINDING.
          if (parentMoved) {
            // If the current service was moved as part of the current
            // operation then it's effectively a create operation.
            command = new BackendCommand(BackendCommand.OP_CREATE_BINDING,
              new Object[] {bindingTemplate});
          } else {
            command = new BackendCommand(BackendCommand.OP_MODIFY_BINDING,
              new Object[] {bindingTemplate});
          }
          commandSequence.add(command);
        } else {
          BackendCommand command = new BackendCommand(
            BackendCommand.OP_MOVE_BINDING,
            new Object[] {bindingTemplate, bKey});
          commandSequence.add(command);
        }
      } catch (UDDIException ue) {
        ue.setErrorMessage(ue.getErrorMessage() + Messages.getString(
          "UDDI_MSG_Server_may_have_been_partially_updated"));
        logTrace();
        throw ue;
      }
    }
  }
  	
  /**
   * Empty bags are rejected; a non-empty tModelKey must be valid and every keyValue must be
   * non-empty.
   */
  private void validateIdentifierBag(IdentifierBag ib) throws 
    UDDIException {
    if (ib != null) {
      if (ib.count() == 0) {
        if (logger.isLoggable(Level.INFO)) { 
          logger.info(expression);
        }
        throw new UDDIException(10030,Messages
            .getString("UDDI_MSG_identifierBag_cannot_be_empty")); 
      }
      String keyValue, tModelKey;
      Iterator iterator = ib.getKeyedReferencesList().iterator();
      while (iterator.hasNext()) {
        KeyedReference kr = (KeyedReference)iterator.next();
        tModelKey = kr.getTModelKey();
        if (tModelKey != null && !tModelKey.equals("")) {
          if (businessHandle.isValidTModelKey(tModelKey) == 
            false) {
            logTrace();
            throw new UDDIException(10210,MessageFormat.format
                (Messages.getString("UDDI_MSG_Invalid_tModel_Key___"), tModelKey)); 
          }	
        }
        keyValue = kr.getKeyValue();
        if (keyValue == null || keyValue.equals("")) {
          if (logger.isLoggable(Level.INFO)) { 
            logger.info(expression);
          }
          throw new UDDIException(10030,Messages
              .getString("UDDI_MSG_keyValue_cannot_be_empty")); 
        }
      }
    }
  }
  		
  /**
   * Empty bags are rejected. A reference with no tModelKey must carry a keyName and is rewritten
   * in place to the general keywords tModel, so the stored request differs from the received one.
   * A reference to that tModel also needs a keyName; any other tModelKey must be valid, and every
   * keyValue must be non-empty.
   */
  private void validateCategoryBag(CategoryBag cb) throws UDDIException { 
    if (cb != null) {
      if (cb.count() == 0) {
        if (logger.isLoggable(Level.INFO)) { 
          logger.info(expression);
        }
      	
        throw new UDDIException(10030,Messages
            .getString("UDDI_MSG_categoryBag_cannot_be_empty")); 
      }
      String keyValue, tModelKey;
      Iterator iterator = cb.getKeyedReferencesList().iterator();
      while (iterator.hasNext()) {
        KeyedReference kr = (KeyedReference)iterator.next();
      	
        // A reference without a tModelKey must carry a keyName and
        // is assigned the uddi-org general keywords taxonomy. A
        // reference to the general keywords taxonomy must also
        // carry a keyName. Any other tModelKey must be valid.
      	
        tModelKey = kr.getTModelKey();
        if (tModelKey != null && !tModelKey.equals("")) {
          if (tModelKey.equalsIgnoreCase(UDDI_ORG_GENERAL_KEYWORDS_TMODEL)) {
            String keyName = kr.getKeyName();
            if (keyName == null || keyName.equals("")) {
              if (logger.isLoggable(Level.INFO)) { 
                logger.info(expression);
              }
              throw new UDDIException(10030,Messages
                .getString(
              "UDDI_MSG_keyName_cannot_be_empty_for_uddi-org_general_keyword")); 
            }
          } else {
            if (businessHandle.isValidTModelKey(tModelKey) == false) {
              logTrace();
              throw new UDDIException(10210,MessageFormat
                  .format(Messages.getString("UDDI_MSG_Invalid_tModel_Key___"), 
              	tModelKey)); 
            }
          }
        } else {
          String keyName = kr.getKeyName();
          if (keyName == null || keyName.equals("")) {
            if (logger.isLoggable(Level.INFO)) { 
              logger.info(expression);
            }
            throw new UDDIException(10030,Messages
              .getString(
          "UDDI_MSG_keyName_cannot_be_empty_for_uddi-org_general_keyword")); 
          } else {
            kr.setTModelKey(UDDI_ORG_GENERAL_KEYWORDS_TMODEL);
          }
        }
        keyValue = kr.getKeyValue();
        if (keyValue == null || keyValue.equals("")) {
          if (logger.isLoggable(Level.INFO)) { 
            logger.info(expression);
          }
          throw new UDDIException(10030,Messages
              .getString("UDDI_MSG_keyValue_cannot_be_empty")); 
        }
      }
    }
  }
  
	
  private void validateBusinessService(BusinessService service, String parentBusinessKey) 
    throws UDDIException {
  	
  	
    String serviceKey = service.getServiceKey();
    String sBeKey = service.getBusinessKey();
  	
    if (!serviceKey.equals("") && !serviceKeysEncountered.contains(serviceKey)) {
      if (serviceHandle.isValidServiceKey(serviceKey) == false) {
        logTrace();
        throw new UDDIException(10210,MessageFormat.format
          (Messages.getString("UDDI_MSG_Invalid_Service_Key___"), serviceKey)); 
      }
      // A service stated under another business is a projection and skips the ownership check
      // here; its stored owner is checked below. Otherwise the caller must own the service unless
      // it already lives under the parent entity.
      if (sBeKey !=null  && !sBeKey.equals("") && !sBeKey.equals(parentBusinessKey)) {
      } else if (!serviceHandle.getParentBusinessKeyForService(serviceKey).equals(parentBusinessKey) && serviceHandle.isOwnerOfService(serviceKey) == false) {
        logTrace();
        throw new UDDIException(10140,MessageFormat.format
            (Messages.getString(
        "UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Service___"), serviceKey)); 
      }
      serviceKeysEncountered.add(serviceKey);		
    }
    
    // Category bags and bindings are validated only for services that belong to the enclosing
    // entity; a projection's content is not validated here.
    if ((sBeKey == null || sBeKey.equals("") || sBeKey.equals(parentBusinessKey))) {  	 
   
      if (service.getCategoryBag() != null) {
        validateCategoryBag(service.getCategoryBag());
      }
  	 
      if (service.getBindingTemplates() != null) {
        List bindings = service.getBindingTemplates().getbindingTemplateList();
        if (maxBindings != 0 && bindings.size() > maxBindings) {
          logTrace();
          throw new UDDIException(
            10160,MessageFormat.format
            (Messages.getString(
          "UDDI_MSG_Permitted_number_of_Binding_Templates___"), new Integer(
          	maxBindings))); 
        }
        Iterator iter = bindings.iterator();
        while (iter.hasNext()) {
          BindingTemplate binding = (BindingTemplate)iter.next();
          validateBindingTemplate(binding, serviceKey);
        }
      }
    } else if (!serviceHandle.getParentBusinessKeyForService(serviceKey).equals(sBeKey)) {
      logTrace();
      throw new UDDIException(20230,MessageFormat.format
          (Messages.getString("UDDI_MSG_Invalid_Projection"),serviceKey, sBeKey));
    }
  }
  	
  /**
   * Rules: a non-empty serviceKey must equal the parent service key; a known binding key must be
   * valid and owned by the caller; a hostingRedirector must name a non-empty binding key that is
   * not itself a redirector and is not this binding, compared ignoring case; each non-null
   * tModelKey must be valid.
   */
  private void validateBindingTemplate(BindingTemplate bindingTemplate, String parentServiceKey) throws UDDIException {
    String tModelKey;
    int size = 0;
  	
    String bindingKey = bindingTemplate.getBindingKey();
    String serviceKey = bindingTemplate.getServiceKey();
  	
    if (serviceKey != null && !serviceKey.equals("")) {
      if (!serviceKey.equals(parentServiceKey)) {
        logTrace();
        throw new UDDIException(10210,MessageFormat.format
            (Messages.getString("UDDI_MSG_Invalid_Service_Key___"), serviceKey)); 
      }
    }
  	
    if (!bindingKey.equals("") && !bindingKeysEncountered.contains(bindingKey)) {
      if (bindingHandle.isValidBindingKey(bindingKey) == false) {
        logTrace();
        throw new UDDIException(10210,
        MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Binding_Key___"), bindingKey)); 
      }
      if (bindingHandle.isOwnerOfBinding(bindingKey) == false) {
        logTrace();
        throw new UDDIException(10140,
            MessageFormat.format(
        Messages.getString(
            "UDDI_MSG_The_user_has_insufficient_rights_over_the_Binding_Template___"), bindingKey)); 
      }
      bindingKeysEncountered.add(bindingKey);
    }
  		
    HostingRedirector hr = bindingTemplate.getHostingRedirector();
    if (hr != null) {
      String bKey = hr.getBindingKey();
      if (bKey == null || bKey.equals("") || bindingHandle.isBindingHostingRedirector(bKey)) {
        logTrace();
        throw new UDDIException(10210,
            MessageFormat.format
            (Messages.getString(
        "UDDI_MSG_HostingRedirector_does_not_refer_to_a_Binding_Template_with_an_Access_Point"),
        hr.getBindingKey()));
      }
      if (bKey.equalsIgnoreCase(bindingKey)) {
        logTrace();
        throw new UDDIException(10210,
            MessageFormat.format
            (Messages.getString(
        "UDDI_MSG_HostingRedirector_in_a_Binding_Template_cannot_refer_to_itself"),
            hr.getBindingKey())); 
      }
    }
  		
    TModelInstanceDetails tmids = bindingTemplate.getTModelInstanceDetails();
    size = tmids.size();
    if (size != 0) {
      List vectTII = tmids.getTModelInstanceInfoList();
      TModelInstanceInfo tII;
      for (int k=0;k<size;k++) {
        tII = (TModelInstanceInfo)vectTII.get(k);
        tModelKey = tII.getTModelKey();
        if (tModelKey != null && 
          !bindingHandle.isValidTModelKey(tModelKey)) {
          logTrace();
          throw new UDDIException(10210,MessageFormat.format
              (Messages.getString("UDDI_MSG_Invalid_tModel_Key___"), tModelKey)); 
        }
      }
    }
  }
 
  /**
   * Loads the named class, turning a missing class into a
   * NoClassDefFoundError.
   */
  static Class loadClass(String clazz) {
    try {
      return Class.forName(clazz);
    } catch (ClassNotFoundException e) {
      // Turning the checked exception into an Error lets this be called inside the static field
      // initializer expressions.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
