package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * Response of get_registeredInfo: the businesses and the tModels of the publisher.
 */
public class RegisteredInfo extends UDDIElement {

	public static final String UDDI_TAG = "registeredInfo";

	private String operator = null;

	/**
	 * Null until set; saveToXML then writes an empty container in its place.
	 */
	private BusinessInfos businessInfos = null;

	private TModelInfos tModelInfos = null;

	public RegisteredInfo() {
	}

	public void setBusinessInfos(BusinessInfos businessInfos) {
		this.businessInfos = businessInfos;
	}

	public void setTModelInfos(TModelInfos tModelInfos) {
		this.tModelInfos = tModelInfos;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * Responses are only written by the server; nothing reads them.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException {
	}

	/**
	 * Writes businessInfos, then tModelInfos; the schema requires both, so an empty one is written
	 * for each that was not set.
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException {
		// The new element replaces any earlier one in this.base; children are written under it
		// before it joins the parent at the end.
		this.base = base.createOutputElement(UDDI_TAG, namespace);
		this.base.setAttribute("generic", generic);
		// operator is optional and left out when null, while generic is always written.
		if (operator != null)
			this.base.setAttribute("operator", operator);
		(businessInfos != null ? businessInfos : new BusinessInfos()).saveToXML(this.base);
		(tModelInfos != null ? tModelInfos : new TModelInfos()).saveToXML(this.base);
		base.addContent(this.base);
	}
}
