package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * Container of BusinessInfo entries. It is written even when empty, as the schema requires it in
 * its
 * parents.
 */
public class BusinessInfos extends UDDIElement {

	public static final String UDDI_TAG = "businessInfos";

	private ArrayList businessInfoList = new ArrayList();

	public BusinessInfos() {
	}

	public void add(BusinessInfo businessInfo) {
		businessInfoList.add(businessInfo);
	}

	/**
	 * Returns the live list; the backend sorts it in place.
	 */
	public List getBusinessInfoList() {
		// The live list is returned so that in-place sorting changes the order saveToXML writes.
		return businessInfoList;
	}
	/**
	 * Responses are only written by the server; nothing reads them.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException {
	}

	public void saveToXML(UddiOutputElement base) throws UDDIException {
		this.base = base.createOutputElement(UDDI_TAG, namespace);
		// Null entries are skipped rather than written or failing the response.
		for (int i = 0; i < businessInfoList.size(); i++) {
			if (businessInfoList.get(i) != null)
				((BusinessInfo) businessInfoList.get(i)).saveToXML(this.base);
		}
		// Attached even with no entries, so an empty businessInfos element is still written.
		base.addContent(this.base);
	}
}
