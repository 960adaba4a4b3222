package com.novell.uddi.security.authprovider;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.AuthenticateLdap;
import com.novell.ecb.ldap.LdapAuthenticationException;
import com.novell.ecb.ldap.LdapCommunicationException;
import com.novell.ecb.ldap.LdapConnection;
import com.novell.ecb.ldap.LdapException;
import com.novell.ecb.ldap.LdapInvalidAttributeValueException;
import com.novell.ecb.ldap.LdapInvalidNameException;
import com.novell.ecb.ldap.LdapNameNotFoundException;
import com.novell.ecb.ldap.LdapNoPermissionException;
import com.novell.ecb.ldap.LdapOperationNotSupportedException;
import com.novell.ecb.ldap.LdapSecurityException;
import com.novell.ecb.ldap.SearchLdapEntries;
import com.novell.ecb.ldap.UnauthenticateLdap;
import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.resources.Messages;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>This class is the LDAP implementation of the <code>AuthenticationProvider</code>
 * for providing the necessary functionality for authentication.
 * </p>
 *
 */
public final class LDAPAuthenticationProvider implements AuthenticationProvider
{
    /**
     * The Logger object associated with this class.
     */
    private static final Logger logger = Logger.getLogger("com.novell.uddi.security.AuthenticationManager.LDAPAuthenticationProvider");
    /*
     *  The URL for the authentication server
     */
    private String ldapUrl = "ldap://127.0.0.1:389";
    /*
     * The list of contexts specified in the configuration file for searching
     * a user
     */
    private Vector userContexts;
    /*
     * The anonymous connection of the LDAP provider which is used for searching
     * the user DNs. This would be reused
     */
    private Connection publiccon = null;
    /*
     *  Used to indicate whether the connection to LDAP
     *  repository needs to be set to be SSL or not
     */
    private boolean sslForLDAP = false;
    /*
     *  The Configuration object of the UDDI node
     */
    private UddiConfig config = null;

    /**
     * This method is used to set the ssl for jndi connections
     *
     * @param flag representing whether the connection to the
     *					repository should be set to be ssl or not
     * @return Nothing
     *
     */
    public void setSSL(boolean flag)
    {
        // Read at each bind in authenticate and getAnonymousConnection, so set it before init to
        // make the initial anonymous connection use SSL.
        this.sslForLDAP = flag;
        // The explicit return has no effect.
        return;
    }

    /**
     * This method does any initialization that needs to be done before
     * starting to use the <code>LDAPAuthenticationProvider</code>.
     *
     * @param  config The <code>UddiConfig</code> object containing the
     *                 configuration information
     * @return true if the initialization succeeds otherwise false
     */
    public boolean init(UddiConfig config)
    {
        try
        {
            // With a null config there is no URL or user context list, so init fails before it
            // touches any field.
            if (config == null)
            {
                if(logger.isLoggable(Level.FINE))
                    logger.fine("AuthenticationManager.LDAPAuthenticationProvider.init()...Initialization Failed");

                return false;
            }
            // The list starts empty; getFDN fills it again from config on every lookup.
            userContexts = new Vector();
            this.config = config;

            // This replaces the default local address; it must happen before the anonymous bind
            // below, which connects to ldapUrl.
            ldapUrl = this.config.getLdapURL();
            // This shared anonymous connection is what getFDN searches with, so init must succeed
            // before authenticate can resolve any user.
            publiccon =  getAnonymousConnection();
            // A null result means the anonymous bind was refused for a reason other than result
            // code 13, or failed without a communication error.
            if(publiccon == null)
            {
                if(logger.isLoggable(Level.FINE))
                    logger.fine("AuthenticationManager.LDAPAuthenticationProvider.init()...Initialization Failed");

                return false;
            }
            else
            {
                if(logger.isLoggable(Level.FINE))
                    logger.fine("AuthenticationManager.LDAPAuthenticationProvider.init()...Authentication Providers Initialized Successfully");

                return true;
            }
        }
        catch (AuthenticationServerNotAvailableException e)
        {
            if(logger.isLoggable(Level.SEVERE))
            {
                // Failures are reported only through the SEVERE log and a false result; no
                // exception leaves init.
                String formatMsg = MessageFormat.format(Messages.getString("UDDI_MSG_Exception_in_module"), //$NON-NLS-1$
                                           new Object[] {"AuthenticationServerNotAvailableException", //$NON-NLS-1$
                                                         "AuthenticationManager." + //$NON-NLS-1$
                                                           "LDAPAuthenticationProvider.init()..."}); //$NON-NLS-1$
                logger.severe(formatMsg);
                logger.severe(Messages.getString("UDDI_MSG_Communication_to_the_Authentication_Server_failed")); //$NON-NLS-1$
            }
            return false;
        }
        catch (Exception e)
        {
            // Any other failure, including a runtime error from config, also makes init return
            // false.
            if(logger.isLoggable(Level.SEVERE))
            {
                String formatMsg = MessageFormat.format(Messages.getString("UDDI_MSG_Exception_in_module"), //$NON-NLS-1$
                                           new Object[] {"Exception", //$NON-NLS-1$
                                                         "AuthenticationManager." + //$NON-NLS-1$
                                                           "LDAPAuthenticationProvider.init()..."}); //$NON-NLS-1$
                logger.severe(formatMsg);
                logger.severe(e.getMessage());
            }
            return false;
        }
    }

