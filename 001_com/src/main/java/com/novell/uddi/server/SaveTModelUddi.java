/*
 * Handles a UDDI v2 save_tModel request. setUddiArguments parses the input into a SaveTModel and
 * checks each tModel's language. validateRequest checks version, namespace, publisher rights,
 * quota, keys, ownership and keyed references, and marks each tModel for creation or modification.
 * execute runs those writes through a backend object and gathers them into a TModelDetail. The
 * backend class comes from the configured class mapping and is built by reflection with the
 * command's Connection, so setConnection and setUddiArguments must come before execute, which
 * calls validateRequest itself.
 */
package com.novell.uddi.server;

import com.novell.ecb.Connection;
import com.novell.uddi.backend.BackendSaveTModelUddi;
import com.novell.uddi.backend.BackendTransaction;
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
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.request.SaveTModel;
import org.uddi4j.response.TModelDetail;

/**
 * Its state is filled by setUddiArguments and validateRequest and read by execute.
 */
final class SaveTModelUddi extends UddiCommand {
	private SaveTModel request;
	private BackendSaveTModelUddi tModelHandle;
	private List tModelsList; // List of elements
	/**
	 * Parallel to tModelsList by index: true means the entry had no key, gets a generated one and
	 * is created; false means an existing tModel is modified.
	 */
	private boolean[] commandSequence;
	/**
	 * Running total checked against the configured maximum; it starts from the backend's count of
	 * the publisher's tModels and grows by one for each new or hidden-key tModel in this request.
	 */
	private int countTModelsOwned;
	/**
	 * Key given to category references that carry no tModelKey; references using it must have a
	 * keyName and skip the backend key check.
	 */
	private static final String UDDI_ORG_GENERAL_KEYWORDS_TMODEL = "uuid:A035A07C-F362-44DD-8F95-E2B134BF43B4";

	private String operatorName;

	/**
	 * Constructor of the configured backend class taking a Connection, resolved once in the static
	 * block.
	 */
	private static Constructor conBackendProvider;

	public SaveTModelUddi() throws UDDIException {
		super();
		// The static block sets this flag when the backend constructor could not be resolved, so
		// no command is built without a backend; the client sees only error 10500.
		if (staticInitializationFailed)
			throw new UDDIException(10500,
				Messages.getString("UDDI_MSG_Internal_Server_Error"));

	}

	public void setUddiArguments(UddiInputElement uddiArguments)
		throws UDDIException {
		// Construct the SaveTModel request
		arguments = uddiArguments;
		try {
			// Parsing may throw; the catch logs the whole request at FINE before rethrowing the
			// original fault.
			request = new SaveTModel(uddiArguments);
			// Validate the language against the default language from UddiConfig
			for (Iterator e = request.getTModelList().iterator();
				e.hasNext();
				) {
				TModel tModel = (TModel) e.next();
				tModel.validateLanguage(config.getDefaultLanguage());
			}
		} catch (UDDIException ue) {
			if (logger.isLoggable(Level.FINE))
				logger.fine(
					"The request that caused the fault is as follows"
						+ uddiArguments.getStringRepresentation());
			throw ue;
		}

		// Set only after parsing and language checks pass; validateRequest later nulls entries in
		// this list and sets generated keys and operator names on its tModels.
		tModelsList = request.getTModelList();
	}

	public void validateRequest() throws UDDIException {

		// Only V2 Requests are accepted
		if (!request.generic.equals("2.0")) {
			logTrace();
			throw new UDDIException(
				10040,
				Messages.getString("UDDI_MSG_Unsupported_Version_Only_2.0_Requests_accepted"));
		}

		if (!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE)) {
			logTrace();
			throw new UDDIException(
				10040,
				Messages.getString("UDDI_MSG_Unrecognized_Namespace"));
		}

		// check whether user is authorized to publish TModels
		try
		{
			// A new backend object is built from the connection set via setConnection; each
			// reflection failure is logged and reported only as internal error 10500.
			tModelHandle = (BackendSaveTModelUddi) 
				conBackendProvider.newInstance( 
				new Object[] { connection } );
		} catch (InstantiationException e)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			if (logger.isLoggable(Level.INFO))
				logger.info(e.getMessage());

