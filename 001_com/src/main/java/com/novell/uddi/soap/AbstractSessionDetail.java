package com.novell.uddi.soap;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class AbstractSessionDetail {

	/**
	 * Holds whatever scheme string was last passed to setTransportType; it stays null until then.
	 */
	private String transportType = null;

	/**
	 * Used to query whether ssl is turned on for this particular webapp
	 */
	protected static boolean ssloption;

	public String getTransportType() {
		return transportType;
	}

	/**
	 * Returns the resourceURL. Implementation behavior depends on the
	 * underlying servlet container
	 */
	public abstract URL getResourceURL(String path) throws MalformedURLException;

	/**
	 * Sets the transport type
	 */
	public void setTransportType(String schemeType) {
		transportType = schemeType;
	}

	/**
	 * Sets whether the applications requires ssl for all communication
	 */
	public static void setSSLOption(boolean ssl) {
		ssloption = ssl;
	}

	/**
	 * Returns whether the request was sent over a secure channel
	 */
	public abstract boolean isRequestSentOverSecureChannel();

}
