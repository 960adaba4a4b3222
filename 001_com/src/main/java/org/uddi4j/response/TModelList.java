package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * Response of find_tModel. The TModelInfos passed in is kept itself, as the backend adds to it
 * afterwards.
 */
public class TModelList extends UDDIElement {

	public static final String UDDI_TAG = "tModelList";

	private String operator = null;

	private boolean truncated = false;

	/**
	 * Held by reference, not copied, so entries the backend adds after setTModelInfos are still
	 * written. Null until set.
	 */
	private TModelInfos tModelInfos = null;

	public TModelList() {
	}

	public TModelInfos getTModelInfos() {
		return tModelInfos;
	}

	public void setTModelInfos(TModelInfos tModelInfos) {
		this.tModelInfos = tModelInfos;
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
	 * Writes the list; the schema requires tModelInfos, so an empty one is written when none was set.
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException {
		// Children go under this element before it is attached to the parent at the end.
		this.base = base.createOutputElement(UDDI_TAG, namespace);
		// generic is always written; operator and truncated only when set, so false never appears.
		this.base.setAttribute("generic", generic);
		if (operator != null)
			this.base.setAttribute("operator", operator);
		if (truncated)
			this.base.setAttribute("truncated", "true");
		(tModelInfos != null ? tModelInfos : new TModelInfos()).saveToXML(this.base);
		base.addContent(this.base);
	}
}
