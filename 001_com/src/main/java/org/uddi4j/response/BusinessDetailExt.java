package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * Response of get_businessDetailExt: the businessEntityExt entries in the order they were added.
 */
public class BusinessDetailExt extends UDDIElement {

	public static final String UDDI_TAG = "businessDetailExt";

	private String operator = null;

	/**
	 * Defaults to false, which writes no truncated attribute at all.
	 */
	private boolean truncated = false;

	private ArrayList businessEntityExtList = new ArrayList();

	public BusinessDetailExt() {
	}

	public void add(BusinessEntityExt businessEntityExt) {
		businessEntityExtList.add(businessEntityExt);
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * Marks the response as cut short; only true is written.
	 */
	public void setTruncated(boolean truncated) {
		this.truncated = truncated;
	}

	/**
	 * Responses are only written by the server; nothing reads them.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException {
	}

	public void saveToXML(UddiOutputElement base) throws UDDIException {
		this.base = base.createOutputElement(UDDI_TAG, namespace);
		this.base.setAttribute("generic", generic);
		if (operator != null)
			this.base.setAttribute("operator", operator);
		// False is never written; leaving the attribute out stands for it.
		if (truncated)
			this.base.setAttribute("truncated", "true");
		for (int i = 0; i < businessEntityExtList.size(); i++) {
			// Null entries are skipped rather than written or failing the response.
			if (businessEntityExtList.get(i) != null)
				((BusinessEntityExt) businessEntityExtList.get(i)).saveToXML(this.base);
		}
		// The element is attached only after all entries are written into it.
		base.addContent(this.base);
	}
}
