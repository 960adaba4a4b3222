package org.uddi4j.datatype.business;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.StringTrimmer;

/**
 * A person or job role to contact at a business, with descriptions, phones,
 * e-mail addresses and postal addresses.
 */
public class Contact extends UDDIElement
{
	public static final String UDDI_TAG = "contact";

	/**
	 * Trimmed and capped at 255 characters by setUseType, also when read from XML.
	 */
	private String useType = null;
	private ArrayList descriptionList = new ArrayList();
	private PersonName personName = null;
	private ArrayList phoneList = new ArrayList();
	private ArrayList emailList = new ArrayList();
	private ArrayList addressList = new ArrayList();

	/**
	 * Constructor
	 */
	public Contact()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public Contact(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * method to readFromXML
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// useType is replaced on every read, while the lists below are appended to.
		setUseType(base.getAttributeValue("useType"));

		List l = base.getChildren(Description.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			descriptionList.add(new Description((UddiInputElement) l.get(i)));

		l = base.getChildren(PersonName.UDDI_TAG, base.getNamespace());
		// Only the first personName is kept; further ones are ignored.
		if (l.size() > 0)
			personName = new PersonName((UddiInputElement) l.get(0));

		l = base.getChildren(Phone.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			phoneList.add(new Phone((UddiInputElement) l.get(i)));

		l = base.getChildren(Email.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			emailList.add(new Email((UddiInputElement) l.get(i)));

		l = base.getChildren(Address.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			addressList.add(new Address((UddiInputElement) l.get(i)));
	}

	/**
	 * Save to xml function; children are written in schema order.
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		if (useType != null)
			this.base.setAttribute("useType", useType);

		// Reordering these loops changes the element order in the written document.
		for (int i = 0; i < descriptionList.size(); i++)
			((Description) descriptionList.get(i)).saveToXML(this.base);
		if (personName != null)
			personName.saveToXML(this.base);
		for (int i = 0; i < phoneList.size(); i++)
			((Phone) phoneList.get(i)).saveToXML(this.base);
		for (int i = 0; i < emailList.size(); i++)
			((Email) emailList.get(i)).saveToXML(this.base);
		for (int i = 0; i < addressList.size(); i++)
			((Address) addressList.get(i)).saveToXML(this.base);

		// Added to the parent last, so an exception from any child leaves the parent untouched.
		base.addContent(this.base);
	}

	/**
	 * Get the live address list
	 */
	public List getAddressList()
	{
		return addressList;
	}

	/**
	 * Get the live description list
	 */
	public List getDescriptionList()
	{
		return descriptionList;
	}

	/**
	 * Set the description list; null or empty clears it.
	 */
	public void setDescriptionList(List list)
	{
		// The given list is copied into the field, so later changes to it are not seen here. The
		// getters, by contrast, hand out the live lists.
		descriptionList.clear();
		if (list != null)
			descriptionList.addAll(list);
	}

	/**
	 * Get the live email list
	 */
	public List getEmailList()
	{
		return emailList;
	}

	/**
	 * Set the email list; null or empty clears it.
	 */
	public void setEmailList(List list)
	{
		emailList.clear();
		if (list != null)
			emailList.addAll(list);
	}

	/**
	 * Basic Getter; null until a person name is read or set.
	 */
	public PersonName getPersonName()
	{
		return personName;
	}

	/**
	 * Basic Setter
	 */
	public void setPersonName(String name)
	{
		// Always builds a new PersonName, so a personName element is written afterwards even for a
		// null name.
		personName = new PersonName(name);
	}

	/**
	 * Get the live phone list
	 */
	public List getPhoneList()
	{
		return phoneList;
	}

	/**
	 * Set the phone list; null or empty clears it.
	 */
	public void setPhoneList(List list)
	{
		phoneList.clear();
		if (list != null)
			phoneList.addAll(list);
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
		this.useType = StringTrimmer.getTrimmedStringtoLength(useType, 255);
	}
}
