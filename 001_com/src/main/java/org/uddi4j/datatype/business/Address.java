package org.uddi4j.datatype.business;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.StringTrimmer;
import org.uddi4j.datatype.UUID;

/**
 * A printable postal address of a contact: address lines with optional
 * useType, sortCode and the key of a tModel that structures the lines.
 */
public class Address extends UDDIElement
{
	public static final String UDDI_TAG = "address";

	private String useType = null;
	private String sortCode = null;
	/**
	 * getUUID stays null until a key is set, so an address without one reports null.
	 */
	private UUID tModelKey = new UUID();
	private ArrayList addressLineList = new ArrayList();

	/**
	 * Constructor
	 */
	public Address()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public Address(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * method to readFromXML
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// useType goes through its setter and is trimmed and capped. sortCode is kept as given. A
		// malformed tModelKey fails the read before any line is added.
		setUseType(base.getAttributeValue("useType"));
		setSortCode(base.getAttributeValue("sortCode"));
		setTModelKey(base.getAttributeValue("tModelKey"));

		List l = base.getChildren(AddressLine.UDDI_TAG, base.getNamespace());
		// Lines are appended, so reading into a filled address keeps the earlier lines.
		for (int i = 0; i < l.size(); i++)
			addressLineList.add(new AddressLine((UddiInputElement) l.get(i)));
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		if (useType != null)
			this.base.setAttribute("useType", useType);

		if (sortCode != null)
			this.base.setAttribute("sortCode", sortCode);

		if (tModelKey.getUUID() != null)
			this.base.setAttribute("tModelKey", tModelKey.getUUID());

		for (int i = 0; i < addressLineList.size(); i++)
		{
			// Null entries are skipped instead of written. addAddressLine and the live list both
			// allow them.
			AddressLine X = (AddressLine) addressLineList.get(i);
			if (X != null)
				X.saveToXML(this.base);
		}

		base.addContent(this.base);
	}

	/**
	 * add an addressLine
	 */
	public void addAddressLine(AddressLine line)
	{
		// Null is accepted, and saveToXML skips it.
		addressLineList.add(line);
	}

	/**
	 * Get the live addressLine list; it is an ArrayList.
	 */
	public List getAddressLineList()
	{
		// Changes made through this list change what saveToXML writes.
		return addressLineList;
	}

	/**
	 * Basic Getter
	 */
	public String getSortCode()
	{
		return sortCode;
	}

	/**
	 * Basic Setter
	 */
	public void setSortCode(String sortCode)
	{
		// Not trimmed or capped, unlike useType.
		this.sortCode = sortCode;
	}

	/**
	 * Basic Getter
	 */
	public String getTModelKey()
	{
		return tModelKey.getUUID();
	}

	/**
	 * Basic Setter; the key needs the "uuid:" prefix.
	 */
	public void setTModelKey(String key) throws MalformedUUIDException
	{
		tModelKey.setTModelUUID(key);
	}

	/**
	 * Basic Getter
	 */
	public String getUseType()
	{
		return useType;
	}

	/**
	 * Basic Setter
	 */
	public void setUseType(String useType)
	{
		// A value longer than 255 characters is cut to 255.
		this.useType = StringTrimmer.getTrimmedStringtoLength(useType, 255);
	}
}