			throw new UDDIException(
				10500,
				Messages.getString("UDDI_MSG_Internal_Server_Error"));

		} //throw exception no point proceeding
		catch (IllegalAccessException e)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			if (logger.isLoggable(Level.INFO))
				logger.info(e.getMessage());

			throw new UDDIException(
				10500,
				Messages.getString("UDDI_MSG_Internal_Server_Error"));

		} //throw exception no point proceeding
		catch (InvocationTargetException e)
			{
				if (logger.isLoggable(Level.SEVERE))
					logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
				if (logger.isLoggable(Level.INFO))
					logger.info(e.getMessage());

				throw new UDDIException(
					10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));

		} //throw exception no point proceeding

		// Authorized to Publish?
		if (!tModelHandle.isAuthorizedToPublishTModel()) {
			throw new UDDIException(
				10140,
				Messages.getString("UDDI_MSG_Not_Authorized_to_Publish_TModel"));
		}

		// Checked after authorization, so an unauthorized publisher gets 10140 even for an empty
		// request.
		if (tModelsList == null || tModelsList.size() == 0) {
			throw new UDDIException(
				10030,
				Messages.getString("UDDI_MSG_No_data_available_to_save"));
		}

		// commandSequence marks the tModels to be created. For duplicate tModelKeys
		// only the last occurrence is kept, earlier ones are nulled.

		countTModelsOwned = 0;
		List tModelHiddenKeys = null;

		operatorName = config.getOperatorsName();
		commandSequence = new boolean[tModelsList.size()];

		int maxTModelsAllowed = config.getMaxTModels();
		// Zero means no limit: the backend count and hidden keys are not fetched, tModelHiddenKeys
		// stays null, and the short-circuit below keeps it from being read.
		if (maxTModelsAllowed != 0) { // limit set
			countTModelsOwned = tModelHandle.getCountOfTModels(); // those that belong to them
			tModelHiddenKeys = tModelHandle.getHiddenTModelKeys();
			// Convert tModelKeys to lowercase
			for (int i = 0; i < tModelHiddenKeys.size(); i++)
			{
				// Lowercased so the lookup below, which lowercases the incoming key, matches
				// regardless of case.
				tModelHiddenKeys.set(i, ( (String) tModelHiddenKeys.get(i)).toLowerCase() );
			}
		}
		// Holds the key seen at each position of tModelsList, or null for generated or superseded
		// ones, so an index found here is also an index into tModelsList.
		List tKeysReceived = new ArrayList(tModelsList.size());

		for (int i = 0, size = tModelsList.size(); i < size; i++) {
			TModel tModel = (TModel) tModelsList.get(i);

			String tModelKey = tModel.getTModelKey();
			if (tModelKey.equals("")) {
				// Save_tModel without tModelKey
				if (maxTModelsAllowed != 0 && // limit set
					++countTModelsOwned > maxTModelsAllowed) {
					throw new UDDIException(
						10160,
						MessageFormat.format(
							Messages.getString("UDDI_MSG_Permitted_number_of_tModels___"),
							new Object[] { new Integer(maxTModelsAllowed)}));
				}

				// Created entries never take part in the duplicate check, because their key is not
				// recorded in tKeysReceived.
				String tmpKey = UUIDGenerator.createUUID();
				try {
					tModel.setTModelKey(
						new StringBuffer("uuid:").append(tmpKey).toString());
				} catch (org.uddi4j.datatype.MalformedUUIDException mue) {
					// ignore this as we know the format
				}
				commandSequence[i] = true;
				tKeysReceived.add(null); // keeps positions aligned with tModelsList
			} else {
				// Saving a hidden tModel counts against the quota like a new one; removing the key
				// afterwards stops a repeat of that key in this request from counting twice.
				if (maxTModelsAllowed != 0
					&& tModelHiddenKeys.contains(tModelKey.toLowerCase()))
				{
					// Save_tModel with the tModelKey of a hidden tModel
					if (++countTModelsOwned > maxTModelsAllowed) { // limit reached
						throw new UDDIException(
							10160,
							MessageFormat.format(
								Messages.getString("UDDI_MSG_Permitted_number_of_tModels___"),
								new Object[] { new Integer(maxTModelsAllowed)}));
					}
					// ignore this hidden tModelKey from now on
					tModelHiddenKeys.remove(tModelKey.toLowerCase());
				}
				// Validity is checked before ownership, so an unknown key reports 10210 rather
				// than a rights fault.
				if (!tModelHandle.isValidTModelKey(tModelKey)) {
					// An invalid tModelKey fails the whole request
					logTrace();
					throw new UDDIException(
						10210,
						MessageFormat.format(
							Messages.getString("UDDI_MSG_Invalid_tModel_Key___"),
							new Object[] { tModelKey }));
				}
				if (!tModelHandle.isOwnerOfTModel(tModelKey)) {
					// The user must own the tModel to modify it
					logTrace();
					throw new UDDIException(
						10140,
						MessageFormat.format(
							Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_TModel___"),
							new Object[] { tModelKey }));
				}
				// Check for duplicate tModels in one call
				int pos;
				// Match is exact and case-sensitive. Example: keys K, empty, K give positions 0
				// modify, 1 create, 2 modify; at position 2 entry 0 is nulled in both lists, so
				// execute skips it and only the last K is saved.
				if ((pos = tKeysReceived.indexOf(tModelKey)) != -1) {
					tModelsList.set(pos, null); // null earlier one
					tKeysReceived.set(pos, null);
				}
				tKeysReceived.add(tModelKey);
				commandSequence[i] = false; // Modification
			}

			// Set operator name from configuration
			tModel.setOperator(operatorName);

			// Validate categoryBag <keyedReference> contents
			CategoryBag categoryBag = tModel.getCategoryBag();
			// Bag checks still run for a tModel whose entry was nulled as a duplicate; a bag that
			// is present but empty is rejected.
			if (categoryBag != null) {
				validateCategoryBag(categoryBag);
			}

			// Validate identifierBag <keyedReference> contents: keyValue present
			IdentifierBag identifierBag = tModel.getIdentifierBag();
			if (identifierBag != null) {
				validateIdentifierBag(identifierBag);
			}
		}
	}

	/**
	 * Logs the full raw request at FINE, called before throwing version, namespace and key faults.
	 */
	private void logTrace() throws UDDIException {
		if (logger.isLoggable(Level.FINE))
			logger.fine(
				"The request that caused the fault is as follows"
					+ arguments.getStringRepresentation());
	}

	public void execute() throws UDDIException {
		// Validation fills tModelsList, commandSequence and tModelHandle, which the loop below
		// depends on.
		validateRequest();

		boolean transactionSupported = config.isTransactionSupported();
		BackendTransaction transaction = null;
		if (transactionSupported) {
			Connection conn = null;
			// With transactions enabled, the backend writes through the transaction's connection,
			// so every create and modify is committed or rolled back together.
			transaction = new BackendTransaction(this.connection);
			conn = transaction.beginTransaction();
			tModelHandle.setTransactionConnection(conn);
		}
		try {
			TModelDetail results = new TModelDetail();

		for (int i = 0; i < tModelsList.size(); i++)
		{
			TModel tModel = (TModel) tModelsList.get(i);
			// Only keyed entries are nulled as duplicates, so a null can appear only on the
			// modification branch.
			if (commandSequence[i]) {
				// Creation
				tModelHandle.createTModel(tModel);
			} else // Modification
			{
				if (tModel == null)
				{
					// Earlier duplicate nulled during validation.
					// Do nothing for this tModelKey.
					continue;
				}
				tModelHandle.modifyTModel(tModel);
			}
			// TModel must be added in result after being inserted or modified
			results.add(tModel);
		}

		// Results keep request order minus skipped duplicates, and created tModels carry their
		// generated keys.
		results.setOperator(operatorName);
		returns = results;
		} 
		catch (UDDIException ue) {
			// Without a transaction, earlier writes in the loop stay in place, so the message
			// warns of a partial update; either way the fault is rethrown.
			if (transactionSupported) {
				transaction.abortTransaction();
				if (logger.isLoggable(Level.FINE)) {
					String message = "The transaction was aborted";
					logger.fine(message);
				}
			} else {
				ue.setErrorMessage(
					ue.getErrorMessage()
						+ Messages.getString("UDDI_MSG_Server_may_have_been_partially_updated"));
			}
			throw ue;
		}
		if (transactionSupported) {
			transaction.commitTransaction();
			if (logger.isLoggable(Level.FINE)) {
				String message = "The transaction was committed.";
				logger.fine(message);
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			String message =
				"The complete response sent to the client is as follows";
			logger.fine(returns.toString());
		}
	}

	private void validateIdentifierBag(IdentifierBag identifierBag)
		throws UDDIException {
		if (identifierBag == null)
			return;

		// A present identifierBag must hold at least one keyed reference; the INFO message is the
		// inherited expression field.
		if (identifierBag.count() == 0) {
			if (logger.isLoggable(Level.INFO)) {
				logger.info(expression);
			}
			throw new UDDIException(
				10030,
				Messages.getString("UDDI_MSG_identifierBag_cannot_be_empty"));
		}

		for (Iterator e = identifierBag.getKeyedReferencesList().iterator();
			e.hasNext();
			) {
			KeyedReference kr = (KeyedReference) e.next();
			String tModelKey = kr.getTModelKey();
			// Unlike category references, an identifier reference may omit its tModelKey; only a
			// non-empty one is checked with the backend.
			if (tModelKey != null && !tModelKey.equals("")
				&& !tModelHandle.isValidTModelKey(tModelKey)) {
				logTrace();
				throw new UDDIException(
					10210,
					MessageFormat.format(
						Messages.getString("UDDI_MSG_Invalid_tModel_Key___"),
						new Object[] { tModelKey }));
			}

			String keyValue = kr.getKeyValue();
			if ((keyValue == null) || (keyValue.equals(""))) {
				if (logger.isLoggable(Level.INFO)) {
					logger.info(expression);
				}
				throw new UDDIException(
					10030,
					Messages.getString("UDDI_MSG_keyValue_cannot_be_empty"));
			}
		}
	}

	private void validateCategoryBag(CategoryBag categoryBag)
		throws UDDIException {
		if (categoryBag == null)
			return;

		if (categoryBag.count() == 0) {
			if (logger.isLoggable(Level.INFO)) {
				logger.info(expression);
			}
			throw new UDDIException(
				10030,
				Messages.getString("UDDI_MSG_categoryBag_cannot_be_empty"));
		}

		Iterator e;
		for (e = categoryBag.getKeyedReferencesList().iterator();
			e.hasNext();
			) {
			KeyedReference kr = (KeyedReference) e.next();
			String tModelKey = kr.getTModelKey();
			// A reference without tModelKey is treated as a general keyword: it must give a
			// keyName and is then assigned that key, which changes the saved tModel.
			if (tModelKey == null || tModelKey.equals("")) {
				String keyName = kr.getKeyName();
				if ((keyName == null) || (keyName.equals(""))) {
					if (logger.isLoggable(Level.INFO)) {
						logger.info(expression);
					}
					throw new UDDIException(
						10030,
						Messages.getString("UDDI_MSG_keyName_cannot_be_empty_for_uddi-org_general_keyword"));
				}

				kr.setTModelKey(UDDI_ORG_GENERAL_KEYWORDS_TMODEL);
			} else {
				// The general keywords key matches ignoring case and is accepted without asking
				// the backend; any other key must be valid there.
				if (tModelKey.equalsIgnoreCase(UDDI_ORG_GENERAL_KEYWORDS_TMODEL)) {
					String keyName = kr.getKeyName();
					if ((keyName == null) || (keyName.equals(""))) {
						if (logger.isLoggable(Level.INFO)) {
							logger.info(expression);
						}
						throw new UDDIException(
							10030,
							Messages.getString("UDDI_MSG_keyName_cannot_be_empty_for_uddi-org_general_keyword"));
					}
				} else if (!tModelHandle.isValidTModelKey(tModelKey)) {
					logTrace();
					throw new UDDIException(
						10210,
						MessageFormat.format(
							Messages.getString("UDDI_MSG_Invalid_tModel_Key___"),
							new Object[] { tModelKey }));
				}
			}

			String keyValue = kr.getKeyValue();
			if ((keyValue == null) || (keyValue.equals(""))) {
				if (logger.isLoggable(Level.INFO)) {
					logger.info(expression);
				}
				throw new UDDIException(
					10030,
					Messages.getString("UDDI_MSG_keyValue_cannot_be_empty"));
			}
		}
	}
	// All static initializations put into static block
	// to catch and remove exceptions.
	static
	{
		// Sets the static logger declared in UddiCommand, which this class's methods write to.
		logger = Logger.getLogger("com.novell.uddi.server.SaveTModelUddi");
		try
		{		
			// reflection for backend instantiation
			Class cls = Class.forName( UddiConfig.getClassMapping( 
				"BackendSaveTModelUddi" ) );
			// Parameter list for the backend constructor, a single com.novell.ecb.Connection;
			// connectionClass is loaded on first use and kept.
			Class[] args = { SaveTModelUddi.connectionClass == null ?
				(connectionClass = classForName  
				("com.novell.ecb.Connection")) : SaveTModelUddi.connectionClass };
			conBackendProvider = cls.getDeclaredConstructor( args );
		}
		catch (NoSuchMethodException e)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			if (logger.isLoggable(Level.INFO))
				logger.info(e.getMessage());
		
			// Failure is recorded instead of thrown, so class loading still succeeds and the
			// constructor can report error 10500.
			staticInitializationFailed = true;
		}
		catch (ClassNotFoundException e)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.severe(Messages.getString("UDDI_MSG_Unexpected_Class_file_encountered"));
			if (logger.isLoggable(Level.INFO))
				logger.info(e.getMessage());
		
			staticInitializationFailed = true;
		}
	}

	// These methods are all for reflection in the static block.

	static Class connectionClass;

	/**
	 * A missing class becomes NoClassDefFoundError, an Error that the static block's
	 * ClassNotFoundException handler does not catch.
	 */
	static Class classForName( String className ) {
		try
		{
			return Class.forName( className );
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
