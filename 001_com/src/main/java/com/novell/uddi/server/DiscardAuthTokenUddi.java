package com.novell.uddi.server;

import com.novell.uddi.resources.Messages;
import com.novell.uddi.security.AuthenticationManager;
import com.novell.uddi.security.InvalidSessionException;
import com.novell.uddi.security.NotInitializedException;
import com.novell.uddi.security.authprovider.AuthenticationServerNotAvailableException;
import com.novell.uddi.soap.data.UddiInputElement;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.request.DiscardAuthToken;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.Result;

/**
 * DiscardAuthToken is sent by a client application program to a UDDI server to
 * signal that an authentication token is no longer going to be used and is
 * free; consequently the supporting software can clear the state for the
 * session associated with the authentication token (if implemented) along with
 * all the supporting data structures.
 */

final class DiscardAuthTokenUddi extends UddiCommand {

  /**
   * One authentication manager instance is shared by every command of this class.
   */
  private static AuthenticationManager authenticationManager = AuthenticationManager.getInstance();

  private DiscardAuthToken request;

  private String authInfo;

  /**
   * The default constructor should initialize the report field with default
   * values
   */
  public DiscardAuthTokenUddi() {
    // Replaced by a fresh report only after the session is ended, so a failed discard never
    // returns a success result.
    report = new DispositionReport();
    logger = Logger.getLogger("com.novell.uddi.server.DiscardAuthTokenUddi");
  }

  /**
   * Set the parameter object containing the arguments to evaluate without
   * invoking execute()
   */
  public void setUddiArguments(UddiInputElement uddiArgs) throws UDDIException {
    arguments = uddiArgs;
    request = new DiscardAuthToken(uddiArgs);
    authInfo = request.getAuthInfoText();
  }

  /**
   * Returns the parameter object containing the results of calling execute()
   */
  public UDDIElement getUddiReturns() {
    return (report);
  }

  /**
   * The method that does the error handling
   */
  public void validateRequest() throws UDDIException {
    if (!request.generic.equals("2.0")) {
      logTrace();
      throw new UDDIException(10040, Messages.getString("UDDI_MSG_Unsupported_Version_Only_2.0_Requests_accepted"));
    }
    // Check for the valid namespace
    if (!request.namespace.equals(UDDIElement.DEFAULTNAMESPACE)) {
      logTrace();
      throw new UDDIException(10040, Messages.getString("UDDI_MSG_Unrecognized_Namespace"));
    }
    // Check for information supplied
    if (authInfo == null || authInfo.equals("")) {
      logTrace();
      throw new UDDIException(10120, Messages.getString("UDDI_MSG_No_Authentication_Token_supplied"));
    }
  }

  private void logTrace() throws UDDIException {
    if (logger.isLoggable(Level.FINE))
      logger.fine(new StringBuffer().append("The request that caused the fault is as follows ").append(arguments.getStringRepresentation()).toString());
  }

  /**
   * The main method
   */
  public void execute() throws UDDIException {
    // Validation must come first, since discardAuthToken assumes a non-empty token.
    validateRequest();
    discardAuthToken();
    if (logger.isLoggable(Level.FINE)) {
      String message = new StringBuffer().append("The session was discarded at").append(System.currentTimeMillis()).toString();
      logger.fine(message.toString());
    }
  }

  /**
   * Asks the authentication manager to end the given session.
   * 
   * @throws UDDIException
   */
  public void discardAuthToken() throws UDDIException {
    try {
      authenticationManager.unAuthenticate(authInfo);
    } catch (InvalidSessionException isex) {
      expression = isex.getMessage();
      int error_code = 10110;
      if (logger.isLoggable(Level.INFO))
        logger.info(expression);
      throw new UDDIException(error_code, expression);
    } catch (NotInitializedException ninex) {
      expression = ninex.getMessage();
      int error_code = 10500;
      if (logger.isLoggable(Level.SEVERE))
        logger.severe(expression);
      // Only the error code is sent to the client; the manager's message goes to the log at
      // SEVERE.
      throw new UDDIException(error_code);
    } catch (AuthenticationServerNotAvailableException asex) {
      expression = asex.getMessage();
      int error_code = 10500;
      if (logger.isLoggable(Level.SEVERE))
        logger.severe(expression);
      throw new UDDIException(error_code, expression);
    }

    // Reached only when unAuthenticate returned normally; result 0 means success.
    report = new DispositionReport();
    report.setResult(new Result(0));
    report.setOperator(config.getOperatorsName());
  }
}
