/*
 * Handles a delete-binding request in three stages that the caller drives. setUddiArguments parses
 * the incoming element into a DeleteBinding and keeps its key list. validateRequest checks the
 * version, namespace, emptiness, publishing rights and each key against the backend. execute runs
 * that validation again, deletes every key through one backend handle and builds a success
 * disposition report. The backend class comes from configuration and is located once by reflection
 * when this class loads. The handle created from it during validation is the one execute uses, so
 * validation must run before any deletion.
 */
package com.novell.uddi.server;

import com.novell.ecb.Connection;
import com.novell.uddi.backend.BackendDeleteBindingUddi;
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
import org.uddi4j.request.DeleteBinding;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.Result;

/**
 * DeleteBindingUddi is the implementation of the Delete binding call. This
 * object holds the request passed to it as well as encoding of the response.
 */
final class DeleteBindingUddi extends UddiCommand {

  /**
   * Parsed request. It stays null until setUddiArguments succeeds, and validateRequest
   * dereferences it, so that call must come first.
   */
  private DeleteBinding                        request;

  /**
   * Binding keys in request order. execute deletes them in this same order.
   */
  private List                                 bindingKeysList;

  /**
   * Keys already checked by validateRequest. It lets a request that names the same key twice be
   * rejected before anything is deleted.
   */
  private HashSet                              bindingkeysEncountered = new HashSet();

  /**
   * Backend handle created in validateRequest on the command's connection. execute and the
   * transaction setup rely on it being set there.
   */
  private BackendDeleteBindingUddi             bindingHandle;

