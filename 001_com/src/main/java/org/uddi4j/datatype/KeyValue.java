package org.uddi4j.datatype;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

public final class KeyValue extends UDDIElement
{
	public static final String UDDI_TAG = "keyValue";
	
	private String	text = null;

	/**
	 * Constructor
	 */
	public KeyValue()
	{
	}

	/**
	 * Constructor
	 */
	public KeyValue(String text)
	{
		setText(text);
	}


	/**
	 * Constructor used when creating the object from a element
	 */
	public KeyValue(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}


	/**
	 * Basic Setter
	 */
	public void setText(String text)
	{
		// Passes through StringTrimmer with a limit of 255, so the constructor and readFromXML are
		// held to the same limit.
		this.text = StringTrimmer.getTrimmedStringtoLength(text, 255);
	}


	/**
	 * method to read the uddi data from the namespace;
	 * used when reading from String or an XML Element
	 */
	public void readFromXML(UddiInputElement base) 
		throws UDDIException
	{
		setText(base.getText());
	}


	/**
	 * Basic Getter
	 */
	public String getText()
	{
		return text;
	}


	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) 
		throws UDDIException  
	{
		this.base = base.createOutputElement(UDDI_TAG,namespace);

		// Null text still writes an empty keyValue element.
		if (text != null)
			this.base.setText(text);

		base.addContent(this.base);
	}	

}
