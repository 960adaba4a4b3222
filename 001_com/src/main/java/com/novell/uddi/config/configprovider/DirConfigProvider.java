package com.novell.uddi.config.configprovider;

import com.novell.ecb.CommandException;
import com.novell.ecb.ldap.AuthenticateLdap;
import com.novell.ecb.ldap.LdapAuthenticationException;
import com.novell.ecb.ldap.LdapCommunicationException;
import com.novell.ecb.ldap.LdapConnection;
import com.novell.ecb.ldap.LdapInvalidAttributeValueException;
import com.novell.ecb.ldap.LdapInvalidNameException;
import com.novell.ecb.ldap.LdapNameNotFoundException;
import com.novell.ecb.ldap.LdapNoPermissionException;
import com.novell.ecb.ldap.LdapNoSuchAttributeException;
import com.novell.ecb.ldap.LdapOperationNotSupportedException;
import com.novell.ecb.ldap.LdapSecurityException;
import com.novell.ecb.ldap.ReadLdapEntry;
import com.novell.ecb.ldap.UnauthenticateLdap;
import com.novell.uddi.config.SchemaNames;
import com.novell.uddi.config.UddiConfigException;
import com.novell.uddi.config.UddiConfigProvider;
import com.novell.uddi.config.UddiConfigStructure;
import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.AbstractSessionDetail;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;

/**
 * Instances hold only the URL, the entry DN and the last timestamp seen; the LDAP SSL switch is
 * static and so is shared by every instance in the JVM.
 */
public final class DirConfigProvider implements UddiConfigProvider
{
	private static final Logger logger = Logger
			.getLogger("com.novell.uddi.config.DirConfigProvider");

	/**
	 * Starts as "-1", so the first isConfigUpdated call reports a change unless the directory
	 * returns exactly "-1" as the timestamp.
	 */
	private String oldtimestamp = "-1";

	private String ldapURL;

	/**
	 * DN of the directory entry that holds the configuration attributes; read both for its
	 * timestamp and for its attribute values.
	 */
	private String serverContext;

	// Should we use ssl for ldap ?

	private static boolean sslForLdap = false;

	/**
	 * Parses the bootstrap properties into instance state and static switches. A missing
	 * ServerContext is the only fatal omission; every other key falls back to a default with a
	 * warning. Must be called before isConfigUpdated or readConfig, since both use ldapURL and
	 * serverContext.
	 */
	public void init(Properties props) throws UddiConfigException
	{
		String ldaphost = null;
		String ldapport = null;
		String enforceSslPub = null;
		String useSslLdap = null;

		// A null Properties object fails immediately, before any field is touched, so earlier
		// state survives.
		if (props == null)
			throw new UddiConfigException(11);

		serverContext = props.getProperty("ServerContext");
		// Without the entry DN there is nothing to read, so this case throws instead of
		// defaulting; ldapURL is not yet built at this point.
		if (serverContext == null)
		{
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.severe(MessageFormat.format(Messages
						.getString("UDDI_MSG_Value_For_PARAMETER_not_specified_in_bootstrapFile"),
						new Object[]
						{ "ServerContext" }));
			}

			throw new UddiConfigException(3);
		}

		ldaphost = props.getProperty("LDAPHost");