  /**
   * Constructor of the configured backend class that takes a Connection. It is resolved once per
   * class load and shared by all instances.
   */
  private static Constructor                   conBackendProvider;
  static {
      logger = Logger
              .getLogger("com.novell.uddi.DeleteBindingUddi");
      try {
          // The backend class name is looked up in the configuration mapping under
          // BackendDeleteBindingUddi, so a different implementation can be plugged in without
          // changing this class.
          conBackendProvider = Class.forName(
                  UddiConfig.getClassMapping("BackendDeleteBindingUddi"))
                  .getDeclaredConstructor(
                          classForName("com.novell.ecb.Connection"));
      } catch (NoSuchMethodException e) {
          if (logger.isLoggable(Level.SEVERE))
              logger
                      .severe(Messages
                              .getString("UDDI_MSG_Unexpected_Class_file_encountered"));
          if (logger.isLoggable(Level.INFO))
              logger.info(e.getMessage());
          // The failure is recorded instead of thrown, so the class still loads; the constructor
          // below then rejects each new instance with 10500.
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

  public DeleteBindingUddi() throws UDDIException {
    // Fails fast with 10500 when the static setup could not locate the backend constructor.
    if (staticInitializationFailed) {
      throw new UDDIException(10500, Messages
          .getString("UDDI_MSG_Internal_Server_Error"));
    }
  }

  /**
   * The command fired by the Uddi server is set using this method. The method
   * builds the request DeleteBinding object for later processing. The request
   * is parsed in the uddi4j layer.
   * 
   * @param args
   * @throws UDDIException
   * 
   * @see com.novell.uddi.server.UddiCommand#setUddiArguments(UddiInputElement)
   */
  public void setUddiArguments(UddiInputElement args) throws UDDIException {
    // Stored before parsing so the raw request can still be logged by logTrace and execute.
    this.arguments = args;
    try {
      request = new DeleteBinding(args);
    } catch (UDDIException e) {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(new StringBuffer().append(
            "The request that caused the fault is as follows ").append(
            args.getStringRepresentation()).toString());
      }

      // The parse fault is rethrown unchanged after logging, so the caller sees the error code
      // chosen by uddi4j.
      throw e;
    }
    // The list may be null or empty here; validateRequest rejects both cases with 10030.
    bindingKeysList = request.getBindingKeyList();
  }

  /**
   * Validations are done on the request and authorization are checked.
   * 
   * @see com.novell.uddi.server.UddiCommand#validateRequest()
   */
  public void validateRequest() throws UDDIException {
    // Only version 2.0 requests are accepted. Any other generic value fails with 10040 before the
    // backend is touched.
    if (!request.generic.equals("2.0")) {
      logTrace();
      throw new UDDIException(10040,
          Messages
              .getString("UDDI_MSG_Unsupported_Version_Only_2.0_Requests_accepted"));
    }        
    // The request must use the default uddi4j namespace; otherwise it fails with the same 10040
    // code as a wrong version.
    if (!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE)) {
        logTrace();
        throw new UDDIException(10040,
                Messages.getString("UDDI_MSG_Unrecognized_Namespace"));
    }
    // An absent or empty key list is rejected, so the backend checks below always have at least
    // one key to work on.
    if ((bindingKeysList == null) || (bindingKeysList.size() == 0)) {
      logTrace();
      throw new UDDIException(10030, Messages
          .getString("UDDI_MSG_No_data_provided_in_the_request"));
    }
    try {
      // A new backend handle is built on each validation from the reflected constructor and the
      // command's connection. Any reflection failure is logged and reported as 10500.
      bindingHandle = (BackendDeleteBindingUddi) conBackendProvider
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

    // Checks the caller's general right to publish bindings once, before the per-key ownership
    // checks.
    if (!bindingHandle.isAuthorizedToPublishBinding()) {
      logTrace();
      throw new UDDIException(10140,
          Messages
              .getString("UDDI_MSG_Not_Authorized_to_Publish_Binding_Template"));
    }

    // validations against backend
    Iterator iterate = bindingKeysList.iterator();
    // Per-key checks run in order: duplicate, existence, ownership. For keys [A, B, A], A and B
    // pass and are recorded, then the second A fails with 10210 before any delete is attempted.
    while (iterate.hasNext()) {
      String key = (String) iterate.next();
      if (bindingkeysEncountered.contains(key)) {
        logTrace();
        throw new UDDIException(10210, MessageFormat
            .format(
                Messages
                    .getString("UDDI_MSG_Multiple_instances_of_key_found_No_deletes_performed___"),
                new Object[] { "bindingKey", key }));
      }
      if (!bindingHandle.isValidBindingKey(key)) {
        logTrace();
        throw new UDDIException(10210, MessageFormat
            .format(Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
                new Object[] { key }));
      }
      // Ownership is checked only after the key is known to be valid, so an unknown key reports
      // 10210 rather than 10140.
      if (!bindingHandle.isOwnerOfBinding(key)) {
        logTrace();
        throw new UDDIException(
            10140,
            MessageFormat
                .format(
                    Messages
                        .getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Binding_Template___"),
                    new Object[] { key }));
      }
      // A key is recorded only after all its checks pass.
      bindingkeysEncountered.add(key);
    }
  }

  /*
   * logs the request that caused a fault at FINE level
   */
  private void logTrace() throws UDDIException {
    // The level check means the request is rendered to a string only when FINE logging is on.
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
    // Transaction use is a configuration switch. It decides both how a failure is handled below
    // and whether a commit happens.
    boolean transactionSupport = config.isTransactionSupported();

    if (transactionSupport) {
      Connection ctx = null;
      gTr = new BackendTransaction(this.connection);
      ctx = gTr.beginTransaction();
      // Points the handle at the transaction's connection so every delete in the loop joins the
      // same transaction.
      bindingHandle.setTransactionConnection(ctx);
    }

    try {
      Iterator iterate = bindingKeysList.iterator();
      while (iterate.hasNext()) {
        String key = (String) iterate.next();

        // Keys are deleted one at a time. An exception stops the loop, and earlier deletes stay in
        // place unless the transaction is aborted.
        bindingHandle.deleteBindingTemplate(key);
      }
    } catch (UDDIException ue) {
      // With a transaction the earlier deletes are rolled back. Without one they remain, so the
      // error text is extended to warn that the server may have been partially updated.
      if (transactionSupport) {
        gTr.abortTransaction();
        if (logger.isLoggable(Level.FINE))
          logger.fine("The transaction was aborted");
      } else {
        ue.setErrorMessage(ue.getErrorMessage()
            + Messages.getString("UDDI_MSG_Server_may_have_been_partially_updated"));
      }
      // The same exception, possibly with its longer message, is propagated so the caller reports
      // the backend's fault code.
      throw ue;
    }
    if (transactionSupport) {
      // The commit happens only after every key was deleted without error.
      gTr.commitTransaction();
      if (logger.isLoggable(Level.FINE))
        logger.fine("The transaction was committed.");
    }

    this.report = new DispositionReport();
    this.expression = Messages
        .getString("UDDI_MSG_The_deletion_was_carried_out_successfully");
    // A result code of 0 marks the disposition report as a success.
    this.report.setResult(new Result(0));

    // The operator name is set through a static method of DispositionReport, not on this report
    // instance.
    DispositionReport.setOperator(this.config.getOperatorsName());
    // The report becomes the command's return value for the front end to format.
    returns = this.report;
    if (logger.isLoggable(Level.INFO))
      logger.info(new StringBuffer().append("Deleted").append(
          arguments.getStringRepresentation()).toString());
  }
  
  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can sit
   * inside the static initializer's expression. That error is not one of the caught exceptions, so
   * a missing Connection class aborts class initialization instead of setting the failure flag.
   */
  final static Class classForName(String name) {
      try {
          return Class.forName(name);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }

}
