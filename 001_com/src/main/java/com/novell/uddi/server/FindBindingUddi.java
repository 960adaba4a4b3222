/*
 * Handles the UDDI 2.0 find_binding inquiry by locating a configured backend class once through
 * reflection, parsing and checking the request, and handing the search to that backend. The static
 * block resolves a backend constructor that takes a connection. Any failure there sets
 * staticInitializationFailed, which makes every later construction fail with error 10500. Callers
 * must call setUddiArguments before execute. execute creates the backend first because
 * validateRequest uses it to check the service key, then validates, then stores the backend result
 * in returns. A raw maxRows of "0" skips all of this and yields an empty BindingDetail carrying
 * the operator name.
 */
package com.novell.uddi.server;

import com.novell.uddi.backend.BackendFindBindingUddi;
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
import org.uddi4j.request.FindBinding;
import org.uddi4j.request.FindQualifier;
import org.uddi4j.request.FindQualifiers;
import org.uddi4j.request.TModelBag;
import org.uddi4j.response.BindingDetail;

/** Command class for service invocation of 'find_binding' of Uddi Inquiry
 * @see org.uddi4j.request.FindBinding
 */
public class FindBindingUddi extends UddiCommand {
	
    /**
     * Configured cap on result rows; validateRequest substitutes it when maxRows is missing, empty
     * or 0, and clamps larger values to it unless the cap itself is 0.
     */
    private int configMaxSearchResults = config.getMaxSearchResults();
    /**
     * Created anew in each execute call and read by validateRequest for the service key check, so
     * it is null until execute has reached that point.
     */
    private BackendFindBindingUddi backendFindBindingUddi;
    private BindingDetail emptyBindingDetail;
    /**
     * The parsed request and the fields below are filled by setUddiArguments; maxRows keeps the
     * raw string, while the effective limit is written back into request.
     */
    private FindBinding request;
    private String serviceKey;
    private String maxRows;
    private FindQualifiers findQualifiers;
    private TModelBag tModelBag;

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
        UddiCommand.logger = Logger.getLogger("com.novell.uddi.server.FindBindingUddi");
        
