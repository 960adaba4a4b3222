package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.AuthInfo;

/**
 * Response of get_authToken: the authInfo the publisher passes with later publish calls.
 */
public class AuthToken extends UDDIElement {

	public static final String UDDI_TAG = "authToken";

	private String operator = null;

	private AuthInfo authInfo = null;

	public AuthToken(String authInfo) {
		// This is the only constructor, so authInfo is always set by the time saveToXML runs.
		this.authInfo = new AuthInfo(authInfo);
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * Responses are only written by the server; nothing reads them.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException {
	}

	public void saveToXML(UddiOutputElement base) throws UDDIException {
		this.base = base.createOutputElement(UDDI_TAG, namespace);
		this.base.setAttribute("generic", generic);
		// The operator attribute is left out until setOperator has been called with a non-null
		// value.
		if (operator != null)
			this.base.setAttribute("operator", operator);
		if (authInfo != null)
			authInfo.saveToXML(this.base);
		// The element is attached only after its attributes and authInfo are in place.
		base.addContent(this.base);
	}
}
