/*
 * Handles the UDDI 2.0 find_business inquiry in the same way as FindBindingUddi. A configured
 * backend constructor is resolved once by reflection, setUddiArguments parses and caches the
 * request, and execute validates it and passes it to a freshly created backend. The search only
 * runs when the raw maxRows is not "0" and at least one of the name list, categoryBag, tModelBag,
 * identifierBag or discoveryURLs is non-empty. Otherwise execute returns an empty BusinessList
 * with the operator name without validating. validateRequest both checks and edits the request,
 * writing back the row limit and default tModelKeys that the backend then receives.
 */
package com.novell.uddi.server;

import com.novell.uddi.backend.BackendFindBusinessUddi;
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
import org.uddi4j.datatype.DiscoveryURLs;
import org.uddi4j.datatype.IdentifierBag;
import org.uddi4j.datatype.KeyedReference;
import org.uddi4j.request.FindBusiness;
import org.uddi4j.request.FindQualifier;
import org.uddi4j.request.FindQualifiers;
import org.uddi4j.request.TModelBag;
import org.uddi4j.response.BusinessInfos;
import org.uddi4j.response.BusinessList;

/** Command class for service invocation of 'find_business' of Uddi Inquiry
 * @see org.uddi4j.request.FindBusiness
 */
final class FindBusinessUddi extends UddiCommand {
	
    /**
     * Configured row cap; missing, empty or zero maxRows is replaced by it, and larger values are
     * clamped to it unless the cap is 0.
     */
    private int configMaxSearchResults = config.getMaxSearchResults();
    /**
     * Configured limit on how many names a request may carry; 0 means no limit.
     */
    private int configMaxNames = config.getMaxNames();
    /**
     * The parsed request and the fields below are filled by setUddiArguments and read by
     * validateRequest and execute.
     */
    private FindBusiness request;
    private String maxRows;
    private FindQualifiers findQualifiers;
    private List name;
    private IdentifierBag identifierBag;
    private CategoryBag categoryBag;
    private TModelBag tModelBag;
    private DiscoveryURLs discoveryUrls;
  
    /**
     * Constructor of the configured backend class taking a single connection argument; it stays
     * null when static initialization failed.
     */
    private static Constructor 		 conBackendProvider;
	/**
	 * Holds the connection Class once loaded, so the ternary below loads it only when it is still
	 * null.
	 */
	static Class connectionClass;