        try {
        	// The backend class name comes from the configuration mapping and must declare a
        	// constructor with one connection parameter. If the connection class cannot be loaded,
        	// classForName throws NoClassDefFoundError, which the catch clauses below do not
        	// handle.
        	conBackendProvider = 
        		Class.forName(UddiConfig.getClassMapping("BackendFindBindingUddi"))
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
        	// constructor then rejects each instance.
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
	
    public FindBindingUddi() throws UDDIException {
        super();
        
        // Refuses to build a command whose backend constructor could not be resolved, reporting a
        // generic internal server error.
        if (staticInitializationFailed) {
            throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }        
    }
    
    /**
     * @see com.novell.uddi.server.UddiCommand#setUddiArguments(com.novell.uddi.soap.data.UddiInputElement)
     */
	public void setUddiArguments(UddiInputElement arguments_) throws UDDIException {
		arguments = arguments_;
        // FindBinding parses the input element; the getters capture its values before
        // validateRequest may overwrite the row limit on request.
        request = new FindBinding(arguments_);
        serviceKey = request.getServiceKey();
        maxRows = request.getMaxRows();        
        findQualifiers = request.getFindQualifiers();
        tModelBag = request.getTModelBag();
	}

    /**
     * Validates the request fields before they are passed to the backend.
     */
	public void validateRequest() throws UDDIException {
							
		// Checks run in this order and the first failure throws, each after logging the raw
		// request at FINE level.
		if (!request.generic.equals("2.0")){
			logTrace();
			throw new UDDIException(10040,
									Messages.getString("UDDI_MSG_Unsupported_Version_Only_2.0_Requests_accepted")); //$NON-NLS-1$
		}
		if (!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE)) {
			logTrace();
			throw new UDDIException(10500, 
									Messages.getString("UDDI_MSG_Unrecognized_Namespace"));  //$NON-NLS-1$
		}
		// Example with a cap of 100: absent or empty maxRows becomes 100, "250" becomes 100, "50"
		// is left unchanged, "0" becomes 100, and "-3" or "abc" fails with 10030.
		if (maxRows == null || maxRows.equals("")) { //$NON-NLS-1$
			request.setMaxRows(configMaxSearchResults);
		}
		else {
			int i = 0;
			try {
				i = Integer.parseInt(maxRows,10);
			}
			catch (NumberFormatException e){
				logTrace();
				throw new UDDIException(10030,
										Messages.getString("UDDI_MSG_maxRows_must_be_a_positive_integer")); //$NON-NLS-1$
			}
			// Make sure the max rows isn't below 0 
			if (i < 0){
				logTrace();
				throw new UDDIException(10030,
										Messages.getString("UDDI_MSG_maxRows_must_be_a_positive_integer")); //$NON-NLS-1$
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
		
		// Qualifiers are only checked when at least one was supplied.
		if ((findQualifiers != null) && 
		    findQualifiers.getFindQualifierList().size() != 0 ) {
			if (!findQualifiers.validate()){
				StringBuffer message = new StringBuffer(Messages.getString("UDDI_MSG_Following_findQualifiers_invalid")); //$NON-NLS-1$
				List invalid = findQualifiers.getInvalidQualifierList(); 
				// Builds the error text from the invalid qualifiers separated by single spaces, so
				// qualifiers foo and bar give the message prefix followed by "foo bar".
				for (int i=0; i < invalid.size(); i++) {
					message.append(
						((FindQualifier)invalid.get(i)).getText());
						if (i < invalid.size() - 1)
							message.append(" "); //$NON-NLS-1$
				}							
				logTrace();
				throw new UDDIException(10050, 
						message.toString()); 
			}				
			else {
				if (findQualifiers.containsSortByDateAsc() && 
						findQualifiers.containsSortByDateDesc()){	
					logTrace();
					throw new UDDIException(10050, 
						Messages.getString("UDDI_MSG_Mutually_Exclusive_findQualifiers_sortByDateAsc_sortByDateDesc")); //$NON-NLS-1$
				}	
			}
		}
		
		// Validate that ServiceKey, if provided, is valid. 
		if (serviceKey != null){
			// An empty key is rejected before asking the backend; a null key means no service
			// filter and skips both checks.
			if (serviceKey.length() == 0){
				logTrace();
				throw new UDDIException(10030,MessageFormat.format(
					Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"), //$NON-NLS-1$
					new Object[]{"ServiceKey"}));
			}
			
			/*
			 * Check if valid key
			 */
			if (!backendFindBindingUddi.isValidServiceKey(serviceKey)) {
				logTrace();
			    throw new UDDIException(10210,
			                            MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"),  //$NON-NLS-1$
					new Object[]{serviceKey}));
			}
		}
	}
	
	public void execute() throws UDDIException {
		
		// Only the exact string "0" takes the empty path without validation; other spellings of
		// zero such as "00" reach validateRequest, which replaces them with the configured cap.
		if ((request.getMaxRows() == null) ||
		    (!(request.getMaxRows().equals("0")))){ //$NON-NLS-1$
			try {
				// The backend must exist before validateRequest runs its service key check; each
				// reflection failure is logged and reported to the client as error 10500.
				backendFindBindingUddi = 
					(BackendFindBindingUddi)conBackendProvider.newInstance(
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
			
			validateRequest();
			
			// The backend result becomes the command's response through the inherited returns
			// field.
			returns = backendFindBindingUddi.findBinding(request);
		}
		else {	
			// Builds a response with no bindings that carries only the configured operator name.
			BindingDetail emptyBindingDetail = new BindingDetail();
			emptyBindingDetail.setOperator(config.getOperatorsName());
			returns = emptyBindingDetail;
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
