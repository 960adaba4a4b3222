package org.uddi4j.datatype.business;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.StringTrimmer;

/**
 * The name of the person or job role a contact stands for.
 */
public class PersonName extends UDDIElement
{
	public static final String UDDI_TAG = "personName";

	private String text = null;

	/**
	 * Constructor with the name text
	 */
	public PersonName(String text)
	{
		// Goes through setText, so a name given in code gets the same trim and 255 cap as one read
		// from XML.
		setText(text);
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public PersonName(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * Basic Setter; the text is trimmed and capped at 255 characters.
	 */
	private void setText(String text)
	{
		this.text = StringTrimmer.getTrimmedStringtoLength(text, 255);
	}

	/**
	 * Basic Getter
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * method to readFromXML
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		setText(base.getText());
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		// With null text an empty personName element is still written.
		if (text != null)
			this.base.setText(text);

		base.addContent(this.base);
	}
}
