package org.uddi4j.datatype;

import com.novell.uddi.soap.data.NamespaceFactory;
import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.NoSuchElementException;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * Similar to the name data type, the description data type is a free-form text
 * description of the parent element.
 *
 */

public class Description extends UDDIElement
	implements LanguageSpecifier
{
	public static final String UDDI_TAG = "description";
	
	private String	text = null;
	private String	xmlLang = null;

	/**
	 * Constructor function
	 */
	public Description()
	{
	}

	/**
	 * Constructor function
	 */
	public Description(String text)
	{
		setText(text);
	}
	
	/**
	 * Constructor function
	 */
	public Description(String text, String lang)
	{
		setText(text);
		setXMLLang(lang);		
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public Description(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * Read From XML
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// A null element is rejected before any attribute is read.
		if (base == null)
			throw new IllegalArgumentException("base == null");

		// The language comes from lang in the XML namespace and is written back as the xml:lang
		// attribute by saveToXML.
		setXMLLang(base.getAttributeValue(
			"lang", NamespaceFactory.XML_NAMESPACE));

		setText(base.getText());
	}
	
	/**
	 * Basic Setter
	 */
	public void setText(String str)
	{
		// Text goes through StringTrimmer with a limit of 255, here and in every constructor.
		text = StringTrimmer.getTrimmedStringtoLength(str, 255);	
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
	public String getXMLLang()
	{
		return xmlLang;
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG,namespace);

		// An empty language is not written.
		if ((xmlLang != null) && !(xmlLang.equals("")))
			this.base.setAttribute("lang", xmlLang, NamespaceFactory.XML_NAMESPACE);

		if (text != null)
			this.base.setText(text);

		base.addContent(this.base);
	}	
	
	/**
	 * Basic Setter
	 */
	
	public void setXMLLang(String xmlLang)
	{
		this.xmlLang = xmlLang;
		// Stored trimmed, so " en" and "en" compare equal.
		if(this.xmlLang != null)
			this.xmlLang = this.xmlLang.trim();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
			
		if(!(obj instanceof Description))
			return false;
			
		Description temp = (Description)obj;
		
		// Both fields compare exactly and case-sensitively; null equals only null.
		if(xmlLang != null && temp.xmlLang != null)
		{
			if(!xmlLang.equals(temp.xmlLang))
				return false;
		}
		else
		{
			if(xmlLang != null || temp.xmlLang != null)
				return false;
		}
		
		if(text != null && temp.text != null)
		{
			if (!text.equals(temp.text))
				return false;
		}
		else
		{
			if(text != null || temp.text != null)
				return false;
		}
 		
		return true;		
	}

	/**
	 * function that creates the associated object instance(used for
	 * post processing)
	 */
	public static Object createObjectInstance(String dbRawValue)
	{
		try
		{
			// Expects xmlLang#text, the layout getStringInstance writes. A value without a
			// separator gives null instead of an exception.
			CompositeStringExtractor csx=new CompositeStringExtractor(dbRawValue,2);
			
			// A description with blank text is dropped; a blank language alone is kept as an empty
			// string.
			if (csx.isTokenBlank(1))
				return null;
				
			Description d=new Description();
			d.setXMLLang(csx.getTokenat(0));
			d.setText(csx.getTokenat(1));
			return d;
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
		// A '#' inside xmlLang would shift the split on reading, while one inside text survives
		// because the last field keeps the rest. ("en", "hi") is stored as "en#hi"; a null
		// language leaves the first slot empty.
		CompositeStringCreator csc=new CompositeStringCreator();
		csc.addToken(xmlLang,false);
		csc.addToken(text,true);
		return csc.getString();
	}
}
