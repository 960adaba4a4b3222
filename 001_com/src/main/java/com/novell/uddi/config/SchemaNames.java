/*
 * Collects configuration constants: the attribute names that key each setting, and for numeric
 * settings a MIN, MAX and DEF triple. It holds no state and has no methods apart from hooks that
 * refuse cloning and serialization. FileSchemaNames extends it and redeclares some defaults such
 * as SEARCH_DEF, BE_DEF and CONN_DEF. Those static fields hide the ones here only when read
 * through FileSchemaNames, so the class named at the use site decides which default applies.
 */
package com.novell.uddi.config;

import java.io.IOException;

/**
 * @see com.novell.uddi.config.FileSchemaNames
 */
public class SchemaNames {
	// attributes corresponding to the repository
	public static final String ALLOWAUTHNONSECURE = "uddiAllowAuthInqNonSecure";
	/**
	 * Repository attribute names down to SUPPORTEDCONTROL; the string value, not the Java field
	 * name, is the key.
	 */
	public static final String OPERATORSNAME = "uddiOperatorsName";
	public static final String CREATEDISCOVERYDOC = "uddiCreateDiscoveryDoc";
	public static final String DISCOVERYDOCPATH = "uddiDiscoveryDocPath";
	public static final String DISCOVERYDOCURL = "uddiDiscoveryDocURL";
	public static final String MAXSEARCHRESULTS = "uddiMaxSearchResults";
	public static final String MAXBUSINESSENTITIES = "uddiMaxBusinessEntities";
	public static final String MAXBUSINESSSERVICES = "uddiMaxBusinessServices";
	public static final String MAXBINDINGTEMPLATES = "uddiMaxBindingTemplates";
	public static final String MAXTMODELS = "uddiMaxTModels";
	public static final String MAXPUBLISHERASSERTIONS = "uddiMaxPublisherAssertions";
	public static final String MAXNAMES = "uddiMaxNames";
	public static final String MAXSOAPMSGSIZE = "uddiMaxSoapMsgSize";
	public static final String USERCONTEXT = "uddiUserContext";

	public static final String BASECONTEXT = "uddiBaseContext";
	public static final String MAXAUTHATTEMPTS = "uddiMaxAuthAttempts";
	public static final String REAUTHPERIOD = "uddiReAuthPeriod";
	public static final String ENABLEAUDIT = "uddiEnableAudit";
	public static final String ENABLELOGGING = "uddiEnableLogging";
	public static final String LOGFILESIZE = "uddiLogFileSize";
	public static final String LOGLEVEL = "uddiLogLevel";
	public static final String LOGCATEGORY = "uddiLogCategory";
	public static final String RECONFIGINTERVAL = "uddiReconfigInterval";
	public static final String IDLETIMEOUT = "uddiIdleTimeout";
	/**
	 * Field and key differ here: SESSIONTIMEOUT holds uddiSessionTimeLimit.
	 */
	public static final String SESSIONTIMEOUT = "uddiSessionTimeLimit";
	public static final String MAXBACKENDCONN = "uddiMaxBackendConnections";
	public static final String SERVERVERSION = "uddiServerVersion";
	public static final String DEFLANG = "uddiDefaultLanguage";
	public static final String HOSTSERVER = "uddiHostServer";
	public static final String PUBLISHURL = "uddiPublishURL";
	public static final String INQUIRYURL = "uddiInquiryURL";
	public static final String ENABLESNMP = "uddiEnableSNMP";
	public static final String TIMESTAMP = "modifyTimeStamp";

	public static final String SUPPORTEDCONTROL = "supportedControl";

	// attributes corresponding to entry
	public static final String BACKEND = "BackendRepository";
	/**
	 * Entry attribute names; unlike the repository keys above they carry no uddi prefix.
	 */
	public static final String CONFIG = "ConfigRepository";
	public static final String SSLOPTION = "EnforceSSLForPublish";
	public static final String SSLFORLDAP = "UseSSLForLDAP";
	public static final String SERVERCONTEXT = "ServerContext";
	public static final String SERVERNAME = "LDAPHost";
	public static final String LDAPPORT = "LDAPPort";
	/**
	 * Kept as a dotted object identifier string rather than as an attribute name.
	 */
	public static final String TRANSACTIONSUPPORTOID = "2.16.840.1.113719.1.27.103.7";

	/**
	 * config provider file
	 */
	public static final String CONFIGPROVIDER_FILE = "file";
	/**
	 * config provider directory
	 */
	public static final String CONFIGPROVIDER_DIR = "dir";

	public static final String LOCALHOST = "127.0.0.1";
	/**
	 * The LDAP port default is a String, unlike the numeric defaults below.
	 */
	public static final String DEF_LDAPPORT = "389";

	/**
	 * Boolean default, whereas FileSchemaNames keeps its SSL default as a String.
	 */
	public static final boolean SSLFORLDAP_DEF = false;

