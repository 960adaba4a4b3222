package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * Response of find_business. The BusinessInfos passed in is kept itself, as the backend adds to it
 * afterwards.
 */
public class BusinessList extends UDDIElement {

	public static final String UDDI_TAG = "businessList";

	private String operator = null;

	private boolean truncated = false;

	/**
	 * Null until set; saveToXML then writes an empty businessInfos.
	 */
	private BusinessInfos businessInfos = null;

	public BusinessList() {
	}

	public BusinessInfos getBusinessInfos() {
		return businessInfos;
	}

	public void setBusinessInfos(BusinessInfos businessInfos) {
		// The object is kept by reference, so entries added to it later are still written.
		this.businessInfos = businessInfos;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * Marks the list as cut short by maxRows; only true is written.
	 */
	public void setTruncated(boolean truncated) {
		this.truncated = truncated;
	}

	/**
	 * Responses are only written by the server; nothing reads them.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException {
	}

	/**
	 * Writes the list; the schema requires businessInfos, so an empty one is written when none was
	 * set.
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException {
		this.base = base.createOutputElement(UDDI_TAG, namespace);
		this.base.setAttribute("generic", generic);
		if (operator != null)
			this.base.setAttribute("operator", operator);
		// False is never written; leaving the attribute out stands for it.
		if (truncated)
			this.base.setAttribute("truncated", "true");
		(businessInfos != null ? businessInfos : new BusinessInfos()).saveToXML(this.base);
		base.addContent(this.base);
	}
}
