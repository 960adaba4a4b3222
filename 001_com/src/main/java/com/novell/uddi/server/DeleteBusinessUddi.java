/*
 * Handles a delete-business request, following the same three-stage flow as the binding deletion.
 * The flow is: parse the arguments into a DeleteBusiness, validate the request and every business
 * key against a reflected backend handle, then delete each key, optionally inside one backend
 * transaction. The backend constructor is resolved once when the class loads. If that fails, a
 * shared flag makes the package-private constructor refuse new instances. validateRequest must run
 * before the deletes because it creates the backend handle that execute uses; execute calls it
 * first for that reason.
 */
package com.novell.uddi.server;

import com.novell.ecb.Connection;
import com.novell.uddi.backend.BackendDeleteBusinessUddi;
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
import org.uddi4j.request.DeleteBusiness;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.Result;

/**
 * DeleteBusinessUddi is the implementation of the Delete business call. This
 * object holds the request passed to it as well as encoding of the response.
 */
final class DeleteBusinessUddi extends UddiCommand {
  /**
   * Parsed request. It is null until setUddiArguments succeeds, and validateRequest reads its
   * version and namespace directly.
   */
  private DeleteBusiness             request;

  /**
   * Business keys from the request. They are validated and then deleted in list order.
   */
  private List                       businessKeysList;

  /**
   * Keys that have passed validation so far. A repeat of any of them rejects the whole request
   * before deletion.
   */
  private HashSet                    businesskeysEncountered = new HashSet();

  /**
   * Backend handle created during validation. execute deletes through it and attaches the
   * transaction connection to it.
   */
  private BackendDeleteBusinessUddi businessHandle;

  /**
   * Reflected Connection-taking constructor of the configured backend class. It is shared by all
   * instances and set once in the static block.
   */
  private static Constructor         conBackendProvider;
  static {
      logger = Logger.getLogger("com.novell.uddi.server.DeleteBusinessUddi");
      try {
          // The concrete backend class is taken from the configuration mapping under
          // BackendDeleteBusinessUddi.
          conBackendProvider = Class.forName(
                  UddiConfig.getClassMapping("BackendDeleteBusinessUddi"))
                  .getDeclaredConstructor(
                          classForName("com.novell.ecb.Connection"));
      } catch (NoSuchMethodException e) {
          if (logger.isLoggable(Level.SEVERE))
              logger
                      .severe(Messages
                              .getString("UDDI_MSG_Unexpected_Class_file_encountered"));
          if (logger.isLoggable(Level.INFO))
              logger.info(e.getMessage());
          // The failure is recorded rather than thrown so the class still loads. The constructor
          // then reports 10500 for each new command.
          staticInitializationFailed = true;
      } catch (ClassNotFoundException e) {
          if (logger.isLoggable(Level.SEVERE))
              logger
                      .severe(Messages
                              .getString("UDDI_MSG_Unexpected_Class_file_encountered"));
          if (logger.isLoggable(Level.INFO))
              logger.info(e.getMessage());
          staticInitializationFailed = true;
      }
  }

  DeleteBusinessUddi() throws UDDIException {
    // Refuses with 10500 when the backend constructor could not be resolved at class load.
    if (staticInitializationFailed) {
      throw new UDDIException(10500, Messages
          .getString("UDDI_MSG_Internal_Server_Error"));
    }
  }

