package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * Container of ServiceInfo entries. It is written even when empty, as the schema requires it in its
 * parents.
 */
public class ServiceInfos extends UDDIElement {

	public static final String UDDI_TAG = "serviceInfos";

	/**
	 * Raw list of ServiceInfo, shared with callers through getServiceInfoList, so a sort there
	 * changes the written order.
	 */
	private ArrayList serviceInfoList = new ArrayList();

	public ServiceInfos() {
	}

	public void add(ServiceInfo serviceInfo) {
		serviceInfoList.add(serviceInfo);
	}

	/**
	 * Returns the live list; the backend sorts it in place.
	 */
	public List getServiceInfoList() {
		return serviceInfoList;
	}

	public int size() {
		return serviceInfoList.size();
	}

	/**
	 * Responses are only written by the server; nothing reads them.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException {
	}

	public void saveToXML(UddiOutputElement base) throws UDDIException {
		this.base = base.createOutputElement(UDDI_TAG, namespace);
		// Written in the current list order, after any sort; null entries are skipped, and an
		// empty list still yields the element.
		for (int i = 0; i < serviceInfoList.size(); i++) {
			if (serviceInfoList.get(i) != null)
				((ServiceInfo) serviceInfoList.get(i)).saveToXML(this.base);
		}
		base.addContent(this.base);
	}
}
