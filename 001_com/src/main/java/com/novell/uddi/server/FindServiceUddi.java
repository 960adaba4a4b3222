/*
 * Handles a find_service request. setUddiArguments parses the incoming element into a FindService
 * and caches its parts in fields. execute then either answers at once with an empty ServiceList or
 * builds a backend through a reflected constructor, runs validateRequest, and stores the backend's
 * findService result in the inherited returns field. The backend class is looked up by name
 * through UddiConfig once, when the class loads; if that lookup fails, a static flag makes every
 * later construction throw. Validation adjusts maxRows on the request and fills empty tModelKeys
 * in the category bag before the backend sees the request.
 */
package com.novell.uddi.server;

import com.novell.ecb.Connection;
import com.novell.uddi.backend.BackendFindServiceUddi;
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
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.KeyedReference;
import org.uddi4j.request.FindQualifier;
import org.uddi4j.request.FindQualifiers;
import org.uddi4j.request.FindService;
import org.uddi4j.request.TModelBag;
import org.uddi4j.response.ServiceInfos;
import org.uddi4j.response.ServiceList;

//----------------------------------------------------------------------------------------
public class FindServiceUddi extends com.novell.uddi.server.UddiCommand
//----------------------------------------------------------------------------------------
{

	// static //

	// get the logger
	static {
		// Set in the first static block so the logger exists when the next static block logs
		// lookup failures, since static initializers run in textual order.
		logger = Logger.getLogger("com.novell.uddi.server.FindServiceUddi");
	}
	
	// instance //
	
	private int configMaxSearchResults = config.getMaxSearchResults();
	/**
	 * Both limits are read from config once per instance; a value of 0 switches off the matching
	 * cap or count check in validateRequest.
	 */
	private int configMaxNames = config.getMaxNames();

	/**
	 * Created anew by each execute call that passes the empty-result shortcut; the businessKey
	 * check in validateRequest calls it, so execute assigns it before calling validateRequest.
	 */
	private com.novell.uddi.backend.BackendFindServiceUddi backendFindServiceUddi;

	// global to request

	private FindService request; 
	/**
	 * Raw maxRows text as sent; validateRequest parses it and writes any adjusted value to
	 * request, not back to this field.
	 */
	private String maxRows;
	private java.util.List name;
	private FindQualifiers findQualifiers;
	private String businessKey;
	private TModelBag tModelBag;
	private CategoryBag categoryBag;
	
	/**
	 * Constructor of the configured backend class taking a Connection, resolved once in the static
	 * block below; it stays null when resolution fails.
	 */
	private static Constructor conBackendProvider;

	// fails if the backend constructor could not be resolved during static initialization
	public FindServiceUddi() throws UDDIException {
		if(staticInitializationFailed) 
			throw new UDDIException(
				10500,
				Messages.getString("UDDI_MSG_Internal_Server_Error"));
	}

	static {
		try {
			// The implementation class comes from the "BackendFindServiceUddi" mapping, so
			// configuration can swap it if it has a (Connection) constructor and can be cast to
			// BackendFindServiceUddi in execute.
			conBackendProvider = Class.forName(UddiConfig.getClassMapping("BackendFindServiceUddi")).getDeclaredConstructor(
				new Class[] {Connection.class});
		} catch (NoSuchMethodException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			if (logger.isLoggable(Level.INFO))
				logger.info(e.getMessage());
			// The failure is not rethrown, so the class still loads; the flag moves the error to
			// the constructor, where each new instance throws 10500.
			staticInitializationFailed = true;
		} catch (ClassNotFoundException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			if (logger.isLoggable(Level.INFO))
				logger.info(e.getMessage());
			staticInitializationFailed = true;
		}
	}


	/**
	 * Must run before validateRequest or execute, which both read request and these cached fields.
	 */
	public void setUddiArguments(UddiInputElement args) throws UDDIException {
		arguments = args;
		request = new FindService(arguments);
		businessKey = request.getBusinessKey();
		maxRows = request.getMaxRows();
		findQualifiers = request.getFindQualifiers();
		name = request.getNameList();
		categoryBag = request.getCategoryBag();
		tModelBag = request.getTModelBag();
	}


	/**
	 * Checks run in a fixed order and the first failure logs the request at FINE and throws; the
	 * businessKey check at the end needs the backend that execute creates beforehand.
	 */
	public void validateRequest() throws UDDIException {

		// Validate the generic value. 
		if (!request.generic.equals("2.0")) {
			// The generic is not correct.
			 logTrace();
			throw new UDDIException(10040,
			Messages.getString("UDDI_MSG_Unsupported_Version_Only_2.0_Requests_accepted"));
		}

		// Validate the namespace
		if (!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE)) {
			// The namespace is incorrect.
			logTrace();
			throw new UDDIException(10500,
			Messages.getString("UDDI_MSG_Unrecognized_Namespace"));
		}

		// Validate the max rows value. 
		if (maxRows == null || maxRows.equals("")) {

			// With no maxRows given, the configured maximum is written into the request, even when
			// that maximum is 0.
			request.setMaxRows(configMaxSearchResults);
			
		} else {

			int intMaxRows = 0;
			try {
				// Text such as "ten", or a number beyond int range, raises NumberFormatException
				// and is reported below with the same 10030 error as a negative value.
				intMaxRows = Integer.parseInt(maxRows, 10);
				
				if (intMaxRows < 0) {
					// Not a positive integer.
					logTrace();
					throw new UDDIException(10030, Messages.getString("UDDI_MSG_maxRows_must_be_a_positive_integer"));
				}
				
				// With a configured maximum of 100, "250" is lowered to 100 and "50" is left as
				// sent; with 0 configured, any non-negative value passes unchanged.
				if (configMaxSearchResults != 0) {
					if (intMaxRows > configMaxSearchResults) 
						request.setMaxRows(configMaxSearchResults);
				}
				
				// execute skips the search only for the exact string "0", so forms such as "00"
				// still reach this point; they parse to 0 and are replaced by the configured
				// maximum.
				if (intMaxRows == 0)
					request.setMaxRows(configMaxSearchResults);

			} catch (NumberFormatException e) {
				// Not a positive integer.
				logTrace();
				throw new UDDIException(10030,
				Messages.getString("UDDI_MSG_maxRows_must_be_a_positive_integer"));
			}
		}

		// Check maxNames supported by registry
		if (name != null) {
			// For example, 6 names against a limit of 5 are rejected, and the limit is inserted
			// into the message.
			if (configMaxNames != 0 && name.size() > configMaxNames) {
				logTrace();
				String message = MessageFormat.format(Messages.getString("UDDI_MSG_Max_names_allowed"), new Object[] {new Integer(configMaxNames)});
				throw new UDDIException(10030, message);
			}
		}

		// Keyed references in the category bag without a tModelKey default to the general keywords tModel
		if (categoryBag != null) {
			// Only null or empty keys are replaced; a reference that carries any key keeps it.
			List categoryBagKeyedRefs = categoryBag.getKeyedReferencesList();
			for (int j=0; j < categoryBagKeyedRefs.size(); j++) {
				KeyedReference ref = (KeyedReference) categoryBagKeyedRefs.get(j);				
				String tModelKey = ref.getTModelKey();
				if (tModelKey == null || tModelKey.length() == 0) 
					ref.setTModelKey("uuid:A035A07C-F362-44dd-8F95-E2B134BF43B4");   //  general keywords
			} 
		}

		// Validate the find qualifiers and reject conflicting combinations
		if (findQualifiers != null)
			if (findQualifiers.getFindQualifierList().size() != 0) {
				// validate() flags unknown qualifiers. Their texts follow the base message,
				// separated by single spaces, so two bad qualifiers A and B produce the message
				// followed by "A B".
				if (!findQualifiers.validate()) {
					StringBuffer message = new StringBuffer(Messages.getString("UDDI_MSG_Following_findQualifiers_invalid"));
					List vector = findQualifiers.getInvalidQualifierList();
					for (int i = 0; i < vector.size(); i++) {
						String qualifier = ((FindQualifier) vector.get(i)).getText();
						message.append(qualifier);
						if (i < vector.size() - 1)
							message.append(" ");
					}

					logTrace();
					throw new UDDIException(10050, message.toString());
				}

				if (findQualifiers.containsOrLikeKeys() && findQualifiers.containsOrAllKeys()) {
					// Using mutually exclusive findQualifiers.
					logTrace();
					throw new UDDIException(10050, Messages.getString("UDDI_MSG_Mutually_Exclusive_findQualifiers_orAllKeys_orLikeKeys"));
				}

				if (findQualifiers.containsSortByNameAsc() && findQualifiers.containsSortByNameDesc()) {
					// Can't have sortByNameDesc and sortByNameAsc.
					logTrace();
					throw new UDDIException(10050, Messages.getString("UDDI_MSG_Mutually_Exclusive_findQualifiers_sortByNameAsc_sortByNameDesc"));
				}

				if (findQualifiers.containsSortByDateAsc() && findQualifiers.containsSortByDateDesc()) {
					// Can't have sortByDateDesc and sortByDateAsc.
					logTrace();
					throw new UDDIException(10050, Messages.getString("UDDI_MSG_Mutually_Exclusive_findQualifiers_sortByDateAsc_sortByDateDesc"));
				}
			}

		// Validate the businessKey - ensure it exists
		if (businessKey != null && businessKey.length() != 0) {
			// Only a non-empty businessKey is checked against the backend; an unknown key fails
			// with 10210, with the key named in the message.
			if (!backendFindServiceUddi.isValidBusinessKey(businessKey)) { 
					logTrace();
					String message = MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"), (Object[]) new String[] {businessKey});
					throw new UDDIException(10210, message);
			}
		}
	}


	/*
	 *  Always returns a ServiceList, which may contain no ServiceInfo objects
	 */
	public void execute() throws UDDIException {

		// specified zero results or no search criteria specified.
		// There must be a request name or categoryBag or TModelBag or businessKey specified
		if ((request.getMaxRows() != null && request.getMaxRows().equals("0")) || 
			 ((name == null || name.isEmpty() ) && 
			  (categoryBag == null || categoryBag.count() == 0) && 
			  (tModelBag == null || tModelBag.size() == 0) &&
			  (businessKey == null || businessKey.length() == 0)                     
			 ) 
		   ) {
			  // Shortcut result: an empty ServiceInfos plus the operator name. It is returned
			  // without creating a backend or running validateRequest, so a request with maxRows
			  // "0" or no criteria never fails validation.
			  ServiceList list = new ServiceList();
			  list.setServiceInfos(new ServiceInfos());
			  list.setOperator(config.getOperatorsName());
			  returns = list;
		  
		} else {
			
			try {
				// One backend per call, bound to the inherited connection.
				// InvocationTargetException wraps an exception thrown inside the backend
				// constructor; every reflective failure is logged and mapped to 10500.
				backendFindServiceUddi = (BackendFindServiceUddi) conBackendProvider.newInstance(
						  new Object[] {connection});

			} catch (InstantiationException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
				if (logger.isLoggable(Level.INFO))
					logger.info(e.getMessage());
				throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));

			} catch (IllegalAccessException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
				if (logger.isLoggable(Level.INFO))
					logger.info(e.getMessage());
				throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));

			} catch (InvocationTargetException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
				if (logger.isLoggable(Level.INFO))
					logger.info(e.getMessage());
				throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
			}

			// Validate the request.
			validateRequest();

			// Runs only after validateRequest passes, so the backend receives the adjusted maxRows
			// and the defaulted tModelKeys.
			returns = backendFindServiceUddi.findService(request);
		}
	}


	/**
	 * Writes the full request text at FINE just before a fault is thrown; the request null check
	 * skips logging when setUddiArguments has not run.
	 */
	private void logTrace() throws UDDIException{
		if (logger.isLoggable(Level.FINE) && request != null)
			logger.fine("The request that caused the fault is as follows"+ arguments.getStringRepresentation());
	}
}
