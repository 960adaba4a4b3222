package org.uddi4j.datatype.business;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.NoSuchElementException;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CompositeStringCreator;
import org.uddi4j.datatype.CompositeStringExtractor;
import org.uddi4j.datatype.StringTrimmer;

/**
 * A telephone number of a contact, with an optional useType such as "fax".
 * Stored in the directory as useType#text.
 */
public class Phone extends UDDIElement
{
	public static final String UDDI_TAG = "phone";

	private String text = null;
	private String useType = null;

	/**
	 * Constructor
	 */
	public Phone()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public Phone(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * Basic Setter; the number is trimmed and capped at 50 characters.
	 */
	private void setText(String text)
	{
		// Numbers get a 50-character cap while useType gets 255. Both setters are private, so
		// values enter only through readFromXML or createObjectInstance.
		this.text = StringTrimmer.getTrimmedStringtoLength(text, 50);
	}

	/**
	 * Basic Setter
	 */
	private void setUseType(String useType)
	{
		this.useType = StringTrimmer.getTrimmedStringtoLength(useType, 255);
	}

	/**
	 * method to readFromXML
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		setUseType(base.getAttributeValue("useType"));
		setText(base.getText());
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		if (useType != null)
			this.base.setAttribute("useType", useType);

		if (text != null)
			this.base.setText(text);

		base.addContent(this.base);
	}

	/**
	 * function that creates the associated object instance(used for
	 * post processing); a blank number gives null.
	 */
	public static Object createObjectInstance(String dbRawValue)
	{
		try
		{
			// Token 0 is the useType and token 1 the number, the order getStringInstance writes
			// them.
			CompositeStringExtractor csx = new CompositeStringExtractor(dbRawValue, 2);
			if (csx.isTokenBlank(1))
				return null;
			Phone p = new Phone();
			p.setUseType(csx.getTokenat(0));
			p.setText(csx.getTokenat(1));
			return p;
		}
		catch (NoSuchElementException n)
		{
			// Either exception from the extractor ends in null rather than failing the caller.
			// Other exception types still propagate.
			return null;
		}
		catch (IllegalArgumentException n)
		{
			return null;
		}
	}

	/**
	 * function that stores this object instance in a database
	 */
	public String getStringInstance()
	{
		CompositeStringCreator csc = new CompositeStringCreator();
		// Order must match createObjectInstance: useType first, then the number.
		csc.addToken(useType, false);
		csc.addToken(text, true);
		return csc.getString();
	}
}
