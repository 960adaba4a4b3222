package com.novell.uddi.config;

import java.io.File;

/**
 * Redeclares several defaults of SchemaNames with different values; these hide the parent fields,
 * so FileSchemaNames.BE_DEF is 10 while SchemaNames.BE_DEF is 100.
 */
public final class FileSchemaNames extends SchemaNames {
	/**
	 * startup system parameter to find out the path for getting uddi
	 * configuration file
	 */
	public static final String CONFIGFILE = "configurationFilePath";
	// default path to uddi conf file
	public static final String CONFIGPATH = "conf" + File.separatorChar
			+ "uddi-file.conf";
	// defaults for search result when not specified
	public static final int SEARCH_DEF = 0;
	/**
	 * Per-type search result defaults used when the file gives no value.
	 */
	public static final int BE_DEF = 10;
	public static final int BS_DEF = 100;
	public static final int BT_DEF = 100;
	public static final int TM_DEF = 100;
	// default connection pool size
	public static final int CONN_DEF = 5;
	// default connection close timer for idle connections
	public static final long IDLE_DEF = 30 * 60 * 1000L;

	// default connection poll interval
	public static final long POLL_DEF = 5L;
	// default maximum size of SOAP message accepted
	public static final int SOAP_DEF = 2 * 1024 * 1024; // = 2MB

	/**
	 * Boolean defaults are kept as strings, matching how values are read from the file.
	 */
	public static final String SSLOPTION_DEF = "false";

	public static final String ALLOWAUTHNONSECURE_DEF = "true";

	public static final String CREATEDISCOVERYDOC_DEF = "false";

}