    static {
        // logger is a static field of UddiCommand, so this assignment sets the logger that the
        // methods below write to.
        UddiCommand.logger = Logger.getLogger("com.novell.uddi.server.FindBusinessUddi");
        
        try {
        	// The backend class name comes from the configuration mapping and must declare a
        	// one-argument connection constructor. A connection class that cannot be loaded raises
        	// NoClassDefFoundError from classForName, outside these catch clauses.
        	conBackendProvider = 
        		Class.forName(UddiConfig.getClassMapping("BackendFindBusinessUddi"))
				.getDeclaredConstructor(
					new Class[] {
						connectionClass == null ? 
								connectionClass = classForName("com.novell.ecb.Connection")
								: connectionClass });   
        } catch (NoSuchMethodException e) {
	        if (logger.isLoggable(Level.SEVERE)) {
	            logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
	        }
	        if (logger.isLoggable(Level.INFO)) {
	            logger.info(e.getMessage());
	        }
        	// Recording the failure instead of throwing lets class loading complete; the
        	// constructor then rejects each instance with error 10500.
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
	
    public FindBusinessUddi() throws UDDIException {
         super();
        
        if (staticInitializationFailed) {
            throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }            
    }
    
    /**
     * @see com.novell.uddi.server.UddiCommand#setUddiArguments(com.novell.uddi.soap.data.UddiInputElement)
     */
	public void setUddiArguments(UddiInputElement arguments_) throws UDDIException  {
		arguments = arguments_;
        // FindBusiness parses the input element; the cached bag and list references are the same
        // objects validateRequest later edits.
        request = new FindBusiness(arguments_);
        maxRows = request.getMaxRows();        
        findQualifiers = request.getFindQualifiers();
        name = request.getNameList();
	    identifierBag = request.getIdentifierBag();
        categoryBag = request.getCategoryBag();
        discoveryUrls = request.getDiscoveryURLs();
        tModelBag = request.getTModelBag();
	}

	public void validateRequest() throws UDDIException {
		
		// Checks run in this order and the first failure throws, each after logging the raw
		// request at FINE level.
		if (!request.generic.equals("2.0")){
			logTrace();
			throw new UDDIException(10040,
									Messages.getString("UDDI_MSG_Unsupported_Version_Only_2.0_Requests_accepted"));
		}
		if (!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE)) {
			logTrace();
			throw new UDDIException(10500,
									Messages.getString("UDDI_MSG_Unrecognized_Namespace"));
		}
		// if maxRows is not given then set it to the configMaxSearchResults
		if (maxRows == null || maxRows.equals("")){
			request.setMaxRows(configMaxSearchResults);
		}
		else {
			// Example with a cap of 100: "250" becomes 100, "50" stays as given, "0" becomes 100,
			// and "-1" or "x" fails with 10030.
			int i = 0;
			try {
				i = Integer.parseInt(maxRows,10);
			}
			catch (NumberFormatException e){
				logTrace();
				throw new UDDIException(10030,
									Messages.getString("UDDI_MSG_maxRows_must_be_a_positive_integer"));
			}
			// Validate the request.getMaxRows parameter if passed.  
			if (i < 0){
				logTrace();
				throw new UDDIException(10030,
									Messages.getString("UDDI_MSG_maxRows_must_be_a_positive_integer"));
			}
			// A cap of 0 disables clamping, so any non-negative value passes through unchanged.
			if (configMaxSearchResults != 0){
				if (i > configMaxSearchResults)
					request.setMaxRows(configMaxSearchResults);
			} 
			if (i == 0){
				request.setMaxRows(configMaxSearchResults);
			}
		}
		// Validate the request.getNameList parameter if passed.  
		if (name != null){
			// Example with a limit of 5: six names fail with 10030 and a message naming 5, while
			// with a limit of 0 any count passes.
			if ( configMaxNames != 0 && 
				name.size() > configMaxNames) {				
				logTrace();
				
				throw new UDDIException(10030, MessageFormat.format(
					Messages.getString("UDDI_MSG_Max_names_allowed"),  //$NON-NLS-1$
					new Object[]{new Integer(configMaxNames)}));
			}
		}
		
		/*
		 * Default the tModelKey if not specified.
		 */
		
		if (categoryBag != null){
			// Edits the request's keyed references in place, so the backend receives the fixed
			// default tModelKey for each category reference sent without one.
			List refs = categoryBag.getKeyedReferencesList();
			for (Iterator i = refs.iterator(); i.hasNext();) {
				KeyedReference reference = (KeyedReference)i.next();
				String keyref = reference.getTModelKey();
				if ((keyref == null) || (keyref.length() == 0)){
					reference.setTModelKey("uuid:A035A07C-F362-44dd-8F95-E2B134BF43B4");
				}				
			}	
		}

		if (identifierBag != null){
			/* Check that tModelKey in identifierBag.keyedReference is not-null */
			List refs = identifierBag.getKeyedReferencesList();
			// Unlike category references, identifier references get no default; the first one
			// lacking a tModelKey fails the request with 10030.
			for (Iterator i = refs.iterator(); i.hasNext();) {
				String keyref = ((KeyedReference)i.next()).getTModelKey();
				if ((keyref == null) || (keyref.length() == 0)){
					logTrace();
					throw new UDDIException(10030,MessageFormat.format(
											Messages.getString("UDDI_MSG_Not_Found_General"),
											new Object[]{"tModelKey", "IdentifierBag KeyedReference"}));
				}
			}
		}		
		// Validate the request.getFindQualifiers parameter if passed.  
		if ((findQualifiers != null) && 
		    findQualifiers.getFindQualifierList().size() != 0 ) {
			// The error text lists the invalid qualifiers separated by single spaces after the
			// message prefix.
			if (!findQualifiers.validate()){
				StringBuffer message = new StringBuffer(Messages.getString("UDDI_MSG_Following_findQualifiers_invalid")); //$NON-NLS-1$
				List invalid = findQualifiers.getInvalidQualifierList(); 
				for (int i=0; i < invalid.size(); i++) {
					message.append(
						((FindQualifier)invalid.get(i)).getText());
						if (i < invalid.size() - 1)
							message.append(" "); //$NON-NLS-1$
				}				
				logTrace();
				throw new UDDIException(10050, message.toString()); //$NON-NLS-1$
			}				
			// Validate the following mutually exclusive findQualifiers
			// and throw an error

			// 1.  Mutually exclusive OR* qualifiers
			StringBuffer message = new StringBuffer(Messages.getString("UDDI_MSG_Mutually_Exclusive_findQualifiers")); //$NON-NLS-1$
			// Collects each of the three key-combining qualifiers that is present; any two or more
			// together fail, so orAllKeys with andAllKeys gives the prefix followed by "orAllKeys
			// andAllKeys".
			ArrayList invalid = new ArrayList();
			
			if (findQualifiers.containsOrAllKeys()){
				invalid.add("orAllKeys");
			}
			if (findQualifiers.containsOrLikeKeys()){
				invalid.add("orLikeKeys");
			}
			if (findQualifiers.containsAndAllKeys()){
				invalid.add("andAllKeys");
			}
			if (invalid.size() > 1){
				for (int i=0; i < invalid.size(); i++) {
					message.append((String)invalid.get(i));
						if (i < invalid.size() - 1)
							message.append(" "); //$NON-NLS-1$
				}											
				logTrace();
				throw new UDDIException(10050,message.toString());				
			}
			// 2.  combineCatergoryBag and serviceSubset
			if (findQualifiers.containsCombineCategoryBags() && 
				findQualifiers.containsServiceSubset()){
				logTrace();
				throw new UDDIException(10050,  
					Messages.getString("UDDI_MSG_Mutually_Exclusive_findQualifiers_combineCategoryBag_serviceSubset"));
			}
			// 3.  sortByNameAsc and sortByNameDesc
			if (findQualifiers.containsSortByNameAsc() && 
				findQualifiers.containsSortByNameDesc()){
				logTrace();
				throw new UDDIException(10050, 
					Messages.getString("UDDI_MSG_Mutually_Exclusive_findQualifiers_sortByNameAsc_sortByNameDesc"));
			}
			// 4.  sortByDateAsc and sortDateDesc 
			if (findQualifiers.containsSortByDateAsc() && 
				findQualifiers.containsSortByDateDesc()){	
				logTrace();
				throw new UDDIException(10050, 
					Messages.getString("UDDI_MSG_Mutually_Exclusive_findQualifiers_sortByDateAsc_sortByDateDesc")); //$NON-NLS-1$
			}
		} //findQualifiers  
	}
	
	public void execute() throws UDDIException {

		// Example: a request with maxRows "10" but no name, bag or discovery URL skips validation
		// and the backend and returns an empty list, so even a wrong version is not reported. Only
		// the exact string "0" counts as zero here.
		if (((request.getMaxRows() == null) ||
		    (!(request.getMaxRows().equals("0")))) //$NON-NLS-1$
				&&
			(	(name != null && !name.isEmpty()) || 
				((categoryBag != null) && 
				 (categoryBag.count() != 0)) || 
				((tModelBag != null) && 
				 (tModelBag.size() != 0)) || 
				((identifierBag != null) && 
				 (identifierBag.count() != 0)) || 
						(discoveryUrls != null && discoveryUrls.size() != 0))
		)			
		{
		
			// Validation runs before the backend is created, so a rejected request never
			// instantiates one.
			validateRequest();
			
			Object instance = null;
			
			BackendFindBusinessUddi backendFindBusinessUddi;
						
			// Each reflection failure is logged and reported to the client as internal server
			// error 10500.
			try {
				backendFindBusinessUddi = 
					( BackendFindBusinessUddi) conBackendProvider.newInstance(
														connection);
		        
			}
			catch (InstantiationException e) {
		        if (logger.isLoggable(Level.SEVERE)) {
		            logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered")); //$NON-NLS-1$
		        }	
		        if (logger.isLoggable(Level.INFO)) {
		            logger.info(e.getMessage());
		        }							
				throw new UDDIException (10500,
										 Messages.getString("UDDI_MSG_Internal_Server_Error")); //$NON-NLS-1$
			}
			catch (IllegalAccessException e) {
		        if (logger.isLoggable(Level.SEVERE)) {
		            logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered")); //$NON-NLS-1$
		        }	
		        if (logger.isLoggable(Level.INFO)) {
		            logger.info(e.getMessage());
		        }							
				throw new UDDIException (10500,
										 Messages.getString("UDDI_MSG_Internal_Server_Error")); //$NON-NLS-1$
			}
			catch (InvocationTargetException e) {
		        if (logger.isLoggable(Level.SEVERE)) {
		            logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered")); //$NON-NLS-1$
		        }	
		        if (logger.isLoggable(Level.INFO)) {
		            logger.info(e.getMessage());
		        }							
				throw new UDDIException (10500,
										 Messages.getString("UDDI_MSG_Internal_Server_Error")); //$NON-NLS-1$
			}
			// The backend result becomes the command's response through the inherited returns
			// field.
			returns = backendFindBusinessUddi.findBusiness(request);
		}
		else { // maxRows of 0 or no search criteria given
			// The empty list still gets an empty BusinessInfos and the configured operator name.
			BusinessList emptyBusinessList = new BusinessList();
			emptyBusinessList.setBusinessInfos(new BusinessInfos());
			emptyBusinessList.setOperator(config.getOperatorsName());
			returns = emptyBusinessList;
		}
	}

    /**
     * helper method to log trace information.
     * @throws UDDIException if any exception is encountered 
     */
	private void logTrace() throws UDDIException {
        // Logs nothing unless FINE is enabled and a request has been parsed; the text logged is
        // the raw input element rather than the parsed request.
        if (logger.isLoggable(Level.FINE) && request != null) {  
            logger.fine("The request that caused the fault is as follows" //$NON-NLS-1$
							+ arguments.getStringRepresentation());
        }		
	}
	
	//converts String to Class without the checked exception 
	static Class classForName(String className) {
	  try {
	    return Class.forName(className);
	  }
	  catch (ClassNotFoundException ex) {
		// Turning the checked exception into an Error lets this be called inside the static field
		// expression above.
		throw new NoClassDefFoundError(ex.getMessage());
	  }
	}		
}
