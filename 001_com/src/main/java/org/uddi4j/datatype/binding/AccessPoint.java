package org.uddi4j.datatype.binding;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.NoSuchElementException;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CompositeStringCreator;
import org.uddi4j.datatype.CompositeStringExtractor;
import org.uddi4j.datatype.StringTrimmer;

/**
 * The network address of a binding template, with the URLType that says
 * how to reach it (http, mailto, ...). Stored in the directory as URLType#text.
 */
public class AccessPoint extends UDDIElement
{
	public static final String UDDI_TAG = "accessPoint";

	private String text = null;
	private String urlType = null;

	/**
	 * Constructor
	 */
	public AccessPoint()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public AccessPoint(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * Basic Setter; the address is trimmed and capped at 255 characters.
	 */
	private void setText(String text)
	{
		this.text = StringTrimmer.getTrimmedStringtoLength(text, 255);
	}

	/**
	 * method to readFromXML
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// URLType is kept as given. Only the text is trimmed and capped.
		urlType = base.getAttributeValue("URLType");
		setText(base.getText());
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		if (urlType != null)
			this.base.setAttribute("URLType", urlType);

		if (text != null)
			this.base.setText(text);

		base.addContent(this.base);
	}

	/**
	 * function that creates the associated object instance(used for
	 * post processing); a blank address gives null.
	 */
	public static Object createObjectInstance(String dbRawValue)
	{
		try
		{
			// Splits the stored value into URLType and text. For example, "http#svc" gives urlType
			// "http" and text "svc".
			CompositeStringExtractor csx = new CompositeStringExtractor(dbRawValue, 2);
			// A blank address means there is no access point, whatever the URLType.
			if (csx.isTokenBlank(1))
				return null;
			AccessPoint a = new AccessPoint();
			a.urlType = csx.getTokenat(0);
			a.setText(csx.getTokenat(1));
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

	/**
	 * function that stores this object instance in a database
	 */
	public String getStringInstance()
	{
		// The token order must match createObjectInstance: URLType at index 0, text at index 1.
		// Keep each flag with its token.
		CompositeStringCreator csc = new CompositeStringCreator();
		csc.addToken(urlType, false);
		csc.addToken(text, true);
		return csc.getString();
	}
}
