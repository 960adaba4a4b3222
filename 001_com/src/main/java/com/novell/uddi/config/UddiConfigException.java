/*
 * Signals configuration failures with one of twelve numeric codes, 1 to 12, optionally with a
 * message. Both values are handed to UDDIException and also kept in fields that getErrorNo and
 * getErrorMessage return. The constructors do not check the code against that list.
 */
package com.novell.uddi.config;

import java.io.IOException;

import org.uddi4j.UDDIException;

public final class UddiConfigException extends UDDIException {
	public final static int ERR_CONFIG_VALUE_EXISTS = 1;
	public final static int ERR_CONFIG_DATABASE_DOWN = 2;
	public final static int ERR_MISSING_MANDATORY_IN_BOOTSTRAP = 3;
	public final static int ERR_MISSING_MANDATORY_IN_CONFIG_DB = 4;
	public final static int ERR_INVALID_CONFIG_VALUE = 5;
	public final static int ERR_CONFIG_READ = 6;
	public final static int ERR_BOOTSTRAP_READ = 7;
	public final static int ERR_AUTH_FAILED_OR_PERM_DENIED = 8;
	public final static int ERR_UNAUTH_FAILED = 9;
	public final static int ERR_CLASS_UNAVAILABLE_OR_MAPPING_NOT_FOUND = 10;
	public final static int ERR_INTERNAL_INVALID_ARGS = 11;
	public final static int ERR_UNKNOWN = 12;
	// error no and message
	private int m_errorno = 0;
	private String m_message = null;

	/**
	 * Leaves m_message null, so getErrorMessage returns null for exceptions built this way.
	 */
	public UddiConfigException(int errorno) {
		super(errorno);
		m_errorno = errorno;
	}

	public UddiConfigException(int errorno, String message) {
		super(errorno, message);
		m_errorno = errorno;
		m_message = message;
	}

	public int getErrorNo() {
		return m_errorno;
	}

	public String getErrorMessage() {
		return m_message;
	}

	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Throwable is Serializable, so ObjectOutputStream calls this hook and serializing an instance
	 * fails with IOException.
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
