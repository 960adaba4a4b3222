package com.novell.uddi.soap;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;

/**
 * Session detail backed by a servlet context; resource lookups are delegated to the container.
 */
public class HttpSessionDetail extends AbstractSessionDetail {

	private ServletContext context = null;

	/**
	 * Constructor which accepts a ServletContext
	 */
	public HttpSessionDetail(ServletContext context) {
		super();
		this.context = context;
	}

	/**
	 * Returns the resourceURL. Implementation behavior depends on the
	 * underlying servlet container
	 */
	public URL getResourceURL(String path) throws MalformedURLException {
		// The container's getResource returns null when nothing is mapped at the path, so callers
		// must handle a null URL.
		return context.getResource(path);
	}

	/**
	 * Returns whether the request was sent over a secure channel
	 * 
	 * @return boolean true to indicate a secure else false
	 */
	public boolean isRequestSentOverSecureChannel() {
		String scheme = null;
		// When ssl is not required, every request is reported as secure whatever its scheme.
		if (ssloption == true) {
			scheme = getTransportType();
			// The match is exact and case sensitive, so "HTTPS" or a null transport type counts as
			// not secure.
			if (scheme != null && scheme.equals("https")) {
				return true;
			} else {
				return false;
			}
		} else {
			// ssl not required: every channel counts as secure
			return true;
		}

	}

}
