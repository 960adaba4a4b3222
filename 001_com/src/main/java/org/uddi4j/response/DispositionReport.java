package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * Response of the delete and discard_authToken calls. The operator is stored statically and is
 * shared by every DispositionReport.
 */
public class DispositionReport extends UDDIElement {

	public static final String UDDI_TAG = "dispositionReport";

	/**
	 * Static, so one setOperator call applies to every instance, including those already created.
	 */
	private static String operator = null;

	private Result result = null;

	public DispositionReport() {
	}

	/**
	 * Static, so it is called on the class, not on a report.
	 */
	public static void setOperator(String operatorName) {
		operator = operatorName;
	}

	public void setResult(Result result) {
		this.result = result;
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
		// Without a result, the report is written with attributes only.
		if (result != null)
			result.saveToXML(this.base);
		base.addContent(this.base);
	}
}
