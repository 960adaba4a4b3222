package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.UUID;

/**
 * Short form of a business service in serviceList and businessInfo: keys and names. The first
 * name and the modify time stamp are kept for sorting only.
 */
public class ServiceInfo extends UDDIElement implements UDDISortInfo {

	public static final String UDDI_TAG = "serviceInfo";

	private UUID serviceKey = new UUID();

	private UUID businessKey = new UUID();

	/**
	 * Holds Name objects. setNameList copies the elements of the list it is given, so later
	 * changes to that list are not seen here, but getNameList exposes this one.
	 */
	private ArrayList nameList = new ArrayList();

	/**
	 * Sort key only; saveToXML never writes it.
	 */
	private String firstName = null;

	/**
	 * 0 means not set, as UDDISortInfo states.
	 */
	private long mts = 0;

	public ServiceInfo() {
	}

	public String getServiceKey() {
		return serviceKey.getUUID();
	}

	/**
	 * Sets the service key; a bare 36 character UUID, stored lowercased.
	 */
	public void setServiceKey(String serviceKey) throws MalformedUUIDException {
		this.serviceKey.setUUID(serviceKey);
	}

	/**
	 * Sets the key of the owning business; a bare 36 character UUID, stored lowercased.
	 */
	public void setBusinessKey(String businessKey) throws MalformedUUIDException {
		this.businessKey.setUUID(businessKey);
	}

	/**
	 * Returns the live list of Name.
	 */
	public List getNameList() {
		return nameList;
	}

	/**
	 * Replaces the names with those of the given list; null or empty leaves none.
	 */
	public void setNameList(List names) {
		// Cleared first so a second call replaces the names rather than appending to them.
		nameList.clear();
		if (names != null)
			nameList.addAll(names);
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public long getMTS() {
		return mts;
	}

	public void setMTS(long mts) {
		this.mts = mts;
	}

	/**
	 * Responses are only written by the server; nothing reads them.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException {
	}

	public void saveToXML(UddiOutputElement base) throws UDDIException {
		this.base = base.createOutputElement(UDDI_TAG, namespace);
		// Each key is written only when getUUID is not null, so an unset key yields no attribute
		// rather than an empty one.
		if (serviceKey.getUUID() != null)
			this.base.setAttribute("serviceKey", serviceKey.getUUID());
		if (businessKey.getUUID() != null)
			this.base.setAttribute("businessKey", businessKey.getUUID());
		// Names are written in list order; null entries are skipped.
		for (int i = 0; i < nameList.size(); i++) {
			if (nameList.get(i) != null)
				((Name) nameList.get(i)).saveToXML(this.base);
		}
		base.addContent(this.base);
	}
}
