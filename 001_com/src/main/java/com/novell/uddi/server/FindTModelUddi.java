/*
 * Handles a find_tModel request in the same way as the service search. setUddiArguments caches the
 * parsed FindTModel parts. execute returns an empty TModelList when maxRows is "0" or no name,
 * category bag or identifier bag is given; otherwise it builds the configured backend, runs
 * validateRequest and returns the backend's findTModel result. Validation adjusts the request
 * before the search: it caps maxRows, clears the name's language and fills empty category-bag
 * tModelKeys, while it rejects identifier-bag references that lack a tModelKey. Unlike the service
 * search, validation here never calls the backend.
 */
package com.novell.uddi.server;

import com.novell.ecb.Connection;
import com.novell.uddi.backend.BackendFindTModelUddi;
import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.data.UddiInputElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.IdentifierBag;
import org.uddi4j.datatype.KeyedReference;
import org.uddi4j.datatype.Name;
import org.uddi4j.request.FindQualifier;
import org.uddi4j.request.FindQualifiers;
import org.uddi4j.request.FindTModel;
import org.uddi4j.response.TModelInfos;
import org.uddi4j.response.TModelList;

//----------------------------------------------------------------------------------------
public class FindTModelUddi extends com.novell.uddi.server.UddiCommand 
//----------------------------------------------------------------------------------------
{

	// static //
	
	// get the logger
	static {
		// Set first so the logger exists when the constructor lookup below logs a failure, since
		// static initializers run in textual order.
		logger = Logger.getLogger("com.novell.uddi.server.FindTModelUddi");
	}

	
	// instance //
	
	private int configMaxSearchResults = config.getMaxSearchResults();
	
	/**
	 * Assigned by each execute call that passes the empty-result shortcut and used only for the
	 * final findTModel call.
	 */
	private com.novell.uddi.backend.BackendFindTModelUddi backendFindTModelUddi;

	// global to request

	private FindTModel request; 
	/**
	 * Raw maxRows text; validateRequest writes any adjusted value into request rather than this
	 * field.
	 */
	private String maxRows;
	private FindQualifiers findQualifiers;
	private Name name;
	private IdentifierBag identifierBag;
	private CategoryBag categoryBag;
	
	/**
	 * Resolved once per class load in the static block below; it stays null if the lookup throws.
	 */
	private static Constructor conBackendProvider;

	// fails if the backend constructor could not be resolved during static initialization
	public FindTModelUddi() throws UDDIException {
		if(staticInitializationFailed) 
			throw new UDDIException(
				10500,
				Messages.getString("UDDI_MSG_Internal_Server_Error"));
	}

	static {
		try {
			// The class named by the "BackendFindTModelUddi" mapping must have a (Connection)
			// constructor and be castable to BackendFindTModelUddi, which execute relies on.
			conBackendProvider = Class.forName(UddiConfig.getClassMapping("BackendFindTModelUddi")).getDeclaredConstructor(
				new Class[] {Connection.class});
		} catch (NoSuchMethodException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			if (logger.isLoggable(Level.INFO))
				logger.info(e.getMessage());
			// The failure is recorded rather than rethrown, so the class loads and each later
			// constructor call throws 10500.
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
	 * Must be called before validateRequest or execute, which dereference request and these cached
	 * fields.
	 */
	public void setUddiArguments(UddiInputElement args) throws UDDIException {
		arguments = args;
		request = new FindTModel(arguments);
		name = request.getName();
		identifierBag = request.getIdentifierBag();
		categoryBag = request.getCategoryBag();
		maxRows = request.getMaxRows();
		findQualifiers = request.getFindQualifiers();
	}


	/**
	 * Checks run in order and the first failure throws after logging the request; the passing path
	 * also alters the request (maxRows, name language, category-bag keys).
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

			// An absent or empty maxRows takes the configured maximum, 0 included.
			request.setMaxRows(configMaxSearchResults);
			
		} else {

			int intMaxRows = 0;
			try {
				// Non-numeric or out-of-range text throws NumberFormatException and is reported as
				// 10030, like a negative count.
				intMaxRows = Integer.parseInt(maxRows, 10);
				
				if (intMaxRows < 0) {
					// Not a positive integer.
					logTrace();
					throw new UDDIException(10030, Messages.getString("UDDI_MSG_maxRows_must_be_a_positive_integer"));
				}
				
				// With a configured maximum of 20, "500" becomes 20 and "5" stays 5; a configured
				// 0 leaves any non-negative value as sent.
				if (configMaxSearchResults != 0) {
					if (intMaxRows > configMaxSearchResults) 
						request.setMaxRows(configMaxSearchResults);
				}
				
				// Reached by strings such as "00", which escape the exact "0" shortcut in execute
				// but parse to 0; they take the configured maximum.
				if (intMaxRows == 0)
					request.setMaxRows(configMaxSearchResults);

			} catch (NumberFormatException e) {
				// Not a positive integer.
				logTrace();
				throw new UDDIException(10030,
				Messages.getString("UDDI_MSG_maxRows_must_be_a_positive_integer"));
			}
		}
		
		// The name's language is not used in the search
		if (name != null && name.getXMLLang() != null && name.getXMLLang().length() > 0)
			name.setXMLLang(null);

		// Validate the find qualifiers and reject conflicting combinations
		if (findQualifiers != null) {

			// An empty qualifier list skips every qualifier check below.
			if (findQualifiers.getFindQualifierList().size() != 0) {

				// The texts of unknown qualifiers follow the base message, separated by single
				// spaces, for example "X Y" for two bad qualifiers X and Y.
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

				// Check find qualifier combinations.
				StringBuffer message = new StringBuffer(Messages.getString("UDDI_MSG_Mutually_Exclusive_findQualifiers"));

				// Collects whichever of the three key-combination qualifiers are present.
				List encounteredFindQualifiers = new ArrayList();
				if (findQualifiers.containsOrAllKeys())
					encounteredFindQualifiers.add("orAllKeys");
				if (findQualifiers.containsOrLikeKeys())
					encounteredFindQualifiers.add("orLikeKeys");
				if (findQualifiers.containsAndAllKeys())
					encounteredFindQualifiers.add("andAllKeys");
               
				// Any two of them are rejected; orAllKeys with andAllKeys gives the base message
				// followed by "orAllKeys andAllKeys".
				if (encounteredFindQualifiers.size() > 1) {
					for (int i = 0; i < encounteredFindQualifiers.size(); i++) {
						message.append((String) encounteredFindQualifiers.get(i));
						if (i < encounteredFindQualifiers.size() - 1)
							message.append(" ");
					}
					// Using mutually exclusive findQualifiers.
					logTrace();
					throw new UDDIException(10050, message.toString());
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
		}

		// Keyed references in the category bag without a tModelKey default to the general keywords tModel
		if (categoryBag != null) {
			// Only null or empty keys are replaced; references that carry a key keep it.
			List categoryBagKeyedRefs = categoryBag.getKeyedReferencesList();
			for (int j=0; j < categoryBagKeyedRefs.size(); j++) {
				KeyedReference ref = (KeyedReference) categoryBagKeyedRefs.get(j);				
				String tModelKey = ref.getTModelKey();
				if (tModelKey == null || tModelKey.length() == 0) 
					ref.setTModelKey("uuid:A035A07C-F362-44dd-8F95-E2B134BF43B4");   //  general keywords
			} 
		}

		// Unlike the category bag, an identifier-bag reference with no tModelKey gets no default;
		// the first one found stops the request with 10030.
		if (identifierBag != null) {
			List v = identifierBag.getKeyedReferencesList();
			Iterator i = v.iterator();
			while (i.hasNext()) {
				KeyedReference keyedReference = (KeyedReference) i.next();
				String tModelKey = keyedReference.getTModelKey();
				if (tModelKey == null || tModelKey.length() == 0) {
					// the tModelKey must be specified for an identifier bag
					logTrace();
					String message = MessageFormat.format(Messages.getString("UDDI_MSG_Not_Found_General"), new Object[] {"tModelKey", "IdentifierBag KeyedReference"});
					throw new UDDIException(10030, message);
				}
			}
		}

	}


  /*
	   Always returns a TModelList, which may contain no TModelInfo objects
   */

	public void execute() throws UDDIException {

		// specified zero results or no search criteria specified.
		// There must be a request name or categoryBag or identifierBag specified
		if ((request.getMaxRows() != null && request.getMaxRows().equals("0")) || 
			 ((name == null || name.toString().length() == 0) &&                                 
			 (categoryBag == null || categoryBag.count() ==0) &&
			 (identifierBag == null || identifierBag.count() ==0)) 
		   ) {
			  // Shortcut result: an empty TModelInfos plus the operator name, returned without a
			  // backend or validation. A name whose string form is empty counts as no name.
			  TModelList list = new TModelList();
			  list.setTModelInfos(new TModelInfos());
			  list.setOperator(config.getOperatorsName());
			  returns = list;

		} else {
			
			backendFindTModelUddi = new BackendFindTModelUddi(connection);
			try {

				// Builds the backend through the configured constructor with the inherited
				// connection; each reflective failure is logged at SEVERE, with its detail at
				// INFO, and reported as 10500.
				backendFindTModelUddi = (BackendFindTModelUddi) conBackendProvider.newInstance(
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

			// The search runs on the request as adjusted by validateRequest.
			returns = backendFindTModelUddi.findTModel(request);
		}
	}


	/**
	 * Logs the whole request at FINE just before a fault is thrown; nothing is logged when request
	 * is still null.
	 */
	private void logTrace() throws UDDIException{
		if (logger.isLoggable(Level.FINE) && request != null)
			logger.fine("The request that caused the fault is as follows"+ arguments.getStringRepresentation());
	}
}
