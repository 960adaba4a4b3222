package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * Container of TModelInfo entries. It is written even when empty, as the schema requires it in its
 * parents.
 */
public class TModelInfos extends UDDIElement {

	public static final String UDDI_TAG = "tModelInfos";

	/**
	 * Raw list of TModelInfo, shared through getTModelInfoList so the in-place sort of the backend
	 * sets the written order.
	 */
	private ArrayList tModelInfoList = new ArrayList();

	public TModelInfos() {
	}

	public void add(TModelInfo tModelInfo) {
		tModelInfoList.add(tModelInfo);
	}

	/**
	 * Returns the live list; the backend sorts it in place.
	 */
	public List getTModelInfoList() {
		return tModelInfoList;
	}
	/**
	 * Responses are only written by the server; nothing reads them.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException {
	}

	public void saveToXML(UddiOutputElement base) throws UDDIException {
		this.base = base.createOutputElement(UDDI_TAG, namespace);
		// An empty list still writes the element, which its parents require; null entries are
		// skipped.
		for (int i = 0; i < tModelInfoList.size(); i++) {
			if (tModelInfoList.get(i) != null)
				((TModelInfo) tModelInfoList.get(i)).saveToXML(this.base);
		}
		base.addContent(this.base);
	}
}
