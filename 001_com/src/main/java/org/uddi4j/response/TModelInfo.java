package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.UUID;

/**
 * Short form of a tModel in tModelList and registeredInfo: key and name. The first name and the
 * modify time stamp are kept for sorting only.
 */
public class TModelInfo extends UDDIElement implements UDDISortInfo {

	public static final String UDDI_TAG = "tModelInfo";

	private UUID tModelKey = new UUID();

	/**
	 * Only one name, unlike ServiceInfo; null writes no name element.
	 */
	private Name name = null;

	/**
	 * Sort keys only, never written; firstName must be set before a sort by name.
	 */
	private String firstName = null;

	private long mts = 0;

	public TModelInfo() {
	}

	/**
	 * Sets the key; "uuid:" and 36 characters, stored lowercased.
	 */
	public void setTModelKey(String tModelKey) throws MalformedUUIDException {
		// Unlike the service keys, this goes through setTModelUUID and so carries the uuid:
		// prefix.
		this.tModelKey.setTModelUUID(tModelKey);
	}

	public Name getName() {
		return name;
	}

	public void setName(Name name) {
		this.name = name;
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
		// The key attribute is left out while getUUID returns null.
		if (tModelKey.getUUID() != null)
			this.base.setAttribute("tModelKey", tModelKey.getUUID());
		if (name != null)
			name.saveToXML(this.base);
		base.addContent(this.base);
	}
}