		// A missing host defaults to the loopback address.
		if (ldaphost == null)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(Messages
						.getString("UDDI_MSG_Value_For_PARAMETER_not_specified_in_bootstrapFile"),
						new Object[]
						{ "LDAPHost" }));
			}
			// Set default value
			ldaphost = new String("127.0.0.1");
		}

		ldapport = props.getProperty("LDAPPort");
		// A missing port defaults to 389; the value is not checked for being numeric here, so a
		// bad port only shows up when the bind fails.
		if (ldapport == null)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(Messages
						.getString("UDDI_MSG_Value_For_PARAMETER_not_specified_in_bootstrapFile"),
						new Object[]
						{ "LDAPPort" }));
			}
			// Set default value
			ldapport = new String("389");
		}

		ldapURL = new String(new StringBuffer().append("ldap://").append(
				ldaphost).append(":").append(ldapport).toString());

		// Accepts true/yes and false/no in any case; a missing or unrecognised value turns the
		// option off. The setting goes to a static setter on AbstractSessionDetail rather than to
		// this object.
		enforceSslPub = props.getProperty("EnforceSSLForPublish");

		if (enforceSslPub == null)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(Messages
						.getString("UDDI_MSG_Value_For_PARAMETER_not_specified_in_bootstrapFile"),
						new Object[]
						{ "EnforceSSLForPublish" }));
			}
			AbstractSessionDetail.setSSLOption(false);
		}
		else if (enforceSslPub.equalsIgnoreCase("true")
				|| enforceSslPub.equalsIgnoreCase("yes"))
		{
			AbstractSessionDetail.setSSLOption(true);
		}
		else if (enforceSslPub.equalsIgnoreCase("false")
				|| enforceSslPub.equalsIgnoreCase("no"))
		{
			AbstractSessionDetail.setSSLOption(false);
		}
		else
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(Messages
						.getString("UDDI_MSG_Improper_value_specified_for_parameter"),
						new Object[]
						{ "EnforceSSLForPublish" }));
			}
			AbstractSessionDetail.setSSLOption(false);
		}

		// Same true/yes, false/no parsing as above. The result is stored in the static sslForLdap
		// field, which BindToDirectory reads on every bind, so calling init on any instance
		// changes SSL use for all of them.
		useSslLdap = props.getProperty("UseSSLForLDAP");
		if (useSslLdap == null)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(Messages
						.getString("UDDI_MSG_Value_For_PARAMETER_not_specified_in_bootstrapFile"),
						new Object[]
						{ "UseSSLForLDAP" }));
			}
			sslForLdap = false;
		}
		else if (useSslLdap.equalsIgnoreCase("true")
				|| useSslLdap.equalsIgnoreCase("yes"))
		{
			sslForLdap = true;
		}
		else if (useSslLdap.equalsIgnoreCase("false")
				|| useSslLdap.equalsIgnoreCase("no"))
		{
			sslForLdap = false;
		}
		else
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(Messages
						.getString("UDDI_MSG_Improper_value_specified_for_parameter"),
						new Object[]
						{ "UseSSLForLDAP" }));
			}
			sslForLdap = false;
		}
	}

	/**
	 * Opens an LDAP connection with the AuthenticateLdap command and returns it; the caller owns
	 * it and must pass it to UnbindFromDirectory. Each library exception is logged and rethrown as
	 * a UddiConfigException with a numeric code and message. Both callers here pass null DN and
	 * password.
	 */
	private static LdapConnection BindToDirectory(String ldapURL,
			String proxyDN, String proxyPasswd) throws UddiConfigException
	{
		AuthenticateLdap authentLdap = null;
		LdapConnection ldapConnection = null;

		// Guards against use before init, when ldapURL is still null.
		if (ldapURL == null)
			throw new UddiConfigException(11);

		try
		{
			authentLdap = new AuthenticateLdap();
			authentLdap.setURL(ldapURL);

			if (sslForLdap)
				authentLdap.setProtocol("ssl");

			// A null DN or password is simply not set on the command, so nothing is sent for that
			// part of the bind.
			if (proxyDN != null)
				authentLdap.setDN(proxyDN);

			if (proxyPasswd != null)
				authentLdap.setPassword(proxyPasswd);

			authentLdap.execute();

			ldapConnection = authentLdap.getLdapConnection();
		}
		catch (LdapCommunicationException cme)
		{
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.severe(Messages
						.getString("UDDI_MSG_Communication_to_the_server_failed"));
			}

			throw new UddiConfigException(
					2,
					Messages
							.getString("UDDI_MSG_Communication_to_the_server_failed"));
		}
		catch (LdapInvalidNameException inne)
		{
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.severe(Messages
						.getString("UDDI_MSG_Server_Object_Invalid_or_not_able_to_locate"));
			}

			throw new UddiConfigException(
					8,
					Messages
							.getString("UDDI_MSG_Server_Object_Invalid_or_not_able_to_locate"));
		}
		catch (LdapNameNotFoundException nnfe)
		{
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.severe(Messages
						.getString("UDDI_MSG_Server_Object_Invalid_or_not_able_to_locate"));
			}

			throw new UddiConfigException(
					8,
					Messages
							.getString("UDDI_MSG_Server_Object_Invalid_or_not_able_to_locate"));
		}
		catch (LdapAuthenticationException lae)
		{
			// A result code of 13 gets its own log text about clear-text passwords, but the thrown
			// exception carries the same authentication-failure message as the other branch.
			if (lae.getLdapResultCode() == 13)
			{
				if (logger.isLoggable(Level.SEVERE))
				{
					logger.severe(Messages
							.getString("UDDI_MSG_Allow_Clear_Text_Password_not_enabled"));
				}

				throw new UddiConfigException(
						8,
						Messages
								.getString("UDDI_MSG_Server_Authentication_Failed"));
			}
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.severe(Messages
						.getString("UDDI_MSG_Server_Authentication_Failed"));
			}

			throw new UddiConfigException(
					8,
					Messages
							.getString("UDDI_MSG_Server_Authentication_Failed"));
		}
		catch (LdapInvalidAttributeValueException iave)
		{
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.severe(Messages
						.getString("UDDI_MSG_Server_Authentication_Failed"));
			}

			throw new UddiConfigException(
					8,
					Messages
							.getString("UDDI_MSG_Server_Authentication_Failed"));
		}
		catch (LdapNoPermissionException npe)
		{
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.severe(Messages
						.getString("UDDI_MSG_Server_Authentication_Failed"));
			}

			throw new UddiConfigException(
					8,
					Messages
							.getString("UDDI_MSG_Server_Authentication_Failed"));
		}
		catch (LdapOperationNotSupportedException onse)
		{
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.severe(Messages
						.getString("UDDI_MSG_Server_Object_Invalid_or_not_able_to_locate"));
			}

			throw new UddiConfigException(
					8,
					Messages
							.getString("UDDI_MSG_Server_Object_Invalid_or_not_able_to_locate"));
		}
		catch (LdapSecurityException secure)
		{
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.severe(Messages
						.getString("UDDI_MSG_Server_Authentication_Failed"));
			}

			throw new UddiConfigException(
					8,
					Messages
							.getString("UDDI_MSG_Server_Authentication_Failed"));
		}
		catch (CommandException ce)
		{
			// Any other command failure keeps the library's own message text, under code 8.
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.severe(ce.getMessage());
			}

			throw new UddiConfigException(
					8, ce.getMessage());
		}
		catch (Exception se)
		{
			// Non-command exceptions, including runtime ones, are mapped to code 12 so callers
			// only ever see UddiConfigException.
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.severe(se.getMessage());
			}

			throw new UddiConfigException(
					12,
					se.getMessage());
		}

		// Reached only when execute succeeded; every failure path above throws.
		return ldapConnection;
	}

	/**
	 * Closes a connection opened by BindToDirectory. A communication failure gives code 2, other
	 * command failures code 9 and anything else code 12; readConfig treats code 9 as meaning the
	 * unbind itself failed.
	 */
	private static void UnbindFromDirectory(LdapConnection ldapConnection)
			throws UddiConfigException
	{
		UnauthenticateLdap unAuthLdap = null;

		// A null connection is rejected instead of ignored, so callers must not unbind when the
		// bind never succeeded.
		if (ldapConnection == null)
			throw new UddiConfigException(11);

		try
		{
			unAuthLdap = new UnauthenticateLdap();
			unAuthLdap.setLdapConnection(ldapConnection);
			unAuthLdap.execute();
			unAuthLdap = null;
		}

		catch (LdapCommunicationException cme)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(Messages
						.getString("UDDI_MSG_Communication_to_the_server_failed"));
			}

			throw new UddiConfigException(
					2,
					Messages
							.getString("UDDI_MSG_Communication_to_the_server_failed"));
		}
		catch (CommandException ce)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(ce.getMessage());
			}

			// Code 9 is what readConfig's final handler checks before deciding whether to try
			// another unbind.
			throw new UddiConfigException(
					9, ce.getMessage());
		}
		catch (Exception se)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(se.getMessage());
			}

			throw new UddiConfigException(
					12,
					se.getMessage());
		}

	}

	/**
	 * Reads the modifyTimeStamp attribute of the named entry over an already bound connection and
	 * returns its string value. It never unbinds; the caller keeps ownership of the connection and
	 * must close it on both the success and the failure path.
	 */
	private static String GetObjectTimestamp(LdapConnection ldapConnection,
			String ObjectCN) throws UddiConfigException
	{
		String timeStamp = null;
		ReadLdapEntry readLdapEntry = null;

		if (ldapConnection == null || ObjectCN == null)
			throw new UddiConfigException(11);

		try
		{
			readLdapEntry = new ReadLdapEntry(ldapConnection);
			readLdapEntry.setName(ObjectCN);
			// Only this one attribute is requested, so the entry read stays small; it must match
			// the name passed to getStringValue below.
			readLdapEntry.setAttributeName("modifyTimeStamp");
			readLdapEntry.execute();
		}
		catch (LdapInvalidNameException iname)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(Messages
						.getString("UDDI_MSG_Improper_value_specified_for_parameter"),
						new Object[]
						{ "ServerContext" }));
			}

			// A malformed name and a name not found in the directory both end with code 5, though
			// with different log messages.
			throw new UddiConfigException(5);
		}
		catch (LdapNoPermissionException io)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(Messages
						.getString("UDDI_MSG_Unable_to_read_the_timestamp_of_the_serverContext"));
			}

			throw new UddiConfigException(8);
		}
		catch (LdapNoSuchAttributeException nse)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(Messages
						.getString("UDDI_MSG_Unable_to_read_the_timestamp_of_the_serverContext"));
			}

			throw new UddiConfigException(6);
		}
		catch (LdapNameNotFoundException nse)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(Messages
						.getString("UDDI_MSG_Unable_to_locate_object_in_directory"),
						new Object[]
						{ ObjectCN }));
			}

			throw new UddiConfigException(5);
		}
		catch (LdapCommunicationException cme)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(Messages
						.getString("UDDI_MSG_Communication_to_the_server_failed"));
			}

			throw new UddiConfigException(2);
		}
		catch (CommandException ce)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(ce.getMessage());
			}

			throw new UddiConfigException(6);
		}
		catch (Exception se)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(se.getMessage());
			}

			throw new UddiConfigException(12);
		}

		// Kept apart from the read so that a successful read whose value cannot be extracted still
		// maps to code 6 rather than to one of the read errors.
		try
		{
			timeStamp = readLdapEntry.getStringValue("modifyTimeStamp");
		}
		catch (Exception se)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(Messages
						.getString("UDDI_MSG_Unable_to_read_the_timestamp_of_the_serverContext"));
			}

			throw new UddiConfigException(6);

		}

		readLdapEntry = null;

		return timeStamp;
	}

	/**
	 * Returns true when the configuration entry's timestamp differs from the one stored by the
	 * previous call, and then stores the new value. Example: first call sees "X" against "-1" and
	 * returns true; a second call that also sees "X" returns false.
	 */
	public boolean isConfigUpdated() throws UddiConfigException
	{
		String timestamp = null;
		LdapConnection ldapConnection = null;

		// A bind failure propagates directly; there is no connection to close in that case.
		ldapConnection = BindToDirectory(ldapURL, null, null);

		try
		{
			timestamp = GetObjectTimestamp(ldapConnection, serverContext);
		}
		catch (UddiConfigException e)
		{
			// The connection is closed before the read error is rethrown. If the unbind also
			// fails, its exception replaces the original one.
			UnbindFromDirectory(ldapConnection);
			throw e;
		}

		UnbindFromDirectory(ldapConnection);
		ldapConnection = null;

		// compare new time stamp with old one
		if (!timestamp.equals(oldtimestamp))
		{
			oldtimestamp = timestamp;
			return true;
		}
		else
			timestamp = null;

		return false;
	}

	/**
	 * Binds, reads all configuration attributes of the server entry in one request, then converts,
	 * validates and stores each one into uddiConfig. Optional attributes fall back to defaults;
	 * uddiBaseContext and uddiUserContext are required, and their absence or a bad length fails
	 * the whole read. Earlier parameters may already be stored when a later one fails.
	 */
	public void readConfig(UddiConfigStructure uddiConfig)
			throws UddiConfigException
	{
		String tempStr = null;
		String operatorsName = "uddiOperatorsName";
		String allowNonSecureAccessName = "uddiAllowAuthInqNonSecure";
		String createDiscoveryDocName = "uddiCreateDiscoveryDoc";
		String discDocPathName = "uddiDiscoveryDocPath";
		String discDocURLName = "uddiDiscoveryDocURL";
		String maxSearchResultsName = "uddiMaxSearchResults";
		String maxBusEntityName = "uddiMaxBusinessEntities";
		String maxBusServiceName = "uddiMaxBusinessServices";
		String maxBndTmpName = "uddiMaxBindingTemplates";
		String maxTModelsName = "uddiMaxTModels";
		String maxPubAssertionsName = "uddiMaxPublisherAssertions";
		String maxNamesName = "uddiMaxNames";
		String maxSoapMsgSizeName = "uddiMaxSoapMsgSize";
		String userContextName = "uddiUserContext";
		String baseContextName = "uddiBaseContext";
		String maxAuthAttemptsName = "uddiMaxAuthAttempts";
		String reAuthPeriodName = "uddiReAuthPeriod";
		String enableAuditName = "uddiEnableAudit";
		String enableLoggingName = "uddiEnableLogging";
		String logFileSizeName = "uddiLogFileSize";
		String logCategoryName = "uddiLogCategory";
		String logLevelName = "uddiLogLevel";
		String reconfigIntervalName = "uddiReconfigInterval";
		String idleTimeoutName = "uddiIdleTimeout";
		String sessTimeLimitName = "uddiSessionTimeLimit";
		String maxBackendConnName = "uddiMaxBackendConnections";
		String defaultLanguageName = "uddiDefaultLanguage";
		String enableSNMPName = "uddiEnableSNMP";

		// Every attribute read below must be listed here, because getAttribute only returns what
		// this single request fetched.
		String attrs[] =
		{ allowNonSecureAccessName, operatorsName, createDiscoveryDocName,
				discDocPathName, discDocURLName, maxSearchResultsName,
				maxBusEntityName, maxBusServiceName, maxBndTmpName,
				maxTModelsName, maxPubAssertionsName, maxNamesName,
				maxSoapMsgSizeName, userContextName, baseContextName,
				maxAuthAttemptsName, reAuthPeriodName, enableAuditName,
				enableLoggingName, logFileSizeName, logCategoryName,
				logLevelName, reconfigIntervalName, idleTimeoutName,
				sessTimeLimitName, maxBackendConnName, defaultLanguageName,
				enableSNMPName };

		LdapConnection ldapConnection = null;
		ReadLdapEntry readLdapEntry = null;
		Attribute attrValue = null;

		// Checked before binding, so a null target never opens a connection.
		if (uddiConfig == null)
			throw new UddiConfigException(11);

		try
		{
			// If BindToDirectory itself throws, ldapConnection stays null and the
			// UddiConfigException handler below rethrows without attempting an unbind.
			ldapConnection = BindToDirectory(ldapURL, null, null);
			readLdapEntry = new ReadLdapEntry(ldapConnection);
			readLdapEntry.setName(serverContext);
			readLdapEntry.setAttributeNames(attrs);
			readLdapEntry.execute();
		}
		catch (LdapCommunicationException cme)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(Messages
						.getString("UDDI_MSG_Communication_to_the_server_failed"));
			}

			// Each handler here closes the connection before throwing; a failing unbind would
			// throw its own exception in place of this one.
			UnbindFromDirectory(ldapConnection);
			throw new UddiConfigException(
					2,
					Messages
							.getString("UDDI_MSG_Communication_to_the_server_failed"));
		}
		catch (LdapNoSuchAttributeException nase)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(Messages
						.getString("UDDI_MSG_Server_Object_Invalid_or_not_able_to_locate"));
			}

			UnbindFromDirectory(ldapConnection);
			throw new UddiConfigException(
					6,
					Messages
							.getString("UDDI_MSG_Server_Object_Invalid_or_not_able_to_locate"));

		}
		catch (LdapNoPermissionException io)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(Messages
						.getString("UDDI_MSG_No_permission_to_read_the_configuration"));
			}

			UnbindFromDirectory(ldapConnection);
			throw new UddiConfigException(
					8,
					Messages
							.getString("UDDI_MSG_No_permission_to_read_the_configuration"));
		}
		catch (CommandException ce)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(ce.getMessage());
			}

			UnbindFromDirectory(ldapConnection);
			throw new UddiConfigException(
					6, ce.getMessage());
		}
		catch (UddiConfigException ue)
		{
			throw ue;
		}

		// From here on every UddiConfigException is routed through the handler that closes the
		// connection, and any other exception (a non-string value, a malformed URL, a naming
		// error) becomes code 6 after unbinding.
		try
		{
			Integer intParam = null;

			// Each block follows the same pattern: a missing attribute leaves tempStr null, which
			// the helper turns into the default. Resetting tempStr to null after each block keeps
			// one attribute's value from leaking into the next when that one is absent.
			attrValue = readLdapEntry.getAttribute(operatorsName);
			if (attrValue != null)
			{
				// Only the first value of the attribute is used, and the cast fails with
				// ClassCastException if the directory returns a non-string value.
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			tempStr = CheckStringBounds(operatorsName, tempStr,
					SchemaNames.OP_DEF, SchemaNames.OP_MIN, SchemaNames.OP_MAX);
			uddiConfig.setParam(operatorsName, tempStr);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(allowNonSecureAccessName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			// This is the only boolean here that defaults to true when missing or unparseable; the
			// others below default to false.
			Boolean boolParm = GetBooleanFromString(
					allowNonSecureAccessName, tempStr, true);
			uddiConfig.setParam(allowNonSecureAccessName, boolParm);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(createDiscoveryDocName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			boolParm = GetBooleanFromString(createDiscoveryDocName, tempStr,
					false);
			uddiConfig.setParam(createDiscoveryDocName, boolParm);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(enableAuditName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			boolParm = GetBooleanFromString(enableAuditName, tempStr, false);
			uddiConfig.setParam(enableAuditName, boolParm);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(enableLoggingName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			boolParm = GetBooleanFromString(enableLoggingName, tempStr, false);
			uddiConfig.setParam(enableLoggingName, boolParm);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(enableSNMPName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			boolParm = GetBooleanFromString(enableSNMPName, tempStr, false);
			uddiConfig.setParam(enableSNMPName, boolParm);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(discDocPathName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			tempStr = CheckStringBounds(discDocPathName, tempStr,
					SchemaNames.DDPATH_DEF, SchemaNames.DDPATH_MIN, SchemaNames.DDPATH_MAX);
			uddiConfig.setParam(discDocPathName, tempStr);
			tempStr = null;

			// The URL attribute has no length check; a missing value uses SchemaNames.DDURL_DEF,
			// and an unparseable one throws MalformedURLException, which ends in code 6.
			attrValue = readLdapEntry.getAttribute(discDocURLName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			else
			{
				tempStr = SchemaNames.DDURL_DEF;
			}
			URL tempUrl = new URL(tempStr);
			uddiConfig.setParam(discDocURLName, tempUrl);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(maxSearchResultsName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			// Numeric settings go through GetIntegerFromString, so a bad or out-of-range value
			// logs a warning and uses the default instead of failing the read.
			intParam = GetIntegerFromString(maxSearchResultsName, tempStr,
					SchemaNames.SEARCH_DEF, SchemaNames.SEARCH_MIN, SchemaNames.SEARCH_MAX);
			uddiConfig.setParam(maxSearchResultsName, intParam);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(maxBusEntityName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			intParam = GetIntegerFromString(maxBusEntityName, tempStr, SchemaNames.BE_DEF, SchemaNames.BE_MIN,
					SchemaNames.BE_MAX);
			uddiConfig.setParam(maxBusEntityName, intParam);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(maxBusServiceName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			intParam = GetIntegerFromString(maxBusServiceName, tempStr, SchemaNames.BS_DEF,
					SchemaNames.BS_MIN, SchemaNames.BS_MAX);
			uddiConfig.setParam(maxBusServiceName, intParam);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(maxBndTmpName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			intParam = GetIntegerFromString(maxBndTmpName, tempStr, SchemaNames.BT_DEF, SchemaNames.BT_MIN,
					SchemaNames.BT_MAX);
			uddiConfig.setParam(maxBndTmpName, intParam);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(maxTModelsName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			intParam = GetIntegerFromString(maxTModelsName, tempStr, SchemaNames.TM_DEF, SchemaNames.TM_MIN,
					SchemaNames.TM_MAX);
			uddiConfig.setParam(maxTModelsName, intParam);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(maxPubAssertionsName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			intParam = GetIntegerFromString(maxPubAssertionsName, tempStr, SchemaNames.PA_DEF,
					SchemaNames.PA_MIN, SchemaNames.PA_MAX);
			uddiConfig.setParam(maxPubAssertionsName, intParam);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(maxNamesName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			intParam = GetIntegerFromString(maxNamesName, tempStr, SchemaNames.NAMES_DEF, SchemaNames.NAMES_MIN, SchemaNames.NAMES_MAX);
			uddiConfig.setParam(maxNamesName, intParam);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(maxSoapMsgSizeName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			// The default here is a literal, 2 * 1024 * 1024 = 2097152, rather than a SchemaNames
			// constant.
			intParam = GetIntegerFromString(maxSoapMsgSizeName, tempStr,
					2 * 1024 * 1024, SchemaNames.SOAP_MIN, SchemaNames.SOAP_MAX);
			uddiConfig.setParam(maxSoapMsgSizeName, intParam);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(maxAuthAttemptsName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			intParam = GetIntegerFromString(maxAuthAttemptsName, tempStr, SchemaNames.ATT_DEF,
					SchemaNames.ATT_MIN, SchemaNames.ATT_MAX);
			uddiConfig.setParam(maxAuthAttemptsName, intParam);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(logLevelName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			intParam = GetIntegerFromString(logLevelName, tempStr, SchemaNames.LEVEL_DEF, SchemaNames.LEVEL_MIN, SchemaNames.LEVEL_MAX);
			uddiConfig.setParam(logLevelName, intParam);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(logCategoryName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			intParam = GetIntegerFromString(logCategoryName, tempStr, SchemaNames.CAT_DEF, SchemaNames.CAT_MIN, SchemaNames.CAT_MAX);
			uddiConfig.setParam(logCategoryName, intParam);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(logFileSizeName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			intParam = GetIntegerFromString(logFileSizeName, tempStr,
					SchemaNames.LOG_DEF, SchemaNames.LOG_MIN, SchemaNames.LOG_MAX);
			uddiConfig.setParam(logFileSizeName, intParam);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(maxBackendConnName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			// The upper bound is Integer.MAX_VALUE, so in practice only the lower bound can reject
			// a value.
			intParam = GetIntegerFromString(maxBackendConnName, tempStr, SchemaNames.CONN_DEF,
					SchemaNames.CONN_MIN, Integer.MAX_VALUE);
			uddiConfig.setParam(maxBackendConnName, intParam);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(reAuthPeriodName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			// These four period and timeout settings are stored as Long values, parsed and bounded
			// by GetLongFromString.
			Long longVal = GetLongFromString(reAuthPeriodName, tempStr,
					SchemaNames.REAUTH_DEF, SchemaNames.REAUTH_MIN, SchemaNames.REAUTH_MAX);
			uddiConfig.setParam(reAuthPeriodName, longVal);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(reconfigIntervalName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			longVal = GetLongFromString(reconfigIntervalName, tempStr, SchemaNames.POLL_DEF, SchemaNames.POLL_MIN,
					SchemaNames.POLL_MAX);
			uddiConfig.setParam(reconfigIntervalName, longVal);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(idleTimeoutName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			longVal = GetLongFromString(idleTimeoutName, tempStr, SchemaNames.IDLE_DEF,
					SchemaNames.IDLE_MIN, SchemaNames.IDLE_MAX);
			uddiConfig.setParam(idleTimeoutName, longVal);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(sessTimeLimitName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			longVal = GetLongFromString(sessTimeLimitName, tempStr, SchemaNames.SES_DEF,
					SchemaNames.SES_MIN, SchemaNames.SES_MAX);
			uddiConfig.setParam(sessTimeLimitName, longVal);
			tempStr = null;

			// Unlike the settings above, the base context has no default: a missing attribute ends
			// the read with code 4.
			attrValue = readLdapEntry.getAttribute(baseContextName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			else
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(MessageFormat.format(Messages
							.getString("UDDI_MSG_Unable_to_read_ATTRIBUTE_from_server_object"),
							new Object[]
							{ baseContextName }));
				}

				throw new UddiConfigException(4);
			}
			// A value of the wrong length is an error (code 5) here, not a fallback to a default
			// as CheckStringBounds would give.
			if (tempStr.length() < SchemaNames.CONTEXT_MIN || tempStr.length() > SchemaNames.CONTEXT_MAX)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(MessageFormat.format(Messages
							.getString("UDDI_MSG_Value_for_attribute_doesnt_conform_to_size_limits"),
							new Object[]
							{ baseContextName }));
				}
				throw new UddiConfigException(5);
			}
			uddiConfig.setParam(baseContextName, tempStr);
			tempStr = null;

			attrValue = readLdapEntry.getAttribute(defaultLanguageName);
			if (attrValue != null)
			{
				tempStr = (String) attrValue.get();
				attrValue = null;
			}
			tempStr = CheckStringBounds(defaultLanguageName, tempStr,
					SchemaNames.LANG_DEF, SchemaNames.LANG_MIN, SchemaNames.LANG_MAX);
			uddiConfig.setParam(defaultLanguageName, tempStr);
			tempStr = null;

			// The user context is multi-valued; every value is collected into a Vector in the
			// order the enumeration returns them, and an absent attribute is fatal with code 4.
			attrValue = readLdapEntry.getAttribute(userContextName);
			if (attrValue != null)
			{
				NamingEnumeration numEnum = attrValue.getAll();
                Vector v = new Vector();
				while (numEnum.hasMore())
				{
					tempStr = (String) numEnum.next();
					if (tempStr != null)
					{
						// One value out of the length limits fails the whole read, so nothing is
						// stored for this attribute.
						if (tempStr.length() < SchemaNames.FDN_MIN || tempStr.length() > SchemaNames.FDN_MAX)
						{

							if (logger.isLoggable(Level.WARNING))
							{
								logger.warning(MessageFormat.format(Messages
										.getString("UDDI_MSG_Value_for_attribute_doesnt_conform_to_size_limits"),
										new Object[]
										{ userContextName }));
							}

							throw new UddiConfigException(5);
						}
					}
					// A null value skips the length check but is still added to the Vector.
					v.add(tempStr);
				}
				uddiConfig.setParam(userContextName, v);
				// This is the only unbind on the success path, so any new attribute handling must
				// go before it or it would run after the connection is closed.
				UnbindFromDirectory(ldapConnection);

			}
			else
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(MessageFormat.format(Messages
							.getString("UDDI_MSG_Unable_to_read_ATTRIBUTE_from_server_object"),
							new Object[]
							{ userContextName }));
				}

				throw new UddiConfigException(4);
			}

		}

		catch (UddiConfigException v)
		{
			// Log the error and close the connection, unless the unbind itself failed
			if (v.getErrorNo() != 9)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(v.getMessage());
				}
				// Skipped for code 9 because that code comes from a failed unbind; trying again
				// would throw once more and hide the original exception.
				UnbindFromDirectory(ldapConnection);
			}
			throw v;
		}

		catch (Exception e)
		{
			// Reached for non-config exceptions, such as a ClassCastException from a cast above or
			// a MalformedURLException; the cause is not logged or kept, only code 6 is thrown.
			UnbindFromDirectory(ldapConnection);
			throw new UddiConfigException(6);
		}

	}

	/**
	 * Returns the value when its length is within [lower, upper] inclusive, otherwise the default;
	 * null returns the default without a warning. Example with bounds 1 and 5: "abc" is kept,
	 * "abcdefg" logs a warning and returns def.
	 */
	private static String CheckStringBounds(String attrName, String param,
			String def, int lower, int upper)
	{
		if (param == null)
			return def;
		else if (param.length() >= lower && param.length() <= upper)
			return param;
		else
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(Messages
						.getString("UDDI_MSG_Value_for_attribute_doesnt_conform_to_size_limits"),
						new Object[]
						{ attrName }));
			}
			return def;
		}
	}

	/**
	 * Parses an Integer, falling back to def for null, unparseable or out-of-range input. Example
	 * with def 10 and range 1..100: "50" gives 50, "abc" gives 10, "500" gives 10. A value equal
	 * to def is kept even when def itself lies outside the range.
	 */
	private static Integer GetIntegerFromString(String attrName, String param,
			int def, int lower, int upper)
	{
		if (param == null)
			return new Integer(def);

		Integer returnvalue;

		try
		{
			returnvalue = new Integer(param);
		}
		catch (NumberFormatException nfe)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(new StringBuffer().append(attrName).append(
						": ").append(param).append(
						Messages
								.getString("UDDI_MSG_Invalid_entry_in_configuration_using_default"))
						.toString());
			}

			returnvalue = new Integer(def);
		}
		// The out-of-range warning prints the original string, and for unparseable input that
		// string was already reported once above.
		if ((returnvalue.intValue() < lower)
				|| (returnvalue.intValue() > upper))
			if (returnvalue.intValue() != def)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger
							.warning(new StringBuffer()
									.append(attrName)
									.append(": ")
									.append(param)
									.append(
											Messages
													.getString("UDDI_MSG_Limits_violation_using_default"))
									.toString());
				}

				returnvalue = new Integer(def);
			}
		return returnvalue;
	}

	/**
	 * Same rules as GetIntegerFromString, but with long values and bounds.
	 */
	private static Long GetLongFromString(String attrName, String param, long def,
			long lower, long upper)
	{
		if (param == null)
			return new Long(def);

		Long returnvalue;
		
		try
		{
			returnvalue = new Long(param);
		}
		catch (NumberFormatException nfe)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(new StringBuffer().append(attrName).append(
						": ").append(param).append(
						Messages
								.getString("UDDI_MSG_Invalid_entry_in_configuration_using_default"))
						.toString());
			}

			returnvalue = new Long(def);
		}
		// Both comparisons unbox the Long, so the values are compared numerically, not as object
		// references.
		if ((returnvalue < lower) || (returnvalue > upper))
			if (returnvalue != def)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger
							.warning(new StringBuffer()
									.append(attrName)
									.append(": ")
									.append(param)
									.append(
											Messages
													.getString("UDDI_MSG_Limits_violation_using_default"))
									.toString());
				}

				returnvalue = new Long(def);
			}
		return returnvalue;
	}

	/**
	 * Accepts only "true" or "false" in any case; unlike the bootstrap flags in init, "yes" and
	 * "no" are treated as invalid and give the default with a warning.
	 */
	private static Boolean GetBooleanFromString(String attrName, String param,
			boolean def)
	{
		if (param == null)
			return new Boolean(def);

		if (param.equalsIgnoreCase("true"))
		{
			return new Boolean(true);
		}
		else if (param.equalsIgnoreCase("false"))
		{
			return new Boolean(false);
		}
		else
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(new StringBuffer().append(attrName).append(
						": ").append(param).append(
						Messages
								.getString("UDDI_MSG_Invalid_entry_in_configuration_using_default"))
						.toString());
			}

			return new Boolean(def);
		}
	}

	/**
	 * Nothing to release, because every operation closes its own connection before it returns.
	 */
	public void destroy()
	{};

	/**
	 * Cloning is refused, so each provider instance keeps its own URL, context and timestamp
	 * state.
	 */
	public final Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	/**
	 * If an instance is ever handed to Java serialization, this hook makes writing it fail with
	 * IOException.
	 */
	private final void writeObject(ObjectOutputStream out) throws IOException
	{
		throw new IOException(" Object cannot be serialized ");
	}

	/**
	 * The matching read hook fails the same way, so no instance can be rebuilt from a stream.
	 */
	private final void readObject(ObjectInputStream in) throws IOException
	{
		throw new IOException(" Object cannot be deserialized ");
	}

}