  /**
   * The command fired by the Uddi server is set using this method. The method
   * build the request DeleteBusiness object for later processing. The request
   * is parsed in the uddi4j layer.
   * 
   * @param args
   * @throws UDDIException
   * 
   * @see com.novell.uddi.server.UddiCommand#setUddiArguments(UddiInputElement)
   */
  public void setUddiArguments(UddiInputElement args) throws UDDIException {
    // Kept before parsing so fault logging can print the raw request even when parsing fails.
    this.arguments = args;
    try {
      request = new DeleteBusiness(args);
    } catch (UDDIException e) {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(new StringBuffer().append(
            "The request that caused the fault is as follows")
            .append(args.getStringRepresentation()).toString());
      }
      // The uddi4j parse fault is passed on unchanged after optional FINE logging.
      throw e;
    }
    // Null or empty lists are allowed here and rejected later by validateRequest with 10030.
    businessKeysList = request.getBusinessKeyList();
  }

  /**
   * Validations are done on the request and authorization are checked.
   * 
   * @see com.novell.uddi.server.UddiCommand#validateRequest()
   */
  public void validateRequest() throws UDDIException {
    // Any version other than 2.0 is refused with 10040 before a backend handle exists.
    if (!request.generic.equals("2.0")) {
      logTrace();
      throw new UDDIException(10040,
          Messages.getString("UDDI_MSG_Unsupported_Version_Only_2.0_Requests_accepted"));
    }
    
    // A namespace other than the uddi4j default also yields 10040.
    if (!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE)) {
        logTrace();
        throw new UDDIException(10040,
                Messages.getString("UDDI_MSG_Unrecognized_Namespace"));
    }
    // Guarantees at least one key reaches the backend checks and the delete loop.
    if ((businessKeysList == null) || (businessKeysList.size() == 0)) {
      logTrace();
      throw new UDDIException(10030, Messages
          .getString("UDDI_MSG_No_data_provided_in_the_request"));
    }

    try {
        // The handle is created from the reflected constructor on the command's connection.
        // Instantiation, access and invocation failures are each logged and mapped to 10500.
        businessHandle = (BackendDeleteBusinessUddi) conBackendProvider
                .newInstance(connection);
    } catch (InstantiationException e) {
        if (logger.isLoggable(Level.SEVERE))
            logger
                    .severe(Messages
                            .getString("UDDI_MSG_Unexpected_Class_file_encountered"));
        if (logger.isLoggable(Level.INFO))
            logger.info(e.getMessage());
        throw new UDDIException(10500, Messages
                .getString("UDDI_MSG_Internal_Server_Error"));
    } catch (IllegalAccessException e) {
        if (logger.isLoggable(Level.SEVERE))
            logger
                    .severe(Messages
                            .getString("UDDI_MSG_Unexpected_Class_file_encountered"));
        if (logger.isLoggable(Level.INFO))
            logger.info(e.getMessage());
        throw new UDDIException(10500, Messages
                .getString("UDDI_MSG_Internal_Server_Error"));
    } catch (InvocationTargetException e) {
        if (logger.isLoggable(Level.SEVERE))
            logger
                    .severe(Messages
                            .getString("UDDI_MSG_Unexpected_Class_file_encountered"));
        if (logger.isLoggable(Level.INFO))
            logger.info(e.getMessage());
        throw new UDDIException(10500, Messages
                .getString("UDDI_MSG_Internal_Server_Error"));
    }
    // The general right to publish business entities is checked once, before any per-key check.
    if (!businessHandle.isAuthorizedToPublishBusiness()) {
      logTrace();
      throw new UDDIException(10140,
          Messages.getString("UDDI_MSG_Not_Authorized_to_Publish_Business_Entity"));
    }
    // validations against backend
    Iterator iterate = businessKeysList.iterator();
    // For each key the checks run in this order: duplicate, valid key, ownership. For keys [X, Y,
    // X], X and Y pass and are recorded, then the second X fails with 10210, so nothing is
    // deleted.
    while (iterate.hasNext()) {
      String key = (String) iterate.next();
      if (businesskeysEncountered.contains(key)) {
        logTrace();
        throw new UDDIException(10210, MessageFormat
            .format(
                Messages.getString("UDDI_MSG_Multiple_instances_of_key_found_No_deletes_performed___"),
                new Object[] { "businessKey", key }));
      }
      if (!businessHandle.isValidBusinessKey(key)) {
        logTrace();
        throw new UDDIException(10210, MessageFormat
            .format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"), new Object[] {
                key }));
      }
      // Ownership is checked only for valid keys, so an unknown key gives 10210 and a valid key
      // owned by another user gives 10140.
      if (!businessHandle.isOwnerOfEntity(key)) {
        logTrace();
        throw new UDDIException(
            10140,
            MessageFormat
                .format(
                    Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Entity___"),
                    new Object[] { key }));
      }
      // The key is recorded only after it passes every check for this request.
      businesskeysEncountered.add(key);
    }
  }

  /*
   * logs the request that caused a fault at FINE level
   */
  private void logTrace() throws UDDIException {
    // The request string is built only when FINE logging is enabled.
    if (logger.isLoggable(Level.FINE)) {
      logger.fine(new StringBuffer().append(
          "The request that caused the fault is as follows").append(
          arguments.getStringRepresentation()).toString());
    }
  }

  /**
   * The request is processed and the response is built to sent to the the front
   * end engine to be formatted
   * 
   * @see com.novell.uddi.server.UddiCommand#execute()
   */
  public void execute() throws UDDIException {
    // validate the request before touching the backend
    validateRequest();
    // check if transactionSupport is needed
    BackendTransaction gTr = null;
    // Configuration decides whether the deletes run inside a backend transaction.
    boolean transactionSupport = config.isTransactionSupported();


    if (transactionSupport) {
      Connection ctx = null;
      gTr = new BackendTransaction(this.connection);
      ctx = gTr.beginTransaction();
      // The handle switches to the transaction's connection, so all deletes in the loop share one
      // transaction.
      businessHandle.setTransactionConnection(ctx);
    }
    try {
         Iterator iterate = businessKeysList.iterator();
         while (iterate.hasNext()) {
            String key = (String) iterate.next();
            // Each key is deleted in turn; the first UDDIException ends the loop.
            businessHandle.deleteBusinessEntity(key);
         }
        } catch (UDDIException ue) {
            // With a transaction, everything deleted so far is rolled back. Without one, those
            // deletes stand, and the message gains a note that the server may be partially
            // updated.
            if (transactionSupport) {
                gTr.abortTransaction();
                if (logger.isLoggable(Level.FINE))
                    logger.fine("The transaction was aborted");
            } else {
                ue
                        .setErrorMessage(ue.getErrorMessage()
                                + Messages
                                        .getString("UDDI_MSG_Server_may_have_been_partially_updated"));
            }
            // Rethrows the backend's exception so its fault code reaches the caller.
            throw ue;
        }
        if (transactionSupport) {
            // Reached only when every delete succeeded, so the commit covers the whole key list.
            gTr.commitTransaction();
            if (logger.isLoggable(Level.FINE))
                logger.fine("The transaction was committed");
        }
        this.report = new DispositionReport();
        this.expression = Messages
                .getString("UDDI_MSG_The_deletion_was_carried_out_successfully");
    // Result code 0 signals a successful deletion in the report.
    this.report.setResult(new Result(0));
    // Sets the operator name through DispositionReport's static setter.
    DispositionReport.setOperator(this.config.getOperatorsName());
    // Exposes the report as the command's output for the front end to format.
    returns = this.report;
    if (logger.isLoggable(java.util.logging.Level.INFO))
      logger.info(new StringBuffer().append("Deleted").append(
          arguments.getStringRepresentation()).toString());
  }
  
  /**
   * Wraps the checked ClassNotFoundException as NoClassDefFoundError so it can be used in the
   * static initializer's expression. The static block does not catch that error, so a missing
   * Connection class fails class initialization instead of setting the failure flag.
   */
  final static Class classForName(String name) {
      try {
          return Class.forName(name);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
