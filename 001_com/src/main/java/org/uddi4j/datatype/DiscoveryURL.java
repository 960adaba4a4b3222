package org.uddi4j.datatype;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.NoSuchElementException;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * data type for discoveryURL from uddi xml schema
 * For the save_tModel function, a special form of the discoveryURL structure
 * is used. This discoveryURL should reference access information for accessing
 * the tModel instance data. Typically, this will be a URL associated with
 * human-readable documentation describing the specifications. If used, 
 * "useType" attribute should have a "_value" of "text".
 *
 */
public class DiscoveryURL 
	extends UDDIElement
{
	//the token indicating data-type string
	public static final String UDDI_TAG = "discoveryURL";

	private String	text	=	null;
	/**
	 * Both fields pass through StringTrimmer with a limit of 255 in their setters.
	 */
	private String	useType	=	null;	//attribute for discoveryURL tag

	
	/**
	 * constructor
	 */
	public DiscoveryURL() 
	{
	}

	  
	/**
	 * constructor
	 * @param text    URL string
	 * @param useType use type of the URL
	 */
	public DiscoveryURL(String text, String useType)
	{
		// Goes through the setters so the StringTrimmer rule applies from construction.
		setText( text );
		setUseType ( useType ); 
	}
		

	/**
	 * Constructor used when creating the object from a element
	 */
	public DiscoveryURL(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	
	/**
	 * getUseType method returns String
	 */
	public String getUseType()
	{
		return this.useType;
	}
	
	
	/**
	 * getText method returns String
	 */
	public String getText()
	{
		return this.text;
	}
	
	
	/**
	 * method to read the uddi data from the namespace;
	 * used when reading from String or an XML Element
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException 
	{
		//read-in the usetype attribute
		setUseType(base.getAttributeValue("useType"));

		setText(base.getText());
	}
	
	
	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException  
	{
		this.base =  base.createOutputElement(UDDI_TAG,namespace);

		// A null useType leaves the attribute out; null text still writes an empty element.
		if (useType != null)
			this.base.setAttribute("useType", useType);

		if (text != null)
			this.base.setText(text);
			
		base.addContent(this.base);
	}	
	
	
	/**
	 * setUseType method
	 */
	public void setUseType(String temp)
	{
		// Uses the same StringTrimmer limit of 255 as setText, so the attribute is held to it too.
		useType = StringTrimmer.getTrimmedStringtoLength(temp, 255);
	}
	
	
	/**
	 * setText method
	 */
	public void setText(String temp)
	{
		text = StringTrimmer.getTrimmedStringtoLength(temp, 255);
	}
	

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
			
		if(!(obj instanceof DiscoveryURL))
			return false;
			
		DiscoveryURL temp = (DiscoveryURL)obj;
		
		// Compares useType, then text, exactly and case-sensitively; null equals only null.
		if(useType != null && temp.useType != null)
		{
			if(!useType.equals(temp.useType))
				return false;
		}
		else
		{
			if(useType != null || temp.useType != null)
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
			// Expects useType#text, the layout getStringInstance writes. Input without a separator
			// gives null instead of an object.
			CompositeStringExtractor csx=new CompositeStringExtractor(dbRawValue,2);
			// A URL with blank text is discarded; a blank useType is kept as an empty string.
			if (csx.isTokenBlank(1))
				return null;
			DiscoveryURL d=new DiscoveryURL();
			d.setUseType(csx.getTokenat(0));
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
		// useType comes first, so a '#' in it would shift the split when read back. A '#' in the
		// text is kept because the last field takes the remainder: useType "text" with text "a#b"
		// is stored as "text#a#b" and reads back unchanged.
		CompositeStringCreator csc=new CompositeStringCreator();
		csc.addToken(useType,false);
		csc.addToken(text,true);
		return csc.getString();
	}	
}
