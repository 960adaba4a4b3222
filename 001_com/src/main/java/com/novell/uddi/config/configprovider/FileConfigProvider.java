/*
 * Loads UDDI server settings from a properties file and tells callers when that file has changed.
 * init must run first: it checks the bootstrap properties and the readability of the configuration
 * file path, records that path, resets the stored timestamp and sets the global SSL-for-publish
 * option. isConfigUpdated compares the file's modification time with the value it stored last.
 * readConfig gets its stream from UddiConfig under the CONFIGPATH name, loads the properties, and
 * passes each setting through private parse helpers into the caller's structure. The helpers fall
 * back to a default when a value is missing, malformed or out of range, but a missing or badly
 * sized base or user context aborts with an exception.
 */
package com.novell.uddi.config.configprovider;

import com.novell.uddi.config.FileSchemaNames;
import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.config.UddiConfigException;
import com.novell.uddi.config.UddiConfigProvider;
import com.novell.uddi.config.UddiConfigStructure;
import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.AbstractSessionDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/** 
 * FileConfigProvider
 * Provider implementation to get UDDI configuration information
 */
public final class FileConfigProvider implements UddiConfigProvider
{	
	/**
	 * One static logger is shared by all instances and by the static helpers; each call checks
	 * isLoggable first so message lookup and formatting are skipped when the level is off.
	 */
	private static final Logger logger = Logger.getLogger("com.novell.uddi.config.FileConfigProvider");
	/**
	 * Last modification time seen by isConfigUpdated; init sets it to zero, so the first check
	 * after init reports a change for any existing file.
	 */
	private long oldtimestamp;
	/**
	 * Set only by init; isConfigUpdated builds a File from it, so calling that before init passes
	 * null to the File constructor, which throws NullPointerException.
	 */
	private String confFilePath;

	/**
	 * Fields stay at their defaults until init supplies the bootstrap properties.
	 */
	public FileConfigProvider() {}

