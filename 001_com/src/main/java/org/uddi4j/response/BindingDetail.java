package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.binding.BindingTemplate;

/**
 * Response of get_bindingDetail and find_binding: the bindingTemplate entries in the order they
 * were added.
 */
public class BindingDetail extends UDDIElement {

	public static final String UDDI_TAG = "bindingDetail";

	private String operator = null;

	/**
	 * Defaults to false, which writes no truncated attribute at all.
	 */
	private boolean truncated = false;

	private ArrayList bindingTemplateList = new ArrayList();

	public BindingDetail() {
	}

	public void add(BindingTemplate bindingTemplate) {
		bindingTemplateList.add(bindingTemplate);
	}

	/**
	 * Returns the live list; the backend sorts it in place.
	 */
	public List getBindingTemplateList() {
		// The live list is returned so that in-place sorting changes the order saveToXML writes.
		return bindingTemplateList;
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
		for (int i = 0; i < bindingTemplateList.size(); i++) {
			// Null entries are skipped rather than written or failing the response.
			if (bindingTemplateList.get(i) != null)
				((BindingTemplate) bindingTemplateList.get(i)).saveToXML(this.base);
		}
		// The element is attached only after all templates are written into it.
		base.addContent(this.base);
	}
}
