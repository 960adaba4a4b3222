/*
 * Handles a UDDI 2.0 delete_service request. setUddiArguments parses the input into a
 * DeleteService and keeps its service key list. validateRequest checks the version and namespace,
 * checks that keys were given, builds the backend handle reflectively over the command's
 * connection, then checks authorization and each key for validity, ownership and duplicates.
 * execute runs that validation and deletes each key, inside a backend transaction when the
 * configuration supports one. Calls must come in that order, because execute relies on the
 * request, key list and handle that the earlier steps set.
 */
package com.novell.uddi.server;

import com.novell.ecb.Connection;
import com.novell.uddi.backend.BackendDeleteServiceUddi;
import com.novell.uddi.backend.BackendTransaction;
import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.data.UddiInputElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.request.DeleteService;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.Result;

final class DeleteServiceUddi extends UddiCommand {
	private DeleteService request;

	/**
	 * Service keys from the parsed request, in request order; validateRequest rejects a null or
	 * empty list with 10030.
	 */
	private List serviceKeysList;

	/**
	 * Keys accepted so far by validateRequest, used to reject a key that appears more than once;
	 * it is never cleared, so it keeps keys from every validateRequest call on this instance.
	 */
	private HashSet servicekeysEncountered = new HashSet();

	/**
	 * Backend object created in validateRequest; execute needs it already set when it assigns a
	 * transaction connection and deletes.
	 */
	private BackendDeleteServiceUddi serviceHandle;

	/**
	 * Constructor taking a Connection, for the backend class named by the configuration mapping
	 * for BackendDeleteServiceUddi, resolved once when the class loads; it stays null if that
	 * lookup fails.
	 */
	private static Constructor conBackendProvider;

