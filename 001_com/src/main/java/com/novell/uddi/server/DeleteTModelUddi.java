/*
 * Handles a UDDI 2.0 delete_tModel request by calling hideTModel on each named tModel.
 * setUddiArguments parses the input and keeps the tModel key list. validateRequest checks the
 * version and namespace, checks that keys were given, builds the backend handle reflectively, then
 * checks publisher authorization and each key's validity and ownership. execute validates and then
 * hides each key. When the configuration supports transactions, all hides share one backend
 * transaction, committed only if every key succeeds. Calls must run constructor, setUddiArguments,
 * then execute.
 */
package com.novell.uddi.server;

import com.novell.ecb.Connection;
import com.novell.uddi.backend.BackendDeleteTModelUddi;
import com.novell.uddi.backend.BackendTransaction;
import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.data.UddiInputElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.request.DeleteTModel;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.Result;

final class DeleteTModelUddi extends UddiCommand {
	private DeleteTModel request;

	/**
	 * tModel keys from the parsed request, in request order; no duplicate check is made, so for a
	 * key given twice hideTModel is called twice.
	 */
	private List tModelKeysList;

	/**
	 * Created in validateRequest and used by execute; it stays null until validation reaches the
	 * backend step.
	 */
	private BackendDeleteTModelUddi tModelHandle;

	/**
	 * Constructor taking a Connection, for the backend class mapped to BackendDeleteTModelUddi in
	 * the configuration; it is resolved once at class load and stays null if that fails.
	 */
	private static Constructor conBackendProvider;

	static {

		logger = Logger.getLogger("com.novell.uddi.DeleteTModelUddi");
				// Creating a backend provider object
		try {
			// The Connection class is looked up once and cached in connectionClass; a missing
			// class surfaces as NoClassDefFoundError, not through the catches below.
			Class provate_args[] = { (DeleteTModelUddi.connectionClass == null) ? (connectionClass = classForName("com.novell.ecb.Connection"))
					: DeleteTModelUddi.connectionClass };
			conBackendProvider = Class.forName(UddiConfig.getClassMapping("BackendDeleteTModelUddi"))
					.getDeclaredConstructor(provate_args);
		} catch (NoSuchMethodException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			if (logger.isLoggable(Level.INFO))
				logger.info(e.getMessage());
			// Flagged instead of thrown, so each later constructor call fails with 10500.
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
	 * Fails if the static initialization failed
	 */
	public DeleteTModelUddi() throws UDDIException {
		// Stops before validateRequest could call newInstance on a null constructor.
		if (staticInitializationFailed) {
			throw new UDDIException(
					10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}

	}

	/**
	 * Parses the delete_tModel request from the given input and collects the
	 * tModel keys to hide.
	 * 
	 * @param uddiArgs
	 * @throws UDDIException
	 */
	public void setUddiArguments(UddiInputElement uddiArgs) throws UDDIException {
		// Kept so logTrace and the success log in execute can print the raw input.
		arguments = uddiArgs;
		// Get an object representing the request
		try {
			request = new DeleteTModel(uddiArgs);
		} catch (UDDIException e) {
			if (logger.isLoggable(Level.FINE))
				logger
						.fine(new StringBuffer().append("The request that caused the fault is as follows").append(uddiArgs.getStringRepresentation()).toString());
			// The parse error is rethrown unchanged after the input is logged at FINE.
			throw e;
		}
		tModelKeysList = request.getTModelKeyList();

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
		if (tModelKeysList == null || tModelKeysList.size() == 0) {
			logTrace();
			throw new UDDIException(
					10030,
					Messages.getString("UDDI_MSG_No_data_provided_in_the_request"));
		}

		// Creating a backend provider object
		Object params[] = { connection };
		try {
			// Builds the backend over this command's connection; any reflective failure, including
			// one thrown inside the backend constructor, becomes internal error 10500.
			tModelHandle = (BackendDeleteTModelUddi) conBackendProvider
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
		if (!tModelHandle.isAuthorizedToPublishTModel()) {
			// Publisher authorization is checked once for the whole request, before any key is
			// looked at.
			throw new UDDIException(
					10140,
					Messages.getString("UDDI_MSG_Not_Authorized_to_Publish_TModel"));
		}
		// Validate each supplied key if they are recognized
		Iterator it = tModelKeysList.iterator();
		String tModelKey;
		// Each key must be valid and owned by the caller; the first failure throws, and because
		// execute hides nothing until validation ends, no tModel is hidden.
		while (it.hasNext()) {
			tModelKey = (String) it.next();
			if (!tModelHandle.isValidTModelKey(tModelKey)) {
				logTrace();
				throw new UDDIException(
						10210,
						MessageFormat
								.format(
										Messages
												.getString("UDDI_MSG_Invalid_tModel_Key___"),
										new Object[] { tModelKey }));
			}
			if (!tModelHandle.isOwnerOfTModel(tModelKey)) {
				// Error User of authInfo is not autorized
				logTrace();
				throw new UDDIException(
						10140,
						MessageFormat
								.format(
										Messages
												.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_TModel___"),
										new Object[] { tModelKey }));
			}
		}
	}

	/**
	 * Logs the raw input rather than the parsed request, at FINE only.
	 */
	private void logTrace() throws UDDIException {
		if (logger.isLoggable(Level.FINE))
			logger
					.fine(new StringBuffer().append("The request that caused the fault is as follows ").append(arguments.getStringRepresentation()).toString());
	}

	/**
	 * The main method
	 * 
	 * @throws UDDIException
	 */
	public void execute() throws UDDIException {

		// Validation also creates tModelHandle, which the transaction setup needs.
		validateRequest();
		boolean isTranSupported = config.isTransactionSupported();
		BackendTransaction tran = null;
		if (isTranSupported == true) {
			Connection transactionConnection = null;
			tran = new BackendTransaction(connection);
			transactionConnection = tran.beginTransaction();
			// From here hides go through the transaction's connection.
			tModelHandle.setTransactionConnection(transactionConnection);			
		}

		try {
			// hide all the tModels
			Iterator it = tModelKeysList.iterator();
			while (it.hasNext()) {
				String tModelKey = (String) it.next();
				tModelHandle.hideTModel(tModelKey);
			}

		} catch (UDDIException e) {

			if (isTranSupported == true) {
				// With a transaction, the hides already done for this request are rolled back
				// before the error is rethrown.
				tran.abortTransaction();
				if (logger.isLoggable(Level.FINE))
					logger.fine("The transaction was aborted");
			} else {

				// Without a transaction, earlier hides stay in place, so the message warns that
				// the server may have been partially updated.
				e
						.setErrorMessage(new StringBuffer().append(e.getErrorMessage()).append(Messages.getString("UDDI_MSG_Server_may_have_been_partially_updated")).toString());
			}
			throw e;
		}

		if (isTranSupported == true) {
			// Reached only when every key was hidden without a UDDIException.
			tran.commitTransaction();
			if (logger.isLoggable(Level.FINE))
				logger.fine("The transaction was committed");			
		}

		report = new DispositionReport();
		expression = Messages
				.getString("UDDI_MSG_The_deletion_was_carried_out_successfully");
		// Result 0 marks success; the report is stored in returns after the INFO log.
		report.setResult(new Result(0));
		report.setOperator(config.getOperatorsName());
		if (logger.isLoggable(Level.INFO)) {			
			logger.info(new StringBuffer().append("Hidden").append(arguments.getStringRepresentation()).toString());
		}
		returns = report;

	}

	static Class connectionClass;

	/**
	 * Converts ClassNotFoundException into an Error so the lookup can be used inside the
	 * initializer expression.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