    /**
     * This method returns a connection object based on
     * authentication of the user credentials supplied.
     *
     * @param username   A String representing the username whose credentials are to be
     *                   verified
     * @param password   A String representing the password of the username whose
     *                   credentials are to be verified
     * @return a Connection object after successfully establishing a connection to repository
     * @exception AuthenticationServerNotAvailableException
     * @exception InvalidCredentialsException
     */

    public Connection authenticate(String username, String password)
                throws AuthenticationServerNotAvailableException, InvalidCredentialsException
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("AuthenticationManager.LDAPAuthenticationProvider.authenticate()...");
        }

        // Missing credentials give a null connection rather than an exception; verifyCredentials
        // treats null as a server failure.
        if(username == null || password == null)
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("AuthenticationManager.LDAPAuthenticationProvider.authenticate()...null credentials passed");
            }
            return null;
        }
        else
        {
            // An empty password would make the server accept an unauthenticated bind.
            if(password.length() == 0)
            {
                throw new InvalidCredentialsException(Messages.getString("UDDI_MSG_Authentication_Failed_Check_the_credentials")); //$NON-NLS-1$
            }
            try
            {
                // The username is a cn value; the bind needs the full DN, which getFDN resolves
                // through the anonymous connection.
                String fdn =  getFDN(username);
                AuthenticateLdap authenticateLdap = new AuthenticateLdap();
                authenticateLdap.setURL(ldapUrl);
                authenticateLdap.setDN(fdn);
                authenticateLdap.setPassword(password);
                // Uses the flag set through setSSL when this call is made.
                if (sslForLDAP)
                {
                    authenticateLdap.setProtocol("ssl");
                }
                authenticateLdap.execute();

                // The caller owns this connection and must release it with unAuthenticate.
                Connection con = authenticateLdap.getLdapConnection();

                return con;

            }
            catch(LdapCommunicationException e)
            {
                 // A transport failure is kept apart from bad credentials so that callers can tell
                 // an outage from a login error.
                 throw new AuthenticationServerNotAvailableException(Messages.getString("UDDI_MSG_Communication_to_the_Authentication_Server_failed")); //$NON-NLS-1$

            }
            catch(LdapInvalidNameException e)
            {
                // An unknown or malformed name gets the same message as a disallowed operation.
                throw new InvalidCredentialsException(Messages.getString("UDDI_MSG_Invalid_User_ID_Passed_OR_Operation_Not_Allowed"));
            }
            catch(LdapNameNotFoundException e)
            {
                throw new InvalidCredentialsException(Messages.getString("UDDI_MSG_Invalid_User_ID_Passed_OR_Operation_Not_Allowed"));
            }
            catch (LdapAuthenticationException e)
            {
                // LDAP result code 13: confidentiality required
                if(e.getLdapResultCode() == 13)
                {
                    // The server requires a protected connection, which the client cannot fix by
                    // changing the password, so this is treated as a server-side failure.
                    throw new AuthenticationServerNotAvailableException(Messages.getString("UDDI_MSG_Authentication_Failed_Server_Error")); //$NON-NLS-1$
                }
                else
                {
                    // Any other bind rejection counts as wrong credentials.
                    throw new InvalidCredentialsException(Messages.getString("UDDI_MSG_Authentication_Failed_Check_the_credentials")); //$NON-NLS-1$
                }
            }
            catch (LdapInvalidAttributeValueException e)
            {
                throw new InvalidCredentialsException(Messages.getString("UDDI_MSG_Authentication_Failed_Check_the_credentials")); //$NON-NLS-1$
            }
            catch (LdapNoPermissionException e)
            {
                throw new InvalidCredentialsException(Messages.getString("UDDI_MSG_Authentication_Failed_Check_the_credentials")); //$NON-NLS-1$
            }
            catch (LdapOperationNotSupportedException e)
            {
                throw new InvalidCredentialsException(Messages.getString("UDDI_MSG_Invalid_User_ID_Passed_OR_Operation_Not_Allowed"));
            }
            catch(LdapSecurityException e)
            {
                throw new InvalidCredentialsException(Messages.getString("UDDI_MSG_Authentication_Failed_Check_the_credentials")); //$NON-NLS-1$
            }
            catch(CommandException e)
            {
                // A generic command failure counts as an outage only when its message names the
                // JNDI CommunicationException; any other one gives a null connection. A null
                // message would make this line throw NullPointerException.
                if(e.getMessage().indexOf("javax.naming.CommunicationException") != -1)//$NON-NLS-1$
                {
                    throw new AuthenticationServerNotAvailableException(Messages.getString("UDDI_MSG_Communication_to_the_Authentication_Server_failed")); //$NON-NLS-1$

                }
                else
                {
                    return null;
                }
            }
        }
    }
	 /**
     * This method verifies the identity of the publisher by comparing it with the one
     * used in the context of the existing connection to the repository. If both the
     * identities are same it returns <code>true</code> otherwise <code>false</code>.
     *
     * @param username   A String representing the username whose credentials are to be
     *                   verified
     * @param password   A String representing the password of the username whose
     *                   credentials are to be verified
     * @param connection The existing <code>Connection</code> object against which
     *                   the identity is to be verified
     * @return true if the identities of the publisher is same otherwise false
     * @exception AuthenticationServerNotAvailableException
     * @exception InvalidCredentialsException
     */

    public boolean verifyCredentials(String username, String password, Connection connection)
                throws AuthenticationServerNotAvailableException, InvalidCredentialsException
    {
        if(logger.isLoggable(Level.FINE))
        {
            logger.fine("AuthenticationManager.LDAPAuthenticationProvider.verifyCredentials()...");
        }

        // Unlike authenticate, null input here is always an InvalidCredentialsException.
        if(username == null || password == null || connection == null)
        {
            if(logger.isLoggable(Level.FINE))
            {
                logger.fine("AuthenticationManager.LDAPAuthenticationProvider.verifyCredentials()...null credentials passed");
            }
            throw new InvalidCredentialsException(Messages.getString("UDDI_MSG_Invalid_User_ID_Passed_OR_Operation_Not_Allowed")); //$NON-NLS-1$
        }
        else
        {
            // The stored connection must be an LdapConnection; any other type throws
            // ClassCastException.
            LdapConnection ldapcon = (LdapConnection)connection;
            // A fresh bind proves the password; comparing principals then proves it is the same
            // identity as the existing session.
            Connection newCon = authenticate(username, password);
            // A null from authenticate is reported as the server being unavailable, not as bad
            // credentials.
            if(newCon == null)
            {
                if(logger.isLoggable(Level.FINE))
                    logger.fine("Authentication Provider returned a null connection");

                throw new AuthenticationServerNotAvailableException(Messages.getString("UDDI_MSG_Communication_to_the_Authentication_Server_failed"));
            }
            // The temporary connection is unbound on both branches, so verification never leaves
            // an extra bind open.
            if(((LdapConnection)newCon).getPrincipal().equals(ldapcon.getPrincipal()))
            {
                unAuthenticate(newCon);
                return true;
            }
            else
            {
                unAuthenticate(newCon);
                return false;
            }
        }
    }

    /**
     * This method is used to "unauthenticate the user" from the repository connection
     * thereby relinquishing the user credentials being used for connection.
     *
     * @param con The <code>Connection</code> object which needs to be "unauthenticated"
     * @return Nothing
     * @exception AuthenticationServerNotAvailableException
     */

    public void unAuthenticate(Connection con) throws AuthenticationServerNotAvailableException
    {
        if(logger.isLoggable(Level.FINE))
        {
            logger.fine("AuthenticationManager.LDAPAuthenticationProvider.unAuthenticate()...");
        }

        // Null is ignored quietly, so callers can release a connection that may never have been
        // opened.
        if(con == null)
        {
            if(logger.isLoggable(Level.FINE))
            {
                logger.fine("AuthenticationManager.LDAPAuthenticationProvider.authenticate()...null credentials passed");
            }
            return;
        }
        else
        {
            try
            {
                UnauthenticateLdap unauthenticateLdap = new UnauthenticateLdap();
                LdapConnection ldapcon = (LdapConnection)con;
                unauthenticateLdap.setLdapConnection(ldapcon);
                unauthenticateLdap.execute();
                // Clearing the local reference has no effect on the caller's reference.
                ldapcon = null;
            }
            catch(LdapCommunicationException e)
            {
                throw new AuthenticationServerNotAvailableException(Messages.getString("UDDI_MSG_Communication_to_the_Authentication_Server_failed")); //$NON-NLS-1$
            }
            catch(CommandException e)
            {
                // Generic command failures that do not name a JNDI communication error are
                // ignored, so the unbind is treated as complete.
                if(e.getMessage().indexOf("javax.naming.CommunicationException") != -1)//$NON-NLS-1$
                {
                    throw new AuthenticationServerNotAvailableException(Messages.getString("UDDI_MSG_Communication_to_the_Authentication_Server_failed")); //$NON-NLS-1$

                }
            }
        }
    }

    /**
     * This method returns an anonymous (<code>Connection</code>) connection to
     * the repository.
     *
     * @return a <code>Connection</code> to the repsoitory with anonymous credentials
     * @exception AuthenticationServerNotAvailableException
     */
    public Connection getAnonymousConnection() throws AuthenticationServerNotAvailableException
    {
        if(logger.isLoggable(Level.FINE))
        {
            logger.fine("AuthenticationManager.LDAPAuthenticationProvider.getAnonymousConnection()...");
        }

       try
       {
            AuthenticateLdap authenticateLdap = new AuthenticateLdap();
            authenticateLdap.setURL(ldapUrl);
            // An empty DN and password ask the server for an anonymous bind.
            authenticateLdap.setDN("");
            authenticateLdap.setPassword("");
            if(sslForLDAP)
			{
				authenticateLdap.setProtocol("ssl");
			}
            authenticateLdap.execute();

            Connection con = authenticateLdap.getLdapConnection();

            return con;
        }
        catch(LdapCommunicationException e)
        {
             throw new AuthenticationServerNotAvailableException(Messages.getString("UDDI_MSG_Communication_to_the_Authentication_Server_failed")); //$NON-NLS-1$
        }
        catch(LdapAuthenticationException e)
        {
            // LDAP result code 13: confidentiality required
            if(e.getLdapResultCode() == 13)
            {
                throw new AuthenticationServerNotAvailableException(Messages.getString("UDDI_MSG_Authentication_Failed_Server_Error")); //$NON-NLS-1$
            }
            else
            {
                // Any other rejection of the anonymous bind gives null, which makes init fail.
                return null;
            }

        }
        catch(CommandException e)
        {
            // A null exception message would make this line throw NullPointerException.
            if(e.getMessage().indexOf("javax.naming.CommunicationException") != -1)//$NON-NLS-1$
            {
                throw new AuthenticationServerNotAvailableException(Messages.getString("UDDI_MSG_Communication_to_the_Authentication_Server_failed")); //$NON-NLS-1$

            }
            else
            {
                return null;
            }
        }

    }

    /**
     * This method is used to release the anonymous <code>Connection</code> back to
     * the pool from where it was checked out.
     *
     * @param con The <code>Connection</code> object that is to be released
     * @return Nothing
     * @exception AuthenticationServerNotAvailableException
     */
    public void releaseAnonymousConnection(Connection con)
                    throws AuthenticationServerNotAvailableException
    {
        if(logger.isLoggable(Level.FINE))
        {
            logger.fine("AuthenticationManager.LDAPAuthenticationProvider.releaseAnonymousConnection()...");
        }

        if(con == null)
        {
            if(logger.isLoggable(Level.FINE))
            {
                logger.fine("AuthenticationManager.LDAPAuthenticationProvider.authenticate()...null credentials passed");
            }
            return;
        }
        else
        {
           // Releasing an anonymous connection is the same as unbinding it.
           this.unAuthenticate(con);
        }
    }

	/**
	 * This method is to search for the username and return her/his FDN
	 *
	 * @param username: The uuser name whose FDN is to be returned
	 * @return the FDN corresponding to the username
	 */

	private String getFDN(String username) throws CommandException,LdapException
	{
		if(logger.isLoggable(Level.FINE))
        {
            logger.fine("AuthenticationManager.LDAPAuthenticationProvider.getFDN()...");
        }

		String fdnName = null;

		try
		{
		    // Contexts are read again on every lookup so that configuration changes apply; if
		    // reading fails, the list from the last call is kept.
		    userContexts = config.getUserContext();
		}
		catch (Exception e)
        {
            if(logger.isLoggable(Level.SEVERE))
            {
                String formatMsg = MessageFormat.format(Messages.getString("UDDI_MSG_Exception_in_module"), //$NON-NLS-1$
                                           new Object[] {"Exception", //$NON-NLS-1$
                                                         "AuthenticationManager." + //$NON-NLS-1$
                                                           "LDAPAuthenticationProvider.init()..."}); //$NON-NLS-1$
                logger.severe(formatMsg);
                logger.severe(e.getMessage());
            }
        }

		SearchLdapEntries searchLdapEntries = new SearchLdapEntries();

		// Contexts are tried in configuration order, and the first one with a match wins; an empty
		// list leads straight to the invalid-name exception.
		for(int i=0; i< userContexts.size(); i++)
		{
			searchLdapEntries.setLdapConnection((LdapConnection)publiccon);
			searchLdapEntries.setName((String)userContexts.get(i));

			// The username is escaped so that characters such as '*' or ')' cannot change the
			// filter, for example "a*" becomes "a\2a".
			searchLdapEntries.setFilter("(&(cn="+escapeFilterValue(username)+")(objectClass=inetOrgPerson))");
			// Scope 2 searches the whole subtree under each context.
			searchLdapEntries.setSearchScope(2);
			searchLdapEntries.execute();
			String[] names = searchLdapEntries.getNames();

			fdnName = searchLdapEntries.getName();

			if(searchLdapEntries.getCount() != 0)
			{
				// With several matches only the first is used, so the bind may target an entry
				// other than the one intended.
				if(searchLdapEntries.getCount() > 1)
				{
					if(logger.isLoggable(Level.FINE))
						logger.fine("Multiple Identities detected with Common CN");
				}

				// The returned names are relative to the search base, so the context is appended
				// to form the full DN, for example "cn=jo" + ",o=org".
				fdnName=names[0]+","+(String)userContexts.get(i);
				return fdnName;
			}
		}
		// If no context matches, authenticate reports invalid credentials.
		throw new LdapInvalidNameException(Messages.getString("UDDI_MSG_Invalid_User_ID_Passed_OR_Operation_Not_Allowed"));
	}

	/**
	 * Escapes the characters that have a special meaning in an LDAP search filter value.
	 *
	 * @param value the raw value
	 * @return the value safe to embed in a search filter
	 */
	private static String escapeFilterValue(String value)
	{
		// Each special filter character is replaced by a backslash and its two-digit hex code, as
		// RFC 4515 requires.
		StringBuffer escaped = new StringBuffer();
		for(int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch(c)
			{
				case '\\':
					// The backslash must itself be escaped so that a literal backslash in input
					// cannot start an escape sequence.
					escaped.append("\\5c");
					break;
				case '*':
					escaped.append("\\2a");
					break;
				case '(':
					escaped.append("\\28");
					break;
				case ')':
					escaped.append("\\29");
					break;
				case 0:
					escaped.append("\\00");
					break;
				default:
					escaped.append(c);
			}
		}
		return escaped.toString();
	}

    /**
     * This method allows the <code>LDAPAuthenticationProvider</code> implementation to release
     * and relinquish any of its resources before it gets garbage collected
     * @return Nothing
     */
    public void destroy()
    {
        try
        {
            // Unbinds the shared search connection; getFDN cannot search after this.
            this.unAuthenticate(publiccon);
            if(logger.isLoggable(Level.FINE))
            {
                logger.fine("AuthenticationManager.LDAPAuthenticationProvider.destroy()..."+"Authentication Providers destroyed successfully");
            }
        }
        catch(Exception e)
        {
            // Failures during shutdown are logged at FINE only and never thrown.
            if(logger.isLoggable(Level.FINE))
            {
                logger.fine("AuthenticationManager.LDAPAuthenticationProvider.destroy()..."+"Authentication Providers failed to destroy");
            }
        }
    }

    /*
     * This methos disables cloning of <code>LDAPAuthenticationProvider</code>.
     *
     * @returns Nothing
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Cloning always fails, so the search connection is never shared by a copy.
        throw new CloneNotSupportedException();
    }

    /*
     * This method disables serialization of <code>LDAPAuthenticationProvider</code>.
     */
    public void writeObject(ObjectOutputStream out) throws IOException
    {
        // Always throws, so this method never writes the provider's state.
        throw new IOException("LDAPAuthenticationProvider cannot be serialized");
    }

    /*
     * This method disables de-serialization of <code>LDAPAuthenticationProvider</code>.
     *
     * @returns Nothing
     */
    public final void readObject(ObjectInputStream in) throws IOException
    {
        // Always throws, so this method never restores a provider from a stream.
        throw new IOException("LDAPAuthenticationProvider cannot be de-serialized");
    }
}