	public static final int OP_MIN = 0;
	public static final int OP_MAX = 256;
	public static final String OP_DEF = "UDDI Operator";
	// max , min length for discovery document path
	public static final int DDPATH_MIN = 0;
	public static final int DDPATH_MAX = 256;
	public static final String DDPATH_DEF = "discovery doc path";
	public static final String DDURL_DEF = "http://www.disdocurl.com";
	// specify min max default values for different configuration elements
	public static final int SEARCH_MIN = 0;
	/**
	 * In this block each default lies within its MIN and MAX; for example BS allows 0 to 10000
	 * with 1000 as default.
	 */
	public static final int SEARCH_MAX = 1000;
	public static final int SEARCH_DEF = 100;
	public static final int BE_MIN = 0;
	public static final int BE_MAX = 1000;
	public static final int BE_DEF = 100;
	public static final int BS_MIN = 0;
	public static final int BS_MAX = 10000;
	public static final int BS_DEF = 1000;
	public static final int BT_MIN = 0;
	public static final int BT_MAX = 1000;
	public static final int BT_DEF = 100;
	public static final int TM_MIN = 0;
	public static final int TM_MAX = 10000;
	public static final int TM_DEF = 100;
	public static final int PA_MIN = 0;
	public static final int PA_MAX = 100;
	public static final int PA_DEF = 50;
	public static final int NAMES_MIN = 0;
	public static final int NAMES_MAX = 10;
	public static final int NAMES_DEF = 5;

	/**
	 * Byte multipliers: MBTOBYTES is 1048576 and KBTOBYTES is 1024.
	 */
	public static final int MBTOBYTES = 1024 * 1024;
	public static final int KBTOBYTES = 1024;

	/**
	 * SOAP bounds run from 1024 to 2097152; no SOAP default is declared here, only in
	 * FileSchemaNames.
	 */
	public static final int SOAP_MIN = 1 * 1024;
	public static final int SOAP_MAX = 2 * 1024 * 1024; // 2MB

	public static final int ATT_MIN = 0;
	public static final int ATT_MAX = 10;
	public static final int ATT_DEF = 0;
	public static final int LEVEL_MIN = 0;
	/**
	 * LEVEL accepts 0 to 7 and CAT 0 to 63; CAT_DEF equals CAT_MAX.
	 */
	public static final int LEVEL_MAX = 7;
	public static final int LEVEL_DEF = 2;
	public static final int CAT_MIN = 0;
	public static final int CAT_MAX = 63;
	public static final int CAT_DEF = 63;
	public static final int LOG_MIN = 1024;
	/**
	 * LOG_MAX is 500*1024*1024 = 524288000, below Integer.MAX_VALUE, so the int product does not
	 * overflow.
	 */
	public static final int LOG_MAX = 500 * 1024 * 1024;
	public static final int LOG_DEF = 1024 * 1024;
	public static final int CONN_MIN = 0;
	public static final int CONN_MAX = 500;
	/**
	 * CONN_DEF equals CONN_MAX here; FileSchemaNames redeclares it as 5.
	 */
	public static final int CONN_DEF = 500;
	/**
	 * CONVERT is 60000, the milliseconds in one minute.
	 */
	public static final long CONVERT = 60 * 1000L;
	/**
	 * Millisecond bounds: REAUTH_MIN is 900000 and REAUTH_MAX is 86400000.
	 */
	public static final long REAUTH_MIN = 15 * 60 * 1000L; // 15 minutes
	public static final long REAUTH_MAX = 24 * 60 * 60 * 1000L; // 1 day
	public static final long REAUTH_DEF = 0;
	public static final long POLL_MIN = 5L;
	/**
	 * Poll bounds carry no millisecond factor: POLL_MAX is 24*60 = 1440, the minutes in a day, and
	 * times CONVERT gives 86400000.
	 */
	public static final long POLL_MAX = 24 * 60L;
	public static final long POLL_DEF = 15;
	/**
	 * IDLE_DEF equals IDLE_MIN, 600000 ms; FileSchemaNames redeclares it as 1800000.
	 */
	public static final long IDLE_MIN = 10 * 60 * 1000L;
	public static final long IDLE_MAX = 24 * 60 * 60 * 1000L; // 1 day
	public static final long IDLE_DEF = 10 * 60 * 1000L;
	/**
	 * Session bounds run from 1800000 ms to 86400000 ms.
	 */
	public static final long SES_MIN = 30 * 60 * 1000L; // 30 min. min sess
														// timeout
	public static final long SES_MAX = 24 * 60 * 60 * 1000L; // 1 day ,max sess
																// timeout
	public static final long SES_DEF = 0;
	public static final int CONTEXT_MIN = 0;
	public static final int CONTEXT_MAX = 28;
	public static final int FDN_MIN = 0;
	public static final int FDN_MAX = 256;
	public static final int LANG_MIN = 0;
	public static final int LANG_MAX = 10;
	public static final String LANG_DEF = "en";

	/**
	 * Always throws, so no copy is made; being final, subclasses such as FileSchemaNames cannot
	 * restore cloning.
	 */
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Private serialization hooks that fail with IOException whenever an object stream invokes
	 * them.
	 */
	private final void writeObject(java.io.ObjectOutputStream out)
			throws IOException {
		throw new IOException(" Object cannot be serialized ");
	}

	private final void readObject(java.io.ObjectInputStream in)
			throws IOException {
		throw new IOException(" Object cannot be deserialized ");
	}

}
