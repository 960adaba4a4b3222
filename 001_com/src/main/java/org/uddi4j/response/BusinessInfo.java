package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.UUID;

/**
 * Short form of a business entity in businessList and registeredInfo: key, names, descriptions
 * and the services. The first name and the modify time stamp are kept for sorting only.
 */
public class BusinessInfo extends UDDIElement implements UDDISortInfo {

	public static final String UDDI_TAG = "businessInfo";

	/**
	 * Created up front, so the key attribute is left out until setBusinessKey has been called.
	 */
	private UUID businessKey = new UUID();

	private ArrayList nameList = new ArrayList();

	private ArrayList descriptionList = new ArrayList();

	private ServiceInfos serviceInfos = null;

	/**
	 * Used for sorting only; it is never written.
	 */
	private String firstName = null;

	/**
	 * Modify time stamp for sorting; 0 until set, and never written.
	 */
	private long mts = 0;

	public BusinessInfo() {
	}

	/**
	 * Sets the key; a bare 36 character UUID, stored lowercased.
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
		// The list is cleared first, so passing the list from getNameList itself leaves no names,
		// since it is the same list.
		nameList.clear();
		if (names != null)
			nameList.addAll(names);
	}

	/**
	 * Replaces the descriptions with those of the given list; null or empty leaves none.
	 */
	public void setDescriptionList(List descriptions) {
		// The list is cleared first, so a second call replaces the descriptions rather than adding
		// to them.
		descriptionList.clear();
		if (descriptions != null)
			descriptionList.addAll(descriptions);
	}

	public void setServiceInfos(ServiceInfos serviceInfos) {
		this.serviceInfos = serviceInfos;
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

	/**
	 * Writes names, descriptions and serviceInfos; the schema requires serviceInfos, so an empty
	 * one is written when none was set.
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException {
		this.base = base.createOutputElement(UDDI_TAG, namespace);
		// The businessKey attribute is written only when getUUID returns non-null.
		if (businessKey.getUUID() != null)
			this.base.setAttribute("businessKey", businessKey.getUUID());
		// Names are written before descriptions, and both before serviceInfos; null entries are
		// skipped.
		for (int i = 0; i < nameList.size(); i++) {
			if (nameList.get(i) != null)
				((Name) nameList.get(i)).saveToXML(this.base);
		}
		for (int i = 0; i < descriptionList.size(); i++) {
			if (descriptionList.get(i) != null)
				((Description) descriptionList.get(i)).saveToXML(this.base);
		}
		(serviceInfos != null ? serviceInfos : new ServiceInfos()).saveToXML(this.base);
		base.addContent(this.base);
	}
}
