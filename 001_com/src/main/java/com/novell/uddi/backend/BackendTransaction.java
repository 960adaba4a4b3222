/*
 * Runs one LDAP transaction over a directory connection: beginTransaction starts it, and
 * commitTransaction or abortTransaction ends it. The transaction cookie returned at begin is kept
 * in an instance field and sent with the commit or abort, so begin must succeed before either is
 * called. Every directory failure is logged as a warning and rethrown as a UDDIException. A
 * communication failure in the root cause gets code 101 and its own message, while other failures
 * get code 10500.
 */
package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.AbortLdapTransaction;
import com.novell.ecb.ldap.BeginLdapTransaction;
import com.novell.ecb.ldap.CommitLdapTransaction;
import com.novell.ecb.ldap.LdapConnection;
import com.novell.ecb.ldap.LdapException;
import com.novell.ecb.ldap.control.GroupingControl;
import com.novell.uddi.resources.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.ldap.Control;

import org.uddi4j.UDDIException;

/**
 * Helper class for managing backend directory transactions.
 */
public class BackendTransaction
{
    /**
     * Shared by all instances; each warning below is guarded by isLoggable so the message string
     * is only built when warnings are enabled.
     */
    private static Logger logger =
        Logger.getLogger("com.novell.uddi.backend.BackendTransaction");

    /**
     * Set only by a successful beginTransaction; until then it holds the int default 0, which
     * commit and abort would send unchanged.
     */
    private int transactionID;
    private LdapConnection connection;

    public BackendTransaction(Connection connection)
    {
        // The cast throws ClassCastException at construction if the given connection is not an
        // LdapConnection.
        this.connection = (LdapConnection)connection;
    }
    
    /**
     * Start a transaction and return a connection that carries the
     * transaction's grouping control.
     */
    public Connection beginTransaction() throws UDDIException
    {
	    try
	    {
	        BeginLdapTransaction beginTransOp =
	            new BeginLdapTransaction(connection); 
	
	        // Starts the transaction on the server; if this fails, transactionID keeps its
	        // previous value.
	        beginTransOp.execute();
	        
	        // Save the cookie
	        transactionID = beginTransOp.getTransactionCookie();
	        
	        // Get the grouping control and return an LdapConnection with that control.
	        try
	        {
	            // Runs after the cookie is saved, so a failure here still leaves abortTransaction
	            // able to end the server-side transaction.
	            GroupingControl groupingControl = beginTransOp.getGroupingControl();
	            // Per the javadoc, the caller must send its grouped operations through this new
	            // connection; the field keeps the plain one for commit and abort.
	            return connection.newInstance(new Control[]{groupingControl});
	    	}
	    	catch(Exception e)
	    	{
	            // Any failure while fetching the control or building the connection is reported as
	            // a directory server error.
	            throw new UDDIException(
	                10500,
	                Messages.getString("UDDI_MSG_Directory_Server_Error")); 
	    	}
	    }
        catch(LdapException e)
        {
            // The result code is read only for the log line; begin maps failures by root cause
            // alone.
            int ldapCode = e.getLdapResultCode();
            
            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning("Begin transaction returned: " +
                    ldapCode + " " + e.getMessage());
            }
            
            // A root cause of CommunicationException gets code 101 so callers can tell a lost link
            // from a server-side refusal.
            if (e.getRootCause() instanceof javax.naming.CommunicationException)
            {
                throw new UDDIException(
                    101,
                    Messages.getString("UDDI_MSG_Directory_Communication_Error"));
            }
            
            throw new UDDIException(
                10500,
                Messages.getString("UDDI_MSG_Directory_Server_Error"));
        }
        catch (CommandException e)
        {
            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning("Begin transaction failed: " + e.getMessage());
            }
            
            // Non-LDAP command failures are reported as an internal error, still under code 10500.
            throw new UDDIException(
                10500,
                Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
    }

    /**
     * Commit any operations completed since the transaction was started.
     */
    public void commitTransaction() throws UDDIException
    {
        try
        {
            // Uses the plain connection and the cookie saved by beginTransaction.
            CommitLdapTransaction commitTransOp =
                new CommitLdapTransaction(connection, transactionID); 
    
            commitTransOp.execute();
        }
        catch(LdapException e)
        {
            int ldapCode = e.getLdapResultCode();
            
            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning("Commit transaction returned: " +
                    ldapCode + " " + e.getMessage());
            }
            
            // 32: no such object, 50: insufficient access rights
            if ((ldapCode == 32)
                || (ldapCode == 50))
            {
                // These two codes are tested before the root cause, so they yield the generic
                // processing message even when a communication fault lies underneath.
                throw new UDDIException(
                    10500,
                    Messages.getString("UDDI_MSG_Error_Processing_The_Request"));
            }
            
            if (e.getRootCause() instanceof javax.naming.CommunicationException)
            {
                throw new UDDIException(
                    101,
                    Messages.getString("UDDI_MSG_Directory_Communication_Error"));
            }
            
            // Any other LDAP failure that is not a communication fault lands here.
            throw new UDDIException(
                10500,
                Messages.getString("UDDI_MSG_Directory_Server_Error"));
        }
        catch (CommandException e)
        {
            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning("Commit transaction failed: " + e.getMessage());
            }
            
            throw new UDDIException(
                10500,
                Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
    }

    /**
     * Abort any operations completed since the transaction was started.
     */
    public void abortTransaction() throws UDDIException
    {
        try
        {
            // Same cookie and plain connection as commit; abort has no special result codes and
            // maps failures only by root cause.
            AbortLdapTransaction abortTransOp =
                new AbortLdapTransaction(connection, transactionID); 
    
            abortTransOp.execute();
        }
        catch (LdapException e)
        {
            int ldapCode = e.getLdapResultCode();
            
            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning("Abort transaction returned: " +
                    ldapCode + " " + e.getMessage());
            }
            
            if (e.getRootCause() instanceof javax.naming.CommunicationException)
            {
                throw new UDDIException(
                    101,
                    Messages.getString("UDDI_MSG_Directory_Communication_Error"));
            }

            // Abort failures reach the caller as exceptions too, so a caller aborting from an
            // error path can have the original error replaced by this one.
            throw new UDDIException(
                10500,
                Messages.getString("UDDI_MSG_Directory_Server_Error"));
        }
        catch (CommandException e)
        {
            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning("Abort transaction failed: " + e.getMessage());
            }
            
            throw new UDDIException(
                10500,
                Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
    }
}