	static {

		logger = Logger.getLogger("com.novell.uddi.DeleteServiceUddi");
		// Creating a backend provider object
		try {
			// The parameter type is the Connection class, cached in connectionClass on first use;
			// classForName turns a missing class into NoClassDefFoundError, which neither catch
			// below handles.
			Class provate_args[] = { (DeleteServiceUddi.connectionClass == null) ? (connectionClass = classForName("com.novell.ecb.Connection"))
					: DeleteServiceUddi.connectionClass };
			conBackendProvider = Class.forName(UddiConfig.getClassMapping("BackendDeleteServiceUddi"))
					.getDeclaredConstructor(provate_args);
		} catch (NoSuchMethodException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			if (logger.isLoggable(Level.INFO))
				logger.info(e.getMessage());
			// Recorded instead of thrown, so class loading completes and each later constructor
			// call fails with 10500.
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
	 * Fails if the static initialization failed, otherwise sets the logger
	 */
	public DeleteServiceUddi() throws UDDIException {
		// Refuses to build a command whose backend constructor was not resolved, since
		// validateRequest would otherwise call newInstance on a null constructor.
		if (staticInitializationFailed) {
			throw new UDDIException(
					10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
		logger = Logger.getLogger("com.novell.uddi.DeleteServiceUddi");
	}

	/**
	 * Parses the delete_service request from the given input and collects the
	 * service keys to delete.
	 * 
	 * @param uddiArgs
	 * @throws UDDIException
	 */
	public void setUddiArguments(UddiInputElement uddiArgs) throws UDDIException {
		// Kept for the success log at the end of execute.
		arguments = uddiArgs;
		// Get an object representing the request
		try {
			request = new DeleteService(uddiArgs);
		} catch (UDDIException e) {
			if (logger.isLoggable(Level.FINE))
				logger
						.fine(
								new StringBuffer().append("The request that caused the fault is as follows").append(uddiArgs.getStringRepresentation()).toString());
			// The parse error reaches the caller unchanged after the offending input is logged at
			// FINE.
			throw e;
		}
		serviceKeysList = request.getServiceKeyList();
	}

	/* The method that does the error handling */
	public void validateRequest() throws UDDIException {
		// Check for error conditions
		// Check to see if the version is correct
		if (!request.generic.equals("2.0")) {
			logTrace();
			throw new UDDIException(
					10040,
					Messages.getString("UDDI_MSG_Unsupported_Version_Only_2.0_Requests_accepted"));
		}
		// Check for the valid name space
		if (!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE)) {
			logTrace();
			throw new UDDIException(10040,
					Messages.getString("UDDI_MSG_Unrecognized_Namespace"));
		}
		// Check for information supplied
		if (serviceKeysList == null || serviceKeysList.size() == 0) {
			logTrace();
			throw new UDDIException(
					10030,
					Messages.getString("UDDI_MSG_No_data_provided_in_the_request"));
		}

		// Creating a backend provider object
		Object params[] = { connection };
		try {
			// Builds the backend over this command's connection; any reflective failure, including
			// an exception thrown by the backend constructor itself (InvocationTargetException),
			// becomes internal error 10500.
			serviceHandle = (BackendDeleteServiceUddi) conBackendProvider
					.newInstance(params);
		} catch (InstantiationException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger
						.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			if (logger.isLoggable(Level.INFO))
				logger.info(e.getMessage());
			throw new UDDIException(
					10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		} catch (IllegalAccessException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger
						.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			if (logger.isLoggable(Level.INFO))
				logger.info(e.getMessage());
			throw new UDDIException(
					10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		} catch (InvocationTargetException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger
						.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			if (logger.isLoggable(Level.INFO))
				logger.info(e.getMessage());
			throw new UDDIException(
					10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}

		// Checking whether the publisher is authorized to delete
		if (!serviceHandle.isAuthorizedToPublishService()) {
			logTrace();
			throw new UDDIException(
					10140,
					Messages.getString("UDDI_MSG_Not_Authorized_to_Publish_Business_Service"));
		}
		// Validate each supplied key if they are recognized
		Iterator it = serviceKeysList.iterator();
		String serviceKey;
		// All keys are checked before execute deletes anything, so a bad, duplicate or foreign key
		// in any position stops the request with no deletions; for keys [a, b, a], a and b pass
		// and are recorded, then the second a fails with 10210.
		while (it.hasNext()) {
			serviceKey = (String) it.next();
			if (servicekeysEncountered.contains(serviceKey)) {
				logTrace();
				throw new UDDIException(10210,
						MessageFormat
								.format(
										Messages
												.getString("UDDI_MSG_Multiple_instances_of_key_found_No_deletes_performed___"),
										new Object[] { "serviceKey",
												serviceKey }));

			}

			if (!serviceHandle.isValidServiceKey(serviceKey)) {
				logTrace();
				throw new UDDIException(
						10210,
						MessageFormat
								.format(
										Messages
												.getString("UDDI_MSG_Invalid_Service_Key___"),
										new Object[] { serviceKey }));
			}
			if (!serviceHandle.isOwnerOfService(serviceKey)) {
				// Error User of authInfo is not autorized
				logTrace();
				throw new UDDIException(
						10140,
						MessageFormat
								.format(
										Messages
												.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Service___"),
										new Object[] { serviceKey }));
			}
			// A key is recorded only after every check on it has passed.
			servicekeysEncountered.add(serviceKey);
		}
	}

	/**
	 * Logs the parsed request at FINE; each validation failure calls it just before throwing.
	 */
	private void logTrace() throws UDDIException {
		if (logger.isLoggable(Level.FINE))
			logger
					.fine(new StringBuffer().append("The request that caused the fault is as follows").append(request.toString()).toString());
	}

	/**
	 * The main method
	 * 
	 * @throws UDDIException
	 */
	public void execute() throws UDDIException {

		// Validation also creates serviceHandle, which the transaction setup below needs.
		validateRequest();
		boolean isTranSupported = config.isTransactionSupported();
		BackendTransaction tran = null;
		if (isTranSupported == true) {
			Connection transactionConnection = null;
			tran = new BackendTransaction(connection);
			// From here the backend works on the transaction's connection instead of the plain
			// one.
			transactionConnection = tran.beginTransaction();
			serviceHandle.setTransactionConnection(transactionConnection);
		}

		try {
			// delete all the business services
			Iterator it = serviceKeysList.iterator();
			while (it.hasNext()) {
				String serviceKey = (String) it.next();
				serviceHandle.deleteBusinessService(serviceKey);
			}

		} catch (UDDIException e) {
			if (isTranSupported == true) {
				// With a transaction, every delete already done for this request is rolled back
				// before the error is rethrown.
				tran.abortTransaction();
				if (logger.isLoggable(Level.FINE))
					logger.fine("The transaction was aborted");
			} else {

				// Without a transaction the deletes already done stay, so the message sent back
				// gains a note that the server may have been partially updated.
				e
						.setErrorMessage(new StringBuffer().append(e.getErrorMessage()).append(Messages.getString("UDDI_MSG_Server_may_have_been_partially_updated")).toString());
			}
			throw e;
		}

		if (isTranSupported == true) {
			// Commit is reached only after every key was deleted without a UDDIException.
			tran.commitTransaction();
			if (logger.isLoggable(Level.FINE))
				logger.fine("The transaction was committed");
		}

		report = new DispositionReport();
		expression = Messages
				.getString("UDDI_MSG_The_deletion_was_carried_out_successfully");
		// Result 0 marks success; the report is then stored in returns for the caller.
		report.setResult(new Result(0));
		report.setOperator(config.getOperatorsName());
		returns = report;
		if (logger.isLoggable(Level.INFO)) {
			logger.info(new StringBuffer().append("Deleted").append(arguments.getStringRepresentation()).toString());
		}

	}

	/**
	 * Shared cache of the Connection class, filled by the static initializer.
	 */
	static Class connectionClass;

	/**
	 * Converts the checked ClassNotFoundException into an Error so the call can sit inside the
	 * initializer expression above.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

}
