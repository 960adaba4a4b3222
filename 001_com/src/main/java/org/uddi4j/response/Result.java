package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * The result of a dispositionReport: an error number and its errInfo, whose errCode comes from
 * ErrCode.
 */
public class Result extends UDDIElement {

	public static final String UDDI_TAG = "result";

	private int errno;

	public Result(int errno) {
		this.errno = errno;
	}

	/**
	 * Results are only written by the server; nothing reads them.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException {
	}

	public void saveToXML(UddiOutputElement base) throws UDDIException {
		this.base = base.createOutputElement(UDDI_TAG, namespace);
		// The number is written in decimal as given; no range is checked here.
		this.base.setAttribute("errno", String.valueOf(errno));
		UddiOutputElement errInfo = this.base.createOutputElement("errInfo", namespace);
		// errCode is derived from the same errno, so the number and its name are written from one
		// value.
		errInfo.setAttribute("errCode", ErrCode.getErrCode(errno));
		this.base.addContent(errInfo);
		base.addContent(this.base);
	}
}
