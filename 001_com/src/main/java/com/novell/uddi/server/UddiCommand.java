package com.novell.uddi.server;

import com.novell.ecb.Connection;
import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.soap.data.UddiInputElement;

import java.io.Serializable;
import java.util.logging.Logger;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.response.DispositionReport;

/**
 * A base class for all UddiCommands.
 */

abstract class UddiCommand implements Serializable {

	/**
	 * Subclasses log this field on validation failures. Nothing shown here assigns it.
	 */
	protected String expression;
	protected DispositionReport report;
	/** Connection to the backend */
	protected Connection connection;
	/** Arguments of the UDDI operation */
	protected UddiInputElement arguments;
	/** Return element */
	protected UDDIElement returns;
	/** Contains configuration information */
	protected UddiConfig config = UddiConfig.getInstance();
	/** Logging infrastructure */
	protected static Logger logger;
	/** Indicates failure during static block execution. */
	protected static boolean staticInitializationFailed = false;

	/**
	 * Execute business method.
	 * This is the default implementation.
	 */
	public void execute() throws UDDIException {
		// default
	}

	/**
	 * Get Arguments.
	 */
	public UddiInputElement getUddiArguments() {
		return arguments;
	}

	public void setUddiArguments(UddiInputElement args) throws UDDIException {
		arguments = args;
		// check and further processing in derived classes
	}

	/**
	 * Get Return Object.
	 */
	public UDDIElement getUddiReturns() {
		return returns;
	}

	/**
	 * Set connection
	 */
	public void setConnection(Connection c) {
		connection = c;
	}

	/**
	 * Get connection
	 */
	public Connection getConnection() {
		return connection;
	}
}
