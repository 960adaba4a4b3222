package org.uddi4j.datatype;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * data type for authInfo from uddi xml schema
 * Optionally supplied by a UDDI registry on an authToken message.
 *
 */
public class AuthInfo extends UDDIElement {

	/**
	 * Each save replaces this.base with a fresh child of the given parent, so only the latest save
	 * is tracked.
	 */
	public static final String UDDI_TAG = "authInfo";
	
	private String	_text = null;
	
	
	/**
	 * Constructor
	 */
	public AuthInfo() 
	{
	}
	
	/**
	 * Constructor
	 */
	public AuthInfo(String strVal)
	{
		setText(strVal);
	}
	
	/**
	 * Constructor used when creating the object from a element
	 */
	public AuthInfo(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}	
			
	/**
	 * method to read the uddi data from the namespace;
	 * used when reading from String or an XML Element
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException 
	{
		// Stores the element text as is; unlike the other text types here, no trimming or length
		// limit is applied.
		_text = base.getText();
	}	
	
	
	/**
	 * Setter method
	 */
	public void setText(String text)
	{
		_text = text;
	}

	/**
	 * Getter method
	 */
	public String getText()
	{
		return _text;
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException 
	{
		this.base =  base.createOutputElement(UDDI_TAG, namespace);
		
		// A null text still writes an empty authInfo element; only the text node is left out.
		if (_text != null)
			this.base.setText(_text);
			
		base.addContent(this.base);
	}		
}
