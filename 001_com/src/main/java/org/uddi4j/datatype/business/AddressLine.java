package org.uddi4j.datatype.business;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.NoSuchElementException;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CompositeStringExtractor;
import org.uddi4j.datatype.StringTrimmer;

/**
 * One line of an address, optionally tagged with a keyName/keyValue pair.
 * The directory holds it as keyName#keyValue#text.
 */
public class AddressLine extends UDDIElement
{
	public static final String UDDI_TAG = "addressLine";

	private String text = null;
	private String keyName = null;
	private String keyValue = null;

	/**
	 * Constructor
	 */
	public AddressLine()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public AddressLine(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * Basic Getter
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * Basic Getter
	 */
	public String getKeyName()
	{
		return keyName;
	}

	/**
	 * Basic Getter
	 */
	public String getKeyValue()
	{
		return keyValue;
	}

	/**
	 * method to readFromXML; the line is trimmed and capped at 80 characters,
	 * keyName and keyValue are kept as given.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// keyName and keyValue come straight from the attributes, so a missing attribute leaves
		// the field null and saveToXML omits it.
		keyName = base.getAttributeValue("keyName");
		keyValue = base.getAttributeValue("keyValue");
		text = StringTrimmer.getTrimmedStringtoLength(base.getText(), 80);
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		// Empty strings from createObjectInstance are not null, so they are written as empty
		// attributes.
		if (keyName != null)
			this.base.setAttribute("keyName", keyName);

		if (keyValue != null)
			this.base.setAttribute("keyValue", keyValue);

		if (text != null)
			this.base.setText(text);

		base.addContent(this.base);
	}

	/**
	 * Reads the keyName#keyValue#text form the backend stores; the text keeps
	 * any further '#'. Empty key slots give empty strings, a blank text gives null.
	 */
	public static AddressLine createObjectInstance(String dbRawValue)
	{
		try
		{
			// Three tokens: keyName, keyValue, then the text. For example, "k#v#Main St" gives
			// keyName "k", keyValue "v" and text "Main St".
			CompositeStringExtractor csx = new CompositeStringExtractor(dbRawValue, 3);
			// A blank text means there is no line at all, even when the keys are set.
			if (csx.isTokenBlank(2))
				return null;
			AddressLine a = new AddressLine();
			a.keyName = csx.getTokenat(0);
			a.keyValue = csx.getTokenat(1);
			// Unlike readFromXML, the stored text is not trimmed or capped again.
			a.text = csx.getTokenat(2);
			return a;
		}
		catch (NoSuchElementException n)
		{
			return null;
		}
		catch (IllegalArgumentException n)
		{
			return null;
		}
	}
}