	public void init(final Properties props) throws UddiConfigException 
		{
			// check for null
			if(props == null) {
				// Code 11 marks a null argument; readConfig uses the same code for a null
				// structure.
				throw new UddiConfigException(11);
			}
			// Reused below to hold the raw EnforceSSLForPublish text.
			String temp = null;

			//get the file path for configuration from the given properties
			confFilePath = props.getProperty("configurationFilePath");
			
			// The path is null here, so the formatted message carries no usable path.
			if(confFilePath == null) {
				if(logger.isLoggable(Level.SEVERE)) {
					logger.severe(MessageFormat.format(
							Messages.getString("UDDI_MSG_Unable_to_read_file_path"),
							confFilePath));
				}
				throw new UddiConfigException(3);
			}
			// check if the file in the given file path is readable
			File confile = new File(confFilePath);

			// canRead is false both for a missing file and for one the process may not read, so
			// both end in code 6.
			if (!confile.canRead()) {
				if(logger.isLoggable(Level.SEVERE)) {
					logger.severe(MessageFormat.format(
							Messages.getString("UDDI_MSG_Unable_to_read_file"),
							confFilePath));
				}
				throw new UddiConfigException(6);
			}

			// Zero is below any real modification time, so the next isConfigUpdated returns true
			// and a fresh readConfig is triggered.
			oldtimestamp = 0;

			// Accepts true/yes or false/no in any case; an absent or other value leaves SSL off
			// with a warning, e.g. "YES" enables it while "on" disables it. The setting is static
			// on AbstractSessionDetail and so affects every session, not just this provider.
			temp = props.getProperty("EnforceSSLForPublish");
			if(temp == null) {
				if(logger.isLoggable(Level.WARNING)) {
					logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_Value_For_PARAMETER_not_specified_in_bootstrapFile"),
							"EnforceSSLForPublish"));
				}
				// default behaviour when no entry for EnforceSSLForPublish in bootstrap file
				AbstractSessionDetail.setSSLOption(false);
			}else if(temp.equalsIgnoreCase("true") || temp.equalsIgnoreCase("yes")) {
				// SSL enforced for publication
				AbstractSessionDetail.setSSLOption(true);
			}else if(temp.equalsIgnoreCase("false") || temp.equalsIgnoreCase("no")) {
				// SSL not enforced for publication
				AbstractSessionDetail.setSSLOption(false);
			}else {
				// An unrecognised value gets its own warning but the same result as an absent
				// entry.
				if(logger.isLoggable(Level.WARNING)) {
					logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_Improper_value_specified_for_parameter"),
							"EnforceSSLForPublish"));
				}
				// default behaviour when improper value for EnforceSSLForPublish in bootstrap file
				AbstractSessionDetail.setSSLOption(false);
			}
		} //init

	/** 
	 * isConfigUpdated
	 * Reports whether the configuration file was modified since the last check.
	 */
	public boolean isConfigUpdated() throws UddiConfigException
	{
		// the timestamp for the new file
		long timestamp = 0;

		// get the timestamp from the file
		File f = new File(confFilePath);
		// File.lastModified returns 0 when the file does not exist or its time cannot be read.
		timestamp = f.lastModified();

		// Code 2 is the same read-failure code readConfig uses.
		if (timestamp == 0)
			throw new UddiConfigException(2);

		// Any difference counts as an update, even an older time. Storing the new value makes a
		// second call with no edit return false: after init 0, time T gives true; calling again
		// with T gives false.
		if (timestamp != oldtimestamp) {
			oldtimestamp = timestamp;
			return true;
		}
		else
			return false;
	}

	/** 
	 * ReadConfig
	 * Reads all configuration parameters into the given structure.
	 */
	public void readConfig(final UddiConfigStructure cStruct) throws UddiConfigException
	{
		// Holds first the base context and later the user context.
		String context = null;

		// Load properties from a file.
		FileInputStream is = null;
		// Local to this call, so each read starts with no leftover keys.
		Properties props = new Properties();

		// Checked before any stream is opened.
		if (cStruct == null) {
			throw new UddiConfigException(11);
		}

		// The stream comes from UddiConfig's CONFIGPATH resource, not from the path that init
		// stored.
		try {
			is = (FileInputStream) UddiConfig.getInstance().getInputStreamOnExternalResource(FileSchemaNames.CONFIGPATH);
		}
		catch (IOException e) {
			if(logger.isLoggable(Level.SEVERE)) {
				logger.severe(MessageFormat.format(
						Messages.getString("UDDI_MSG_Unable_to_read_file"),
						FileSchemaNames.CONFIGPATH));
			}
			// Both I/O and security failures map to code 2, so callers cannot tell them apart by
			// code.
			throw new UddiConfigException (2);
		}// end of catch

		catch (SecurityException se) {
			if(logger.isLoggable(Level.SEVERE)) {
				logger.severe(MessageFormat.format(
						Messages.getString("UDDI_MSG_Unable_to_read_file"),
						FileSchemaNames.CONFIGPATH));
			}
			throw new UddiConfigException (2);
		}

		try {
			// Properties.load reads key=value lines; a failure here is reported with the same
			// message and code as a failed open.
			props.load (is);
		}
		catch (IOException ioe) {
			if(logger.isLoggable(Level.SEVERE)) {
				logger.severe(MessageFormat.format(
						Messages.getString("UDDI_MSG_Unable_to_read_file"),
						FileSchemaNames.CONFIGPATH));
			}
			throw new UddiConfigException (2);
		}

		// Every numeric setting uses the same rule: a missing, unparsable or out-of-range value is
		// replaced by its default and only logs a warning, so a bad entry never stops the read.
		cStruct.setParam("uddiLogLevel",GetIntegerFromString(
				"uddiLogLevel",
				props.getProperty("uddiLogLevel"),
				FileSchemaNames.LEVEL_DEF,FileSchemaNames.LEVEL_MIN,
				FileSchemaNames.LEVEL_MAX));
		// the configured log file size is given in blocks of 1048576 bytes
		cStruct.setParam("uddiLogFileSize", GetIntegerFromString(
				"uddiLogFileSize",
				props.getProperty("uddiLogFileSize"),
				FileSchemaNames.LOG_DEF,FileSchemaNames.LOG_MIN,
				FileSchemaNames.LOG_MAX,FileSchemaNames.MBTOBYTES));

		// Read as a Long, unlike the Integer settings around it; the same fallback rules apply.
		cStruct.setParam("uddiReconfigInterval", GetLongFromString(
				"uddiReconfigInterval",
				props.getProperty("uddiReconfigInterval"),
				FileSchemaNames.POLL_DEF,
				FileSchemaNames.POLL_MIN,
				FileSchemaNames.POLL_MAX));

		//uddiEnableLogging
		cStruct.setParam("uddiEnableLogging",
				GetBooleanFromString("uddiEnableLogging",
						props.getProperty("uddiEnableLogging"),
						true));

		// uddiMaxSearchResults
		cStruct.setParam("uddiMaxSearchResults",
				GetIntegerFromString("uddiMaxSearchResults",
						props.getProperty("uddiMaxSearchResults"),
						FileSchemaNames.SEARCH_DEF,
						FileSchemaNames.SEARCH_MIN,
						FileSchemaNames.SEARCH_MAX));

		// uddiMaxBusinessEntities
		cStruct.setParam("uddiMaxBusinessEntities",
				GetIntegerFromString("uddiMaxBusinessEntities",
						props.getProperty("uddiMaxBusinessEntities"),
						FileSchemaNames.BE_DEF,
						FileSchemaNames.BE_MIN,
						FileSchemaNames.BE_MAX));

		// uddiMaxBusinessServices
		cStruct.setParam("uddiMaxBusinessServices",
				GetIntegerFromString("uddiMaxBusinessServices",
						props.getProperty("uddiMaxBusinessServices"),
						FileSchemaNames.BS_DEF,
						FileSchemaNames.BS_MIN,
						FileSchemaNames.BS_MAX));

		// uddiMaxBindingTemplates
		cStruct.setParam("uddiMaxBindingTemplates",
				GetIntegerFromString("uddiMaxBindingTemplates",
						props.getProperty("uddiMaxBindingTemplates"),
						FileSchemaNames.BT_DEF,
						FileSchemaNames.BT_MIN,
						FileSchemaNames.BT_MAX));

		// uddiMaxTModels
		cStruct.setParam("uddiMaxTModels",
				GetIntegerFromString("uddiMaxTModels",
						props.getProperty("uddiMaxTModels"),
						FileSchemaNames.TM_DEF,
						FileSchemaNames.TM_MIN,
						FileSchemaNames.TM_MAX));
		// uddiBaseContext
		context = props.getProperty("uddiBaseContext");

		// The base context is required, so the read aborts here. Settings stored before this point
		// stay in cStruct, and the ones after it are not set.
		if (context != null) {
			// Both bounds are inclusive.
			if ((context.length() >= FileSchemaNames.CONTEXT_MIN)
					&& (context.length() <= FileSchemaNames.CONTEXT_MAX)) {
				cStruct.setParam("uddiBaseContext",
						context);
			}
			else {
				if(logger.isLoggable(Level.SEVERE)) {
					logger.severe(MessageFormat.format(Messages.getString
							("UDDI_MSG_Value_for_attribute_doesnt_conform_to_size_limits"),
							"uddiBaseContext"));
				}
				// Code 5 means bad length and code 4 means missing entry; the user context uses
				// the same pair.
				throw new UddiConfigException(5);
			}
		}
		else {
			if(logger.isLoggable(Level.SEVERE)) {
				logger.severe(MessageFormat.format(
						Messages.getString("UDDI_MSG_Value_For_PARAMETER_not_specified_in_configuration_file"),
						"uddiBaseContext"));
			}
			throw new UddiConfigException(4);
		}

		// uddiAllowAuthInqNonSecure
		cStruct.setParam("uddiAllowAuthInqNonSecure",
				GetBooleanFromString("uddiAllowAuthInqNonSecure",
						props.getProperty("uddiAllowAuthInqNonSecure"),
						true));

		// uddiOperatorsName
		cStruct.setParam("uddiOperatorsName",
				CheckStringBounds("uddiOperatorsName",
						props.getProperty("uddiOperatorsName"),
						FileSchemaNames.OP_DEF,
						FileSchemaNames.OP_MIN,
						FileSchemaNames.OP_MAX));

		// uddiCreateDiscoveryDoc
		cStruct.setParam("uddiCreateDiscoveryDoc",
				GetBooleanFromString("uddiCreateDiscoveryDoc",
						props.getProperty("uddiCreateDiscoveryDoc"),
						false));

		// uddiMaxNames
		cStruct.setParam("uddiMaxNames",
				GetIntegerFromString("uddiMaxNames",
						props.getProperty("uddiMaxNames"),
						FileSchemaNames.NAMES_DEF,
						FileSchemaNames.NAMES_MIN,
						FileSchemaNames.NAMES_MAX));

		// uddiMaxSoapMsgSize 
		cStruct.setParam("uddiMaxSoapMsgSize",
				GetIntegerFromString("uddiMaxSoapMsgSize",
						props.getProperty("uddiMaxSoapMsgSize"),
						FileSchemaNames.SOAP_DEF,
						FileSchemaNames.SOAP_MIN,
						FileSchemaNames.SOAP_MAX));

		// set the contexts             
		context = props.getProperty("uddiUserContext");
		// Required like the base context, with its own length limits.
		if (null != context) {
			if ((context.length() >= FileSchemaNames.FDN_MIN)
					&& (context.length() <= FileSchemaNames.FDN_MAX)) {
				// The single context string is stored inside a Vector, so the structure holds a
				// list type for this key, not a plain String.
				Vector v = new Vector();
				v.add(context);
				cStruct.setParam("uddiUserContext",
						v);
			}
			else {
				if(logger.isLoggable(Level.SEVERE)) {
					logger.severe(MessageFormat.format(Messages.getString
							("UDDI_MSG_Value_for_attribute_doesnt_conform_to_size_limits"),
							"uddiUserContext"));
				}
				throw new UddiConfigException(5);
			}
		}
		else {
			if(logger.isLoggable(Level.SEVERE)) {
				logger.severe(MessageFormat.format(
						Messages.getString("UDDI_MSG_Value_For_PARAMETER_not_specified_in_configuration_file"),
						"uddiUserContext"));
			}
			throw new UddiConfigException(4);
		}
		//uddiMaxAuthAttempts 
		cStruct.setParam("uddiMaxAuthAttempts",
				GetIntegerFromString("uddiMaxAuthAttempts",
						props.getProperty("uddiMaxAuthAttempts"),
						FileSchemaNames.ATT_DEF,
						FileSchemaNames.ATT_MIN,
						FileSchemaNames.ATT_MAX));

		//uddiReAuthPeriod
		cStruct.setParam("uddiReAuthPeriod",
				GetLongFromString("uddiReAuthPeriod",
						props.getProperty("uddiReAuthPeriod"),
						FileSchemaNames.REAUTH_DEF,
						FileSchemaNames.REAUTH_MIN,
						FileSchemaNames.REAUTH_MAX));

		//uddiLogCategory
		cStruct.setParam("uddiLogCategory",
				GetIntegerFromString("uddiLogCategory",
						props.getProperty("uddiLogCategory"),
						FileSchemaNames.CAT_DEF,
						FileSchemaNames.CAT_MIN,
						FileSchemaNames.CAT_MAX));

		// uddiIdleTimeout
		cStruct.setParam("uddiIdleTimeout",
				GetLongFromString("uddiIdleTimeout",
						props.getProperty("uddiIdleTimeout"),
						FileSchemaNames.IDLE_DEF,
						FileSchemaNames.IDLE_MIN,
						FileSchemaNames.IDLE_MAX));

		// uddiSessionTimeLimit
		cStruct.setParam("uddiSessionTimeLimit",
				GetLongFromString("uddiSessionTimeLimit",
						props.getProperty("uddiSessionTimeLimit"),
						FileSchemaNames.SES_DEF,
						FileSchemaNames.SES_MIN,
						FileSchemaNames.SES_MAX));

		// uddiMaxBackendConnections
		cStruct.setParam("uddiMaxBackendConnections",
				GetIntegerFromString("uddiMaxBackendConnections",
						props.getProperty("uddiMaxBackendConnections"),
						FileSchemaNames.CONN_DEF,
						FileSchemaNames.CONN_MIN,
						Integer.MAX_VALUE));

		//uddiDefaultLanguage
		cStruct.setParam("uddiDefaultLanguage",
				CheckStringBounds("uddiDefaultLanguage",
						props.getProperty("uddiDefaultLanguage"),
						FileSchemaNames.LANG_DEF,
						FileSchemaNames.LANG_MIN,
						FileSchemaNames.LANG_MAX));


		// clear the props content
		props.clear();
		// Reached only on success. A failed close is logged at FINE only, because all values are
		// already stored.
		try {
			is.close();
		}
		catch (IOException e) {
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("Error in closing config file handle");
			}
		}

	}


	/** 
	 * destroy
	 * Nothing to clean up.
	 */
	public void destroy() 
	{
	}

	// GetIntegerFromString
	private static Integer GetIntegerFromString (
			final String attribName,
			final String val,
			final int def,
			final int min,
			final int max) {
		// new Integer(String) parses a signed decimal number and rejects surrounding spaces, so "
		// 5" falls back to the default.
		Integer integer;

		if (val == null) {
			//Use the default value
			integer = new Integer (def);
		}
		else {
			try {
				integer = new Integer (val);
			}
			catch (NumberFormatException nfe) {
				if(logger.isLoggable(Level.WARNING)) {
					logger.warning(attribName +
							": " +
							val +
							Messages.getString("UDDI_MSG_Invalid_entry_in_configuration_using_default"
							));
				}
				integer = new Integer (def);
				// The early return skips the range check; the default itself is never
				// range-checked.
				return integer;
			}

			// Both bounds are inclusive: with min 1 and max 10, "10" is kept and "0" or "11"
			// becomes the default.
			if ((integer.intValue() < min) || (integer.intValue() > max)) {
				if(logger.isLoggable(Level.WARNING)) {
					logger.warning(attribName +
							": " +
							val +
							Messages.getString("UDDI_MSG_Limits_violation_using_default"
									));
				}
				integer = new Integer (def);
			}
		}

		return integer;
	}


	// GetIntegerFromString, multiplying the parsed value by bsize when bsize is positive
	private static Integer GetIntegerFromString (
			final String attribName,final String val,final int def,
			final int min,final int max,final int bsize) {
		// Same rules as the three-bound version, plus an optional scale factor.
		Integer integer;

		if (val == null) {
			//Use the default value
			integer = new Integer (def);
		}
		else {
			try {
				integer = new Integer (val);
			}
			catch (NumberFormatException nfe) {
				if(logger.isLoggable(Level.WARNING)) {
					logger.warning(attribName +
							": " +
							val +
							Messages.getString("UDDI_MSG_Invalid_entry_in_configuration_using_default"
									));
				}
				integer = new Integer (def);
				return integer;
			}

			// Scaling happens before the range check, so min and max are compared with the scaled
			// value. With bsize 1048576, "2" becomes 2097152 and is then checked. A bsize of zero
			// or less leaves the value unchanged.
			if (bsize > 0) {
				int temp = integer.intValue();
				// The int product can overflow: "4096" times 1048576 is 2^32, which wraps to 0,
				// and that wrapped value is what the range check sees.
				temp *= bsize;
				integer = new Integer (temp);
			}

			// The warning prints the unscaled text, not the scaled number.
			if ((integer.intValue() < min) || (integer.intValue() > max)) {
				if(logger.isLoggable(Level.WARNING)) {
					logger.warning(attribName +
							": " +
							val +
							Messages.getString("UDDI_MSG_Limits_violation_using_default"
									));
				}
				integer = new Integer (def);
			}
		}

		return integer;
	}

	// GetLongFromString
	private static Long GetLongFromString (final String attribName,final String val,final long def,
			final long min,final long max) {
		// Mirrors the Integer helper with long parsing and long bounds; unparsable text returns
		// the default at once.
		Long lng;

		if (val == null) {
			//Use the default value
			lng= new Long (def);
		}else {
			try {
				lng= new Long (val);
			}catch (NumberFormatException nfe) {
				if(logger.isLoggable(Level.WARNING)) {
					logger.warning(attribName +
							": " +
							val +
							Messages.getString("UDDI_MSG_Invalid_entry_in_configuration_using_default"
									));
				}
				lng= new Long (def);
				return lng;
			}

			// Inclusive bounds again; the default is returned without checking it.
			if ((lng.longValue() < min) || (lng.longValue() > max)) {
				if(logger.isLoggable(Level.WARNING)) {
					logger.warning(attribName +
							": " +
							val +
							Messages.getString("UDDI_MSG_Limits_violation_using_default"
									));
				}
				lng= new Long (def);
			}
		}

		return lng;
	}

	// GetBooleanFromString
	private static Boolean GetBooleanFromString (final String attribName,final String val,final boolean def) {
		// Only "true" or "false" in any case is accepted. Unlike init's SSL option, "yes" and "no"
		// fall back to the default with a warning.
		Boolean bool;

		if (val == null) {
			//Use the default value
			bool = new Boolean (def);
		}
		else if (val.equalsIgnoreCase("true")) {
			bool = new Boolean (true);
		}
		else if (val.equalsIgnoreCase("false")) {
			bool = new Boolean (false);
		}
		else {
			if(logger.isLoggable(Level.WARNING)) {
				logger.warning(attribName +
						": " +
						val +
						Messages.getString("UDDI_MSG_Invalid_entry_in_configuration_using_default"
								));
			}
			bool = new Boolean (def);
		}

		return bool;
	}

	// CheckStringBounds
	private static String CheckStringBounds (final String attribName,final String val,
			final String def,final int min,final int max) {
		// Length limits are inclusive and measured in chars. The default is returned as is,
		// without checking its length.
		String str;

		if (val == null) {
			//Use the default value
			str = def;
		}else {

			// A too-short or too-long value is replaced by the default, so only a warning is
			// logged and the read goes on.
			if ((val.length() < min) || (val.length() > max)) {
				if(logger.isLoggable(Level.WARNING)) {
					logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_Value_for_attribute_doesnt_conform_to_size_limits"),
							attribName));
				}
				str = def;
			}else
				str = val;
		}

		return str;
	}



	// Do not clone
	public final Object clone() throws CloneNotSupportedException
	{
		// Cloning always fails, so each instance keeps its own path and timestamp.
		throw new CloneNotSupportedException();
	}

	//Do not Serialize
	private final void writeObject(ObjectOutputStream oos) throws java.io.IOException
	{
		// Java serialization calls this private hook, so any attempt to write an instance fails
		// with IOException.
		throw new java.io.IOException(" Object cannot be serialized ");
	}

	//Do not deserialize
	private final void readObject(ObjectInputStream ois) throws java.io.IOException
	{
		// Java deserialization calls this private hook, so a stream that holds an instance of this
		// class cannot be read back.
		throw new java.io.IOException(" Object cannot be deserialized ");
	}

}//end of class
