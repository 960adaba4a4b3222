/*
 * Handles a get-auth-token request: setUddiArguments parses the incoming element and keeps its
 * user ID and credential, and execute validates them and asks the shared authentication manager to
 * authenticate them. Each checked failure from the manager becomes a UDDIException with a numeric
 * code. A successful result string becomes an AuthToken carrying the configured operator name,
 * stored in the inherited returns field. setUddiArguments must run before execute, because
 * validation and authentication read the fields it fills.
 */
package com.novell.uddi.server;

import com.novell.uddi.resources.Messages;
import com.novell.uddi.security.AuthAttemptLimitExceededException;
import com.novell.uddi.security.AuthenticationManager;
import com.novell.uddi.security.AuthenticationRequestNotAcceptedException;
import com.novell.uddi.security.NotInitializedException;
import com.novell.uddi.security.authprovider.AuthenticationServerNotAvailableException;
import com.novell.uddi.security.authprovider.InvalidCredentialsException;
import com.novell.uddi.soap.data.UddiInputElement;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.request.GetAuthToken;
import org.uddi4j.response.AuthToken;

final class GetAuthTokenUddi extends UddiCommand {
    /**
     * Fetched once when the class loads and shared by every instance of this command.
     */
    private static AuthenticationManager am;
    private GetAuthToken request;
    private String credentials;
    private String userId;

    static {
        am = AuthenticationManager.getInstance();
    }

    
    public GetAuthTokenUddi() {
        logger = Logger.getLogger(
        "com.novell.uddi.server.GetAuthTokenUddi");
    }

    public UddiInputElement getUddiArguments() {
	return arguments;
    }

    public void setUddiArguments(UddiInputElement arg)
	throws UDDIException {
	this.arguments = arg;
	this.request = new GetAuthToken(this.arguments);
	// Either value may be null here; validateRequest rejects that case with code 10030 rather than
	// passing it on to the authenticator.
	userId = request.getUserID();
	credentials = request.getCred();
    }

    private void validateRequest() throws UDDIException {
	// The checks run in a fixed order: version, then namespace, then missing credentials. A
	// request with a wrong version is therefore rejected with 10040 even if its credentials are
	// also absent.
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

	if (userId == null || credentials == null) {
	    if (logger.isLoggable(Level.INFO)) {
		// the request carries the password, so only the user is logged
		logger.info(new StringBuffer()
		    .append("Incomplete credentials supplied for user ")
		    .append(userId)
		    .toString());
	    }
	    throw new UDDIException(
		10030,
                Messages.getString("UDDI_MSG_Credentials_supplied_has_one_or_more_elements_missing"));
	}
    }

    public void execute() throws UDDIException {
	// Validation has to come first, since getAuthToken relies on userId and credentials being
	// non-null.
	validateRequest();
	returns = getAuthToken();
        if (logger.isLoggable(Level.FINE)) {
	    String tempStr = new StringBuffer()
		.append("The user ")
		.append(userId)
		.append("logged in at ")
		.append(System.currentTimeMillis())
		.toString();
	    logger.fine(tempStr);
	}
    }
    
    private void logTrace() throws UDDIException {
	if (logger.isLoggable(Level.FINE)) {
            // the request carries the password, so only the user is logged
            logger.fine(new StringBuffer()
		.append("The request that caused the fault came from user ")
		.append(userId)
		.toString());
	}
    }

    /**
     * A refused request maps to 10400, and both the attempt limit and bad credentials map to
     * 10150. An unreachable server or an uninitialized manager maps to 10500. The failure text is
     * also kept in the inherited expression field and logged, at SEVERE for the two 10500 cases
     * and at INFO for the rest.
     */
    private AuthToken getAuthToken() throws UDDIException {
	String authInfo = null;
	try {
	    authInfo = am.authenticate(userId, credentials);
        } catch (AuthenticationRequestNotAcceptedException ianae) {
	    expression = ianae.getMessage();
	    int errorCode = 10400;
	    if (logger.isLoggable(Level.INFO)) {
		logger.info(expression);
	    }
	    throw new UDDIException(errorCode, expression);
	} catch (AuthAttemptLimitExceededException aalee) {
	    expression = aalee.getMessage();
	    int errorCode = 10150;
	    if (logger.isLoggable(Level.INFO)) {
		logger.info(expression);
	    }
	    throw new UDDIException(errorCode, expression);
	} catch (AuthenticationServerNotAvailableException asnae) {
	    expression = asnae.getMessage();
	    int errorCode = 10500;
	    if (logger.isLoggable(Level.SEVERE)) {
		logger.severe(expression);
	    }
	    throw new UDDIException(errorCode, expression);
	} catch (InvalidCredentialsException ice) {
	    expression = ice.getMessage();
	    int errorCode = 10150;
	    if (logger.isLoggable(Level.INFO)) {
		logger.info(expression);
	    }
	    throw new UDDIException(errorCode, expression);
	} catch (NotInitializedException nie) {
	    expression = nie.getMessage();
	    int errorCode = 10500;
	    if (logger.isLoggable(Level.SEVERE)) {
		logger.severe(expression);
	    }
	    // Unlike the other branches, this one passes only the code, so the fault sent back carries
	    // no message text.
	    throw new UDDIException(errorCode);
        }  

	// Reached only when authenticate returned without throwing; its result becomes the token's
	// content.
	AuthToken at = new AuthToken(authInfo);
	String operatorName = config.getOperatorsName();
	at.setOperator(operatorName);
	return at;
    }

}
