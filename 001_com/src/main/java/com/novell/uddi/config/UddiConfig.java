/*
 * Loads the settings of a UDDI server and pushes them into the authentication, transport security
 * and logging components. The static init builds the single instance, reads the bootstrap
 * properties under the config directory, resolves backend and provider classes by reflection,
 * checks the LDAP root entry for a control and creates the config provider. It then reads the
 * parameters into one of two structures and pushes them out. A polling thread later sleeps for the
 * configured interval and repeats the read and push. When notifyThread interrupts it, the thread
 * instead binds to the directory once a minute until a bind succeeds, and rebuilds the
 * authentication manager if any attempt failed. Getters read whichever structure the locked flag
 * selects and fall back to defaults.
 */
package com.novell.uddi.config;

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
import com.novell.uddi.UddiLogger;
import com.novell.uddi.resources.Messages;
import com.novell.uddi.security.AuthenticationManager;
import com.novell.uddi.security.TransportSecurityProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.channels.ClosedByInterruptException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;

import org.uddi4j.response.DispositionReport;

/**
 * The constructor is private, so the only instance is the one init creates and getInstance
 * returns; clone and both serialization hooks always throw.
 */
public final class UddiConfig {
	
	private static final Logger logger = Logger.getLogger(UddiConfig.class.getName());

	/**
	 * Assigned at the start of the first init call, before the bootstrap file is read; if a later
	 * step throws, initOnce stays false and the next init call replaces this object with a new
	 * one.
	 */
	private static UddiConfig config = null;
	/**
	 * Maps each of the sixteen backend operation class names, plus the key "ConfigRepository", to
	 * the fully qualified class name that actually loaded; populateClassMappings fills it and
	 * getClassMapping reads it.
	 */
	private Hashtable classMappings = new Hashtable();

	/**
	 * Taken from the singleton in the constructor; pollDirectory fetches the singleton again and
	 * stores it here before calling authDestroy and authInit.
	 */
	private AuthenticationManager authMgr;
	private TransportSecurityProvider tsProvider;

	/**
	 * Resolved once in the constructor; if the lookup throws, it holds "localhost".
	 */
	private String hostname = null;
	/**
	 * Set true by pollDirectory on each failed bind or unbind, and false once a bind and unbind
	 * both succeed; read through isDirectoryDown.
	 */
	private boolean directoryDown = false;

	/* one structure is given to the Config provider to read values from the repository 
	 * and the other keeps the previous values, which are returned while a read is in progress */
	private volatile UddiConfigStructure data = new UddiConfigStructure();
	/**
	 * Double buffering: readUddiConfig fills "dataBackup" and then swaps the two, so the getters can
	 * answer from the previous values while a read is in progress.
	 */
	private volatile UddiConfigStructure dataBackup = new UddiConfigStructure();

	/**
	 * Instance of the class stored under "ConfigRepository", created and initialized in init;
	 * readUddiConfig asks it whether anything changed and has it fill dataBackup.
	 */
	private UddiConfigProvider configProvider = null;

	/**
	 * Ends with the platform separator that setConfigDirectory adds, so resource names can be
	 * appended to it directly.
	 */
	private String m_configDirectory = null;

	/* Values read from the uddi bootstrap file */
	private String ldapURL = null;
	private String backendrepository = null;
	/**
	 * Passed to the transport security provider on each push, and makes BindToDirectory ask for
	 * the "ssl" protocol.
	 */
	private boolean sslForLDAP = false;
	private String configrepository = null;

	/* Set to true while the two structures are being swapped 
	 * and set to false once the swap is complete */
	private volatile boolean locked = false;
	/**
	 * Result of checkTransactionSupport during init; stays false if that check throws.
	 */
	private boolean isTransactionSupported = false;

	/**
	 * Becomes true only after every init step has succeeded, so a failed init can be run again.
	 */
	private static boolean initOnce = false;

	/**
	 * Resolved against the config directory, so it only works once setConfigDirectory has run.
	 */
	private final String BOOTSTRAP_FILE = "conf" + File.separatorChar + "uddi.conf";
	/**
	 * Created in the constructor but not started; startConfigThread starts it, and destroy stops
	 * it.
	 */
	private PollingThread pt;

	/* Resolves the local host name and obtains the security singletons */
	private UddiConfig()
	{
		try {
			// Any failure here, not only an unknown host, is logged and replaced by "localhost",
			// so this step never aborts construction.
			hostname = new String(InetAddress.getLocalHost().getHostName());
		} catch (Exception exp) {
			if (logger.isLoggable(Level.WARNING))
				logger.warning(Messages.getString("UDDI_MSG_Error_reading_the_hostname_of_the_server"));
			hostname = new String("localhost");
		}		
		authMgr = AuthenticationManager.getInstance();
		tsProvider = TransportSecurityProvider.getInstance();
		// Only constructs the thread; starting it is left to startConfigThread, which sets the
		// poll time first.
		pt = new PollingThread();		
	}

