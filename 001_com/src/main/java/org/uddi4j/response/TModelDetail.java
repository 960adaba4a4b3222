package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.tmodel.TModel;

/**
 * Response of get_tModelDetail and save_tModel: the tModel entries in the order they were added.
 */
public class TModelDetail extends UDDIElement {

	public static final String UDDI_TAG = "tModelDetail";

	private String operator = null;

	private boolean truncated = false;

	/**
	 * Raw list of TModel; add accepts null, which saveToXML skips.
	 */
	private ArrayList tModelList = new ArrayList();

	public TModelDetail() {
	}

	public void add(TModel tModel) {
		tModelList.add(tModel);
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
		// generic is always written; operator and truncated only when set, so false never appears.
		this.base.setAttribute("generic", generic);
		if (operator != null)
			this.base.setAttribute("operator", operator);
		if (truncated)
			this.base.setAttribute("truncated", "true");
		// Entries are written in insertion order; a null entry is skipped rather than written or
		// rejected.
		for (int i = 0; i < tModelList.size(); i++) {
			if (tModelList.get(i) != null)
				((TModel) tModelList.get(i)).saveToXML(this.base);
		}
		base.addContent(this.base);
	}
}
