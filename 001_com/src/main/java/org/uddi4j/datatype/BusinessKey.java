package org.uddi4j.datatype;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * Wraps a UUID holder; the key text goes through UUID.setUUID, and MalformedUUIDException
 * propagates from setText and readFromXML.
 */
public class BusinessKey extends UDDIElement{

	public static final String UDDI_TAG = "businessKey";
	
	private UUID	data = null;

	/**
	 * constructor
	 */
	public BusinessKey()
	{
		data = new UUID();
		
	}
	
	/**
	 * constructor
	 */
	public BusinessKey(String value) throws MalformedUUIDException
	{
		data = new UUID();

		setText(value);
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public BusinessKey(UddiInputElement base) throws UDDIException
	{
		super(base);

		// Created here because readFromXML dereferences data and the field starts out null.
		data = new UUID();
		
		readFromXML(base);
	}	



	/**
	 * method to read the uddi data from the namespace;
	 * used when reading from String or an XML Element
	 */
	public void readFromXML(UddiInputElement base) throws MalformedUUIDException, UDDIException
	{
		data.setUUID(base.getText());
	}
	/**
	 * setText
	 */
	public void setText(String keyText) throws MalformedUUIDException
	{
		data.setUUID(keyText);
	}

	
	/**
	 * getText
	 */
	public String getText()
	{
		return data.getUUID();
	}

	
	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG,namespace);
		
		// With no key set, an empty businessKey element is still written.
		if (data.getUUID() != null)
			this.base.setText(data.getUUID());

		base.addContent(this.base);
	}
	
}