	/* Reads the bootstrap file to populate the values like --> ldapURL, backendrepository, sslForLDAP, configrepository */
	private void readBootstrapFile(Properties props) throws UddiConfigException
	{
		// The caller's Properties object is filled in place; init later adds configurationFilePath
		// to it and passes the same object to the provider's init.
		if (props == null){
			throw new UddiConfigException(11);		
		}
		String property_val = null;
		// options acceptable for sslForLDAP parameter in the bootstrapFile
		String SSLForLDAP_True = "true";
		String SSLForLDAP_TRUE_Alternative ="yes";	
		String SSLForLDAP_False = "false";
		String SSLForLDAP_False_Alternative = "no";
		
		String path = BOOTSTRAP_FILE;
		try {
			// The input stream is opened on the config directory plus conf/uddi.conf, so
			// setConfigDirectory must have been called first.
			props.load(getInputStreamOnExternalResource(path));

			property_val = props.getProperty("LDAPHost");
			if (property_val == null) {
				if (logger.isLoggable(Level.SEVERE))
					logger.severe(MessageFormat.format(Messages.getString("UDDI_MSG_Value_For_PARAMETER_not_specified_in_bootstrapFile"), new Object[] { "LDAPHost" }));
				// LDAPHost is required: a missing key is logged as severe and raises code 3, so
				// nothing after it is read.
				throw new UddiConfigException(3);
			}

			String port = null;
			port = props.getProperty("LDAPPort");
			if (port == null) {
				if (logger.isLoggable(Level.WARNING))
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Value_For_PARAMETER_not_specified_in_bootstrapFile"), new Object[] { "LDAPPort" }));
				port = new String("389");
			}
			ldapURL = new String("ldap://" + property_val + ":" + port);

			// Reading the location for the config & content repositories
			backendrepository = props.getProperty("BackendRepository");
			if (backendrepository == null) {
				if (logger.isLoggable(Level.SEVERE))
					logger.severe(MessageFormat.format(Messages.getString("UDDI_MSG_Value_For_PARAMETER_not_specified_in_bootstrapFile"), new Object[] { "BackendRepository" }));
				// BackendRepository is required in the same way as LDAPHost and also raises code
				// 3.
				throw new UddiConfigException(3);
			}

			configrepository = props.getProperty("ConfigRepository");
			if (configrepository == null) {
				if (logger.isLoggable(Level.WARNING))
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Value_For_PARAMETER_not_specified_in_bootstrapFile"), new Object[] { "ConfigRepository" }));
				// The default "dir" becomes the class name DirConfigProvider in
				// populateClassMappings.
				configrepository = new String("dir");
			}

			// Reading the SSL for Ldap option
			property_val = props.getProperty("UseSSLForLDAP");
			if (property_val == null) {
				if (logger.isLoggable(Level.WARNING))
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Value_For_PARAMETER_not_specified_in_bootstrapFile"), new Object[] { "UseSSLForLDAP" }));
				sslForLDAP = false;
			} else if (property_val.equalsIgnoreCase(SSLForLDAP_True) || property_val.equalsIgnoreCase(SSLForLDAP_TRUE_Alternative)) {
				sslForLDAP = true;
			} else if (property_val.equalsIgnoreCase(SSLForLDAP_False) || property_val.equalsIgnoreCase(SSLForLDAP_False_Alternative)) {
				sslForLDAP = false;
			} else {
				if (logger.isLoggable(Level.WARNING))
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Improper_value_specified_for_parameter"), new Object[] { "UseSSLForLDAP" }));
				// An unknown value such as "1" or "on" logs a warning and leaves SSL off, the same
				// result as a missing key.
				sslForLDAP = false;
			}
		} catch (IOException ex) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_read_file"), new Object[] {path}));
			}				
			throw new UddiConfigException(7);
		} catch (SecurityException ex) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_read_file"), new Object[] {path}));
			}
			throw new UddiConfigException(7);
		}
	}

	/* Method populates the class mappings to get the appropriate content repository class
	 * and also to get the appropriate config provider. */
	private void populateClassMappings(String backendRep, String configrepository) throws UddiConfigException {

		String packageName = "com.novell.uddi.backend.";
		String configProviderPackage = "com.novell.uddi.config.configprovider.";
		ArrayList loadFromDefLocation = new ArrayList();

		// Each of these sixteen names must resolve to a loadable class, or init fails with code
		// 10.
		String classNames[] = { "BackendDeleteBindingUddi", "BackendDeleteBusinessUddi", "BackendDeleteServiceUddi", "BackendDeleteTModelUddi",
				"BackendFindBindingUddi", "BackendFindBusinessUddi", "BackendFindServiceUddi", "BackendFindTModelUddi", "BackendGetBindingDetailUddi",
				"BackendGetBusinessDetailUddi", "BackendGetServiceDetailUddi", "BackendGetTModelDetailUddi", "BackendSaveBindingUddi", "BackendSaveBusinessUddi",
				"BackendSaveServiceUddi", "BackendSaveTModelUddi" };

		// Both names are required; a null raises code 11 before any class is loaded.
		if (backendRep == null || configrepository == null) {
			throw new UddiConfigException(11);
		}
		// The first character is upper-cased and the rest lower-cased, so the value needs at least
		// one character: "FILE" gives FileConfigProvider in the configprovider package.
		String providerName = configrepository.substring(0, 1).toUpperCase() + configrepository.substring(1).toLowerCase();
		String fullName = configProviderPackage + providerName + "ConfigProvider";

		try {
			// Trying to load the requested provider class
			Class.forName(fullName);
		} catch (ClassNotFoundException ex) {			
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_load_class"), new Object[] { fullName }));				
			}			
			throw new UddiConfigException(10);
		}

		classMappings.put("ConfigRepository", fullName);

		/* Trying to populate the classMappings for ContentRepository individual elements */
		backendRep = backendRep.toLowerCase();
		// The lower-cased backend name is the subpackage, and its first two letters are
		// upper-cased to form the class prefix, so it needs at least two characters: "LDAP" gives
		// package "ldap" and prefix "LDap", for example
		// com.novell.uddi.backend.ldap.LDapBackendFindBindingUddi.
		String pkgName = backendRep.substring(0, 2).toUpperCase() + backendRep.substring(2);

		for (int i = 0; i < classNames.length; i++) {
			String className = classNames[i];

			// Trying to load from the requested package
			String fullyQualifiedName = new String(packageName + backendRep + "." + pkgName + className);
			try {
				Class.forName(fullyQualifiedName);
			} catch (ClassNotFoundException ex) {
				// trying to load from the default package
				fullyQualifiedName = new String(packageName + className);
				try {
					Class.forName(fullyQualifiedName);
				} catch (ClassNotFoundException ex1) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.severe(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_load_class"), new Object[] { className }));
					}
					throw new UddiConfigException(10);
				}

				// Fallbacks are collected so that a single group of INFO messages lists all of
				// them after the loop.
				loadFromDefLocation.add(className);
			}
			// Stores whichever name loaded, so callers get the backend class when it exists and
			// the default class otherwise.
			classMappings.put(className, fullyQualifiedName);
		}

		// A fallback is not an error; it is reported only at INFO level.
		if (loadFromDefLocation.size() > 0) {
			if (logger.isLoggable(Level.INFO))
				logger.info("Trying to load classes from the package " + packageName + backendRep);
			if (logger.isLoggable(Level.INFO))
				logger.info("The following classes where not found ...." + loadFromDefLocation);
			if (logger.isLoggable(Level.INFO))
				logger.info("Loading them from the default package " + packageName);
		}

	}

	private String getBackend() {
		return backendrepository;
	}

	private String getConfigRepository() {
		return configrepository;
	}

	/**
	 * Returns null when init has not yet created the instance or when no mapping exists for the
	 * name.
	 */
	public static String getClassMapping(String className) {
		UddiConfig config = getInstance();
		if (config == null)
			return null;
		return (String) config.classMappings.get(className);
	}

	/**
	 * Synchronized on the class, and it does nothing once initOnce is set, so later calls neither
	 * re-read the files nor create a second instance.
	 */
	public synchronized static void init(String configDir) throws Exception {

		UddiConfig config = null;
		Properties props = new Properties();
		if (configDir == null) {

			// A null directory raises code 11 before any instance is created.
			throw new UddiConfigException(11);
		}

		try {
			if (!initOnce) {
				/* a new instance of the class is created for the first time */
				UddiConfig.config = new UddiConfig();

				config = UddiConfig.config;
				
				// The order of these steps matters: the directory must be set before the bootstrap
				// file is read, the mappings must exist before the provider class is looked up,
				// and the provider must be initialized before readUddiConfig uses it.
				config.setConfigDirectory(configDir);
				config.readBootstrapFile(props);

				String backendRepository = config.getBackend();
				String configrepository = config.getConfigRepository();
				config.populateClassMappings(backendRepository, configrepository);
				
				/* Trying to check if the transaction is support.
				 * if any error occurs the transaction support is set as false */
				try {
					config.isTransactionSupported = config.checkTransactionSupport();	
				} catch (UddiConfigException uddiExp) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.warning(Messages.getString("UDDI_MSG_Unable_to_detect_transaction_support"));
					}
				}
				
				config = UddiConfig.config;
				// Goes through getInstance, which returns the object assigned above, because
				// config was already set.
				String classname = UddiConfig.getClassMapping("ConfigRepository");
				Class configProviderClass = Class.forName(classname);
				
				/* new instance of the config provider class is created */
				config.configProvider = (UddiConfigProvider)configProviderClass.newInstance();				
				// Only the "file" repository gets a path property, built from the config directory
				// plus FileSchemaNames.CONFIGPATH.
				if (configrepository.equalsIgnoreCase("file")) {
					props.setProperty("configurationFilePath", config.getConfigDirectory() + File.separatorChar
							    + FileSchemaNames.CONFIGPATH);
				}
				
				/* initializing the config provider */
				config.configProvider.init(props);
				
				/* reading config data from the repository to internal structure */
				config.readUddiConfig();
				
				/* using the data read from the repository to set the parameter values */
				config.pushUddiConfig();
				initOnce = true;				
			}
		} 
		catch (ClassNotFoundException cnfe) {
			throw new UddiConfigException(10);
		}
	}

	/**
	 * Shares the class lock with init, so a call made while init runs waits for init to finish; it
	 * returns null before the first init.
	 */
	public synchronized static UddiConfig getInstance() {
		return UddiConfig.config;
	}

	public void destroy() {
		// destroy the thread
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Destroy method of thread invoked");
		}
		// Both structures are cleared, so a getter called afterwards falls back to its default,
		// assuming destroy empties them.
		data.destroy();
		dataBackup.destroy();
		// stopped is set before the interrupt, so when the thread wakes from sleep it sees the
		// flag, skips pollDirectory and the reload, and leaves its loop.
		pt.stopped = true;
		interruptThread();

		return;
	}

	public synchronized void notifyThread()
	{
		// Only a live thread that is not already handling an outage is interrupted; while
		// pollDirectory runs, the interrupted flag is true and further notices are ignored until a
		// bind succeeds.
		if((!pt.interrupted) && (pt.isAlive()))
		{
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Thread received a notification that Directory is down");
			}
			interruptThread();
		}
		return;
	}


	private void interruptThread()
	{
		try
		{
			// The flag is set before interrupt() so that the thread, when its sleep ends with
			// InterruptedException, can tell a directory notice from a plain wake-up.
			pt.interrupted = true;
			pt.interrupt();
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Thread received an interrupt");
			}
		}
		catch(SecurityException e)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(Messages.getString("UDDI_MSG_Error_occurred_when_sending_an_interrupt_to_Config_thread"));
			}
		}
	}

	public synchronized void startConfigThread()
	{
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Entered startConfigThread");
		}

		// Uses the interval already loaded by init, so the first sleep uses the configured value.
		pt.setPollTime(getPollingInterval());

		try
		{			
			pt.start();
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Dynamic Reconfiguration Thread Started");
			}
		}
		catch(IllegalThreadStateException ex)
		{
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("The Config thread has already started");
			}
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Exiting startConfigThread");
		}
	}

	/* Method to swap the object containing new data with the object containing old data 
	 * after reading from the Config repository*/
	protected synchronized void readUddiConfig() throws UddiConfigException {
		UddiConfigStructure tempStruc = null;
		try {			
			// When the provider reports no change, neither structure is touched.
			if (configProvider.isConfigUpdated()) {
				// The provider writes into dataBackup, which getters do not read while locked is
				// false, so readers keep seeing the current values during a slow read.
				configProvider.readConfig(dataBackup);
				// Trace of the swap: with locked true, getters read dataBackup, which first holds
				// the new values and, after the next step, the old ones; once data points at the
				// new structure, locked goes false and getters read data, the new values.
				locked = true;
				tempStruc = dataBackup;
				dataBackup = data;
				data = tempStruc;
				locked = false;
			}
		}
		catch (UddiConfigException uddiExp)
		{
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.severe(MessageFormat.format(Messages.getString("UDDI_MSG_Error_reading_Configuration"), new Object[]{uddiExp.getMessage()}));
			}
			throw uddiExp;
		}
	}

	/* this method is called after the readUddiConfig sets the new data to the appropriate
	 * object. */
	private void pushUddiConfig() throws Exception {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("entered pushUddiConfig()");
		}		

		// push the values to appropriate classes.
		authMgr.setMaxAuthAttempts(getMaxAuthAttempts());
		authMgr.setReAuthPeriod(getReAuthPeriod());
		authMgr.setSessionTimeout(getSessionTimeout());

		tsProvider.setSslForLDAP(sslForLDAP);
		// Sets the operator name through a static method, so it applies to every DispositionReport
		// in the process.
		DispositionReport.setOperator(getOperatorsName());


		UddiLogger.setUddiLoggingEnabled(getEnableLogging());
		int loglevel = getLogLevel();

		// Maps 0 to 7 onto OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER and FINEST; for example
		// 3 gives INFO.
		switch(loglevel)
		{
		case 0:
			UddiLogger.setLevel(java.util.logging.Level.OFF);
			break;
		case 1:
			UddiLogger.setLevel(java.util.logging.Level.SEVERE);
			break;
		case 2:
			UddiLogger.setLevel(java.util.logging.Level.WARNING);
			break;
		case 3:
			UddiLogger.setLevel(java.util.logging.Level.INFO);
			break;
		case 4:
			UddiLogger.setLevel(java.util.logging.Level.CONFIG);
			break;
		case 5:
			UddiLogger.setLevel(java.util.logging.Level.FINE);
			break;
		case 6:
			UddiLogger.setLevel(java.util.logging.Level.FINER);
			break;
		case 7:
			UddiLogger.setLevel(java.util.logging.Level.FINEST);
			break;
		default:
			// Not a valid logging level.
			throw new Exception();
		}
		UddiLogger.setCategory(getLogCategory());
		UddiLogger.setFileSizeLimit(getLogFileSize());

		//Commit the values for logging
		UddiLogger.commit();

		// The thread reads configPollTime at the start of each sleep, so a new interval takes
		// effect from the next cycle and the current sleep keeps its length.
		pt.setPollTime(getPollingInterval());
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("setting poll interval to :" + getPollingInterval() + "min");
		}

		authMgr.setMaxSession(getMaxBackendConn());
		authMgr.setIdleTimeout(getIdleTimeout());

		logger.exiting(UddiConfig.class.getName(), "pushUddiConfig");
	}

	/* The get methods fall back to default values when no value is configured */
	public String getOperatorsName() {
		String value = null;
		// While locked is true, readUddiConfig is in the middle of its swap and dataBackup is the
		// structure to read; otherwise data holds the latest values. Every getter below follows
		// this pattern and casts the stored value to its own type.
		if (!locked) {
			value = (String) data.getParam("uddiOperatorsName");
			if (value != null)
				return value;
		} else {
			value = (String) dataBackup.getParam("uddiOperatorsName");
			if (value != null)
				return value;
		}
		return SchemaNames.OP_DEF;
	}

	public boolean getAllowAuthInqNonSecure() {
		Boolean value = null;
		if (!locked) {
			value = (Boolean) data.getParam("uddiAllowAuthInqNonSecure");
			if (value != null)
				return value.booleanValue();
		} else {
			value = (Boolean) dataBackup.getParam("uddiAllowAuthInqNonSecure");
			if (value != null)
				return value.booleanValue();
		}
		// The only boolean getter here whose default is true.
		return true;
	}

	public boolean getCreateDiscoveryDoc() {
		Boolean value = null;
		if (!locked) {
			value = (Boolean) data.getParam("uddiCreateDiscoveryDoc");
			if (value != null)
				return value.booleanValue();
		} else {
			value = (Boolean) dataBackup.getParam("uddiCreateDiscoveryDoc");
			if (value != null)
				return value.booleanValue();
		}
		return false;
	}

	public boolean getEnableAudit() {
		Boolean value = null;
		if (!locked) {
			value = (Boolean) data.getParam("uddiEnableAudit");
			if (value != null)
				return value.booleanValue();
		} else {
			value = (Boolean) dataBackup.getParam("uddiEnableAudit");
			if (value != null)
				return value.booleanValue();
		}
		return false;
	}

	public boolean getEnableLogging() {
		Boolean value = null;
		if (!locked) {
			value = (Boolean) data.getParam("uddiEnableLogging");
			if (value != null)
				return value.booleanValue();
		} else {
			value = (Boolean) dataBackup.getParam("uddiEnableLogging");
			if (value != null)
				return value.booleanValue();
		}
		return false;
	}

	public URL getDiscoveryDocURL() {
		URL value = null;
		if (!locked) {
			value = (URL) data.getParam("uddiDiscoveryDocURL");
			if (value != null)
				return value;
		} else {
			value = (URL) dataBackup.getParam("uddiDiscoveryDocURL");
			if (value != null)
				return value;
		}
		// No default: callers must handle null when no URL is configured.
		return null;
	}

	public String getDiscoveryDocPath() {
		String value = null;
		if (!locked) {
			value = (String) data.getParam("uddiDiscoveryDocPath");
			if (value != null)
				return value;
		} else {
			value = (String) dataBackup.getParam("uddiDiscoveryDocPath");
			if (value != null)
				return value;
		}
		return SchemaNames.DDPATH_DEF;
	}

	public int getMaxSearchResults() {
		Integer value = null;
		if (!locked) {
			value = (Integer) data.getParam("uddiMaxSearchResults");
			if (value != null)
				return value.intValue();
		} else {
			value = (Integer) dataBackup.getParam("uddiMaxSearchResults");
			if (value != null)
				return value.intValue();
		}
		return SchemaNames.SEARCH_DEF;
	}

	public long getPollingInterval() {
		Long value = null;
		if (!locked) {
			value = (Long) data.getParam("uddiReconfigInterval");
			if (value != null)
				return value.longValue();
		} else {
			value = (Long) dataBackup.getParam("uddiReconfigInterval");
			if (value != null)
				return value.longValue();
		}
		// Multiplied by SchemaNames.CONVERT before the polling thread sleeps, and logged in
		// pushUddiConfig as minutes.
		return SchemaNames.POLL_DEF;
	}

	public int getMaxBusinessEntities() {
		Integer value = null;
		if (!locked) {
			value = (Integer) data.getParam("uddiMaxBusinessEntities");
			if (value != null)
				return value.intValue();
		} else {
			value = (Integer) dataBackup.getParam("uddiMaxBusinessEntities");
			if (value != null)
				return value.intValue();
		}
		return SchemaNames.BE_DEF;
	}

	public int getMaxBusinessServices() {
		Integer value = null;
		if (!locked) {
			value = (Integer) data.getParam("uddiMaxBusinessServices");
			if (value != null)
				return value.intValue();
		} else {
			value = (Integer) dataBackup.getParam("uddiMaxBusinessServices");
			if (value != null)
				return value.intValue();
		}
		return SchemaNames.BS_DEF;
	}

	public int getMaxBindingTemplates() {
		Integer value = null;
		if (!locked) {
			value = (Integer) data.getParam("uddiMaxBindingTemplates");
			if (value != null)
				return value.intValue();
		} else {
			value = (Integer) dataBackup.getParam("uddiMaxBindingTemplates");
			if (value != null)
				return value.intValue();
		}
		return SchemaNames.BT_DEF;
	}

	public int getMaxTModels() {
		Integer value = null;
		if (!locked) {
			value = (Integer) data.getParam("uddiMaxTModels");
			if (value != null)
				return value.intValue();
		} else {
			value = (Integer) dataBackup.getParam("uddiMaxTModels");
			if (value != null)
				return value.intValue();
		}
		return SchemaNames.TM_DEF;
	}

	public int getMaxPublisherAssertions() {
		Integer value = null;
		if (!locked) {
			value = (Integer) data.getParam("uddiMaxPublisherAssertions");
			if (value != null)
				return value.intValue();
		} else {
			value = (Integer) dataBackup.getParam("uddiMaxPublisherAssertions");
			if (value != null)
				return value.intValue();
		}
		return SchemaNames.PA_DEF;
	}

	public int getMaxNames() {
		Integer value = null;
		if (!locked) {
			value = (Integer) data.getParam("uddiMaxNames");
			if (value != null)
				return value.intValue();
		} else {
			value = (Integer) dataBackup.getParam("uddiMaxNames");
			if (value != null)
				return value.intValue();
		}
		return SchemaNames.NAMES_DEF;
	}

	public int getMaxSoapMsgSize() {
		Integer value = null;
		if (!locked) {
			value = (Integer) data.getParam("uddiMaxSoapMsgSize");
			if (value != null)
				return value.intValue();
		} else {
			value = (Integer) dataBackup.getParam("uddiMaxSoapMsgSize");
			if (value != null)
				return value.intValue();
		}
		// Unlike the other defaults, this one is a literal, 2097152 (2 × 1024 × 1024), not a
		// SchemaNames constant.
		return 2097152;
	}

	// Throws an exception if no value is found
	public String getBaseContext() throws Exception {
		String value = null;
		if (!locked) {
			value = (String) data.getParam("uddiBaseContext");
			if (value != null)
				return value;
		} else {
			value = (String) dataBackup.getParam("uddiBaseContext");
			if (value != null)
				return value;
		}
		// With no configured value there is no default, so callers must catch the checked
		// Exception.
		throw new Exception(Messages.getString("UDDI_MSG_No_Value_found_for_Base_Context"));
	}

	// Throws an exception if no value is found
	public java.util.Vector getUserContext() throws Exception {
		Vector value = null;
		if (!locked) {
			value = (Vector) data.getParam("uddiUserContext");
			if (value != null)
				return value;
		} else {
			value = (Vector) dataBackup.getParam("uddiUserContext");
			if (value != null)
				return value;
		}
		// Like getBaseContext, this throws instead of returning a default when the parameter is
		// absent.
		throw new Exception(Messages.getString("UDDI_MSG_No_Value_found_for_User_Context"));
	}

	public int getMaxAuthAttempts() {
		Integer value = null;
		if (!locked) {
			value = (Integer) data.getParam("uddiMaxAuthAttempts");
			if (value != null)
				return value.intValue();
		} else {
			value = (Integer) dataBackup.getParam("uddiMaxAuthAttempts");
			if (value != null)
				return value.intValue();
		}
		return SchemaNames.ATT_DEF;
	}

	public long getReAuthPeriod() {
		Long value = null;
		if (!locked) {
			value = (Long) data.getParam("uddiReAuthPeriod");
			if (value != null)
				return value.longValue();
		} else {
			value = (Long) dataBackup.getParam("uddiReAuthPeriod");
			if (value != null)
				return value.longValue();
		}
		return SchemaNames.REAUTH_DEF;
	}

	public int getLogFileSize() {
		Integer value = null;
		if (!locked) {
			value = (Integer) data.getParam("uddiLogFileSize");
			if (value != null)
				return value.intValue();
		} else {
			value = (Integer) dataBackup.getParam("uddiLogFileSize");
			if (value != null)
				return value.intValue();
		}
		return SchemaNames.LOG_DEF;
	}

	public int getLogCategory() {
		Integer value = null;
		if (!locked) {
			value = (Integer) data.getParam("uddiLogCategory");
			if (value != null)
				return value.intValue();
		} else {
			value = (Integer) dataBackup.getParam("uddiLogCategory");
			if (value != null)
				return value.intValue();
		}
		return SchemaNames.CAT_DEF;
	}

	public int getLogLevel() {
		Integer value = null;
		if (!locked) {
			value = (Integer) data.getParam("uddiLogLevel");
			if (value != null)
				return value.intValue();
		} else {
			value = (Integer) dataBackup.getParam("uddiLogLevel");
			if (value != null)
				return value.intValue();
		}
		// A value outside 0 to 7 makes pushUddiConfig throw after it has applied only part of the
		// settings.
		return SchemaNames.LEVEL_DEF;
	}

	public int getMaxBackendConn() {
		Integer value = null;
		if (!locked) {
			value = (Integer) data.getParam("uddiMaxBackendConnections");
			if (value != null)
				return value.intValue();
		} else {
			value = (Integer) dataBackup.getParam("uddiMaxBackendConnections");
			if (value != null)
				return value.intValue();
		}
		// Passed to the authentication manager's setMaxSession in pushUddiConfig.
		return SchemaNames.CONN_DEF;
	}

	public long getIdleTimeout() {
		Long value = null;
		if (!locked) {
			value = (Long) data.getParam("uddiIdleTimeout");
			if (value != null)
				return value.longValue();
		} else {
			value = (Long) dataBackup.getParam("uddiIdleTimeout");
			if (value != null)
				return value.longValue();
		}
		return SchemaNames.IDLE_DEF;
	}

	public long getSessionTimeout() {
		Long value = null;
		if (!locked) {
			value = (Long) data.getParam("uddiSessionTimeLimit");
			if (value != null)
				return value.longValue();
		} else {
			value = (Long) dataBackup.getParam("uddiSessionTimeLimit");
			if (value != null)
				return value.longValue();
		}
		return SchemaNames.SES_DEF;
	}

	public String getDefaultLanguage() {
		String value = null;
		if (!locked) {
			value = (String) data.getParam("uddiDefaultLanguage");
			if (value != null)
				return value;
		} else {
			value = (String) dataBackup.getParam("uddiDefaultLanguage");
			if (value != null)
				return value;
		}
		return SchemaNames.LANG_DEF;
	}

	public boolean getEnableSnmp() {
		Boolean value = null;
		if (!locked) {
			value = (Boolean) data.getParam("uddiEnableSNMP");
			if (value != null)
				return value.booleanValue();
		} else {
			value = (Boolean) dataBackup.getParam("uddiEnableSNMP");
			if (value != null)
				return value.booleanValue();
		}
		return false;
	}

	/* Method used to bind with directory and return the bound connection */
	private LdapConnection BindToDirectory(String ldapURL, String user, String password) throws UddiConfigException {
		// Both callers here pass null user and password, which leaves the DN and password unset on
		// the command.
		AuthenticateLdap ldapcom = null;
		
		try {
			ldapcom = new AuthenticateLdap();
			
			ldapcom.setURL(ldapURL);			
			if (user != null) {
				ldapcom.setDN(user);
			}
			
			if (password != null) {
				ldapcom.setPassword(password);
			}
			
			// Only the protocol changes with SSL; the URL, including the port from the bootstrap
			// file, is used as given.
			if (sslForLDAP) {
				ldapcom.setProtocol("ssl");
			}
			
			ldapcom.execute();
			// Both callers still check for null, and treat it as a failed bind.
			return ldapcom.getLdapConnection();
			
		} catch (LdapCommunicationException ldapEx) {
			if (logger.isLoggable(Level.WARNING))
				logger.warning(Messages.getString("UDDI_MSG_Communication_to_the_server_failed"));
			// Communication failures map to code 2, authentication-type failures to code 8, and
			// any exception not listed to code 12, each carrying a message from the resource
			// bundle.
			throw new UddiConfigException(2, Messages.getString("UDDI_MSG_Communication_to_the_server_failed"));
		} catch (LdapInvalidNameException ldapEx) {
			if (logger.isLoggable(Level.WARNING))
				logger.warning(Messages.getString("UDDI_MSG_Anonymous_bind_not_supported"));
			throw new UddiConfigException(8, Messages.getString("UDDI_MSG_Anonymous_bind_not_supported"));
		} catch (LdapNameNotFoundException ldapEx) {
			if (logger.isLoggable(Level.WARNING))
				logger.warning(Messages.getString("UDDI_MSG_Anonymous_bind_not_supported"));
			throw new UddiConfigException(8, Messages.getString("UDDI_MSG_Anonymous_bind_not_supported"));
		} catch (LdapAuthenticationException ldapEx) {
			// 13: the server requires a secure connection for the clear text password
			if (ldapEx.getLdapResultCode() == 13)
			{									
				if (logger.isLoggable(Level.WARNING))
					logger.warning(Messages.getString("UDDI_MSG_Allow_Clear_Text_Password_not_enabled"));
				throw new UddiConfigException(8, Messages.getString("UDDI_MSG_Allow_Clear_Text_Password_not_enabled"));
			}else {
				// Other result codes get the generic failure message and, unlike the other
				// branches, no log entry.
				throw new UddiConfigException(8, Messages.getString("UDDI_MSG_Server_Authentication_Failed"));
			}
		} catch (LdapInvalidAttributeValueException ldapEx) {
			if (logger.isLoggable(Level.WARNING))
				logger.warning(Messages.getString("UDDI_MSG_Server_Authentication_Failed"));
			throw new UddiConfigException(8, Messages.getString("UDDI_MSG_Server_Authentication_Failed"));
		} catch (LdapNoPermissionException ldapEx) {			
			if (logger.isLoggable(Level.WARNING))
				logger.warning(Messages.getString("UDDI_MSG_Server_Authentication_Failed"));
			throw new UddiConfigException(8, Messages.getString("UDDI_MSG_Server_Authentication_Failed"));
		} catch (LdapOperationNotSupportedException ldapEx) {
			if (logger.isLoggable(Level.WARNING))
				logger.warning(Messages.getString("UDDI_MSG_Anonymous_bind_not_supported"));
			throw new UddiConfigException(8, Messages.getString("UDDI_MSG_Anonymous_bind_not_supported"));
		} catch (LdapSecurityException ldapEx) {
			if (logger.isLoggable(Level.WARNING))
				logger.warning(Messages.getString("UDDI_MSG_Server_Authentication_Failed"));
			throw new UddiConfigException(8, Messages.getString("UDDI_MSG_Server_Authentication_Failed"));
		} catch (CommandException ldapEx) {
			if (logger.isLoggable(Level.WARNING))
				logger.warning(ldapEx.getMessage());
			throw new UddiConfigException(8, ldapEx.getMessage() );
		} catch (Exception ex) {
			if (logger.isLoggable(Level.WARNING))
				logger.warning(ex.getMessage());
			throw new UddiConfigException(12 , ex.getMessage());
		}
	}

	/* Unbinds the given ldap connection from the directory */
	private void UnbindFromDirectory(LdapConnection ldapConnection) throws UddiConfigException {
		// Communication failures map to code 2 and any other command failure to code 9; callers
		// decide whether that is fatal.
		UnauthenticateLdap ldapcom = null;
		try {
			ldapcom = new UnauthenticateLdap();
			ldapcom.setLdapConnection(ldapConnection);
			ldapcom.execute();		
		} catch (LdapCommunicationException ldapEx) {			
			if (logger.isLoggable(Level.WARNING))
				logger.warning(Messages.getString("UDDI_MSG_Communication_to_the_server_failed"));
			throw new UddiConfigException(2, Messages.getString("UDDI_MSG_Communication_to_the_server_failed"));
		} catch (CommandException ldapEx) {
			if (logger.isLoggable(Level.WARNING))
				logger.warning(ldapEx.getMessage());
			throw new UddiConfigException(9, ldapEx.getMessage());
		}
	}

	/* Method to access the LDAP server to check for the supported controller oid */
	private boolean checkTransactionSupport() throws UddiConfigException {
		// Compared with equals against each value of supportedControl, so a value is only a match
		// if it is exactly this string.
		String txId = "2.16.840.1.113719.1.27.103.7";
		boolean supported = false;
		ReadLdapEntry rldEntry = null;
		LdapConnection ldapConn = null;
		Attribute attribute = null;
		NamingEnumeration enumer = null;
		String valueStr = null;
		String[] attrs = new String[1];
		attrs[0] = "supportedControl";
		try {
			// Binds without credentials, so the root entry must be readable by an unauthenticated
			// connection.
			ldapConn = BindToDirectory(ldapURL, null, null);
			
			if (ldapConn == null) {
				if (logger.isLoggable(Level.WARNING))
					logger.warning(Messages.getString("UDDI_MSG_Communication_to_the_server_failed"));
				throw new UddiConfigException(8);
			}
			try {			
				rldEntry = new ReadLdapEntry(ldapConn);
				rldEntry.setName(""); // the ROOT DSE.
				rldEntry.setAttributeNames(attrs);
				rldEntry.execute();				
			} catch (LdapCommunicationException ldapEx) {
				if (logger.isLoggable(Level.WARNING))
					logger.warning(Messages.getString("UDDI_MSG_Communication_to_the_server_failed"));
				// Each read failure unbinds first, then throws; if that unbind itself fails, its
				// exception is thrown instead of the one chosen here.
				UnbindFromDirectory(ldapConn);
				throw new UddiConfigException(2, Messages.getString("UDDI_MSG_Communication_to_the_server_failed"));
			} catch (LdapNoSuchAttributeException ldapEx) {
				if (logger.isLoggable(Level.WARNING))
					logger.warning(Messages.getString("UDDI_MSG_Unable_to_read_supported_controls_from_directory"));
				UnbindFromDirectory(ldapConn);
				throw new UddiConfigException(6);
			} catch (LdapNoPermissionException ldapEx) {
				if (logger.isLoggable(Level.WARNING))
					logger.warning(Messages.getString("UDDI_MSG_No_permission_to_read_root_dse"));
				UnbindFromDirectory(ldapConn);
				throw new UddiConfigException(8);
			} catch (CommandException ldapEx) {
				if (logger.isLoggable(Level.WARNING))
					logger.warning(ldapEx.getMessage());
				UnbindFromDirectory(ldapConn);
				throw new UddiConfigException(6);
			}
			
			// A missing attribute is not an error: a warning is logged and the method returns
			// false.
			if ((attribute = rldEntry.getAttribute("supportedControl")) != null) {
				enumer = attribute.getAll();
				while (enumer.hasMore()) {
					valueStr = (String) enumer.next();
					if (valueStr != null && valueStr.equals(txId)) {
						supported = true;
						break;
					}
				}
			} else {
				if (logger.isLoggable(Level.WARNING))
					logger.warning(Messages.getString("UDDI_MSG_Unable_to_read_supported_controls_from_directory"));
			}
			
			// An unbind failure after a successful read is only logged at FINE, so the result
			// found stands.
			try {
					UnbindFromDirectory(ldapConn);
			} catch (UddiConfigException e)
			{
				if (logger.isLoggable(Level.FINE))
					logger.fine("Unable to unbind the LDAP connection ");
			}
		} catch (UddiConfigException uddiExp) {
			if (logger.isLoggable(Level.WARNING))
				logger.warning(Messages.getString("UDDI_MSG_Unable_to_read_supported_controls_from_directory"));
			throw uddiExp;
		} catch (Exception genExp) {
			if (logger.isLoggable(Level.WARNING))
				logger.warning(genExp.getMessage());
			throw new UddiConfigException(6);
		}
		return supported;
	}

	private void setConfigDirectory(String dir) {
		m_configDirectory = dir;
		// "/opt/uddi" becomes "/opt/uddi/" on Unix; a null directory stays null.
		if (m_configDirectory != null)
			m_configDirectory = m_configDirectory.concat(File.separator);
	}

	/* this method returns the PATH from root where all the external resources are available.
	 * if the user wants to use any external resources a getInputStreamOnExternalResource 
	 * or getOutputStreamOnExternalResource methods can be called giving them the
	 * external resource name starting from the PATH that is returned by this method*/
	public String getConfigDirectory() {
		return (m_configDirectory);
	}

	public OutputStream getOutputStreamOnExternalResource(String fileName) throws IOException, SecurityException
	{
		String dirName = getConfigDirectory();
		// A null name returns null instead of throwing; unlike the input method, '/' is not
		// converted to the platform separator. The caller owns the stream and must close it.
		if (fileName==null)
			return null;
		return (new FileOutputStream(dirName + fileName));
	}

	public InputStream getInputStreamOnExternalResource(String externalName)
	throws IOException, SecurityException {
		String dirName = getConfigDirectory();
		if (externalName == null)
			return (null);
		externalName = externalName.replace('/', File.separatorChar);
		// A missing file raises FileNotFoundException; the caller owns the returned stream.
		return (new FileInputStream(dirName + externalName));
	}

	public boolean isDirectoryDown() {
		return (directoryDown);
	}


	public boolean isTransactionSupported() {
		return isTransactionSupported;
	}

	public String getLdapURL() {
		return ldapURL;
	}

	public final Object clone() throws CloneNotSupportedException{
		throw new CloneNotSupportedException();
	}

	private final void writeObject(ObjectOutputStream oos) throws IOException
	{
		throw new IOException(" Object cannot be serialized ");
	}

	private final void readObject(ObjectInputStream ois)throws IOException
	{
		throw new IOException(" Object cannot be deserialized ");
	}

	/**
	 * As an inner class it shares the outer object's fields, so its reads of ldapURL and authMgr,
	 * and its writes to directoryDown, act on the single config instance.
	 */
	private class PollingThread extends Thread
	{
		/**
		 * Set by setPollTime and read at the start of each sleep in run.
		 */
		private long configPollTime;
		/**
		 * Set by destroy and checked after every wake-up, in both run and pollDirectory.
		 */
		private boolean stopped = false;
		/**
		 * Set by interruptThread and cleared by pollDirectory after a successful bind; while it is
		 * true, run treats interrupts and errors as a directory outage.
		 */
		private boolean interrupted = false;

		// Method to check the status or the Directory
		private void pollDirectory()
		{
			LdapConnection ldapConnection = null;

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Entered the pollDirectory method" );
			}


			// Counts failed passes over the whole call, so it decides whether the authentication
			// manager must be rebuilt once the directory answers.
			int authenticationFailureCount = 0;
			while(true)
			{

				//Check the status of the directory by authenticating
				boolean firstTimeFailure = false;
				try
				{
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("checking for Directory status by authenticating" );
					}
					ldapConnection = BindToDirectory(ldapURL, null, null);

					if(ldapConnection == null)
					{
						directoryDown = firstTimeFailure = true;
						authenticationFailureCount++;
					}
					else 
					{
						try {
							// A failed unbind counts as a failed pass too, so the loop waits and
							// binds again.
							UnbindFromDirectory(ldapConnection);
						} catch (UddiConfigException e) {
							if (logger.isLoggable(Level.FINE)) {
								logger.fine("Failed to unauthenticate...Directory is still down" );
							}
							directoryDown = true;
							authenticationFailureCount++;
							firstTimeFailure = true;
						}
					}
				}
				catch(UddiConfigException e)
				{									
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Failed to authenticate...Directory is down" );
					}
					directoryDown = true;
					authenticationFailureCount++;
					firstTimeFailure = true;
				}

				//If authentication is successful come out of the loop
				if(!firstTimeFailure)
				{
					interrupted = false;
					// If the first pass succeeded, the count is 0 and the authentication manager
					// is left alone; after two failed passes and a success, the count is 2 and it
					// is destroyed and re-initialized.
					if(authenticationFailureCount != 0)
					{
						//Destroy the authentication manager and re-initialize it
						authMgr = AuthenticationManager.getInstance();
						authMgr.authDestroy();

						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Destroyed the auth manager. Bringing it up..." );
						}	


						boolean complete = false;
						// Retries at once, with no sleep, until authInit returns true.
						while(!complete)
						{
							complete = authMgr.authInit();
						}
					}
					directoryDown = false;
					break;
				}//ENDIF first time authentication if successful

				//Sleep for the desired time interval
				try
				{
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Sleeping for 1 minute.." );
					}	
					// A fixed one-minute wait between attempts, independent of the configured
					// polling interval.
					Thread.sleep(60 * 1000);
				}
				catch(InterruptedException e)
				{
					if (logger.isLoggable(Level.WARNING)) {
						logger.warning(Messages.getString("UDDI_MSG_Config_thread_interrupted_unnaturally_when_polling"));
					}
					// Only destroy can interrupt this wait, because notifyThread does nothing
					// while the interrupted flag is true; if stopped is not set, the loop simply
					// tries again at once.
					if(stopped)
						return;
				}//ENDTRY Thread.sleep
			}//end while;

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("...exiting method pollDirectory" );
			}	
			return;
		}

		//Method used by the thread to do its task
		public void run()
		{
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Entered the run method");
			}
			while(!stopped) 
			{
				try
				{
					// The sleep length is configPollTime times SchemaNames.CONVERT milliseconds,
					// recomputed each cycle from the latest value.
					Thread.sleep(configPollTime * SchemaNames.CONVERT);
				}
				catch(InterruptedException e)
				{					
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("The Config thread interrupted");
					}
					// An interrupt from notifyThread leads to pollDirectory, then falls through to
					// a reload; one from destroy has stopped set, so both are skipped and the loop
					// ends.
					if(!stopped && interrupted)
					{
						pollDirectory();
					}
				}
				try
				{
					if(!stopped)
					{
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("In dynamic reconfiguration " );
						}

						//poll the persistent store
						readUddiConfig();
						pushUddiConfig();
						continue;
					}
				}
				catch(ClosedByInterruptException e)
				{
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("The Config thread interrupted");
					}
					if(!stopped && interrupted)
					{
						pollDirectory();
					}
					continue;
				}
				catch(Exception e)
				{
					// Any other failure while an outage has been reported is treated as the
					// directory being down.
					if(!stopped && interrupted)
					{						
						pollDirectory();
						continue;
					}
						
					else if(!stopped && !interrupted)
					{
						if (logger.isLoggable(Level.WARNING)) {
							logger.warning(Messages.getString("UDDI_MSG_Error_encountered_in_Dynamic_Reconfiguration"));
						}
						continue;
					}
				}
			}//ENDWHILE

			return;
		}

		/**
		 * Called by startConfigThread before the thread starts and by every push afterwards; the
		 * new value applies from the next sleep.
		 */
		private void setPollTime(long pollTime)
		{
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("polling interval set to :" + pollTime);
			}
			configPollTime = pollTime;
		}


	}//ENDCLASS PollingThread

}
