package org.uddi4j.datatype;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.NoSuchElementException;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 *  The keyedReference data type is a typeless name-value pair. 
 *  It is used in various publication and inquiry structures to 
 *  associate classification characteristics with business 
 *  and web service entities. 
 */

public class KeyedReference extends UDDIElement
{

	public static final String UDDI_TAG = "keyedReference";

	/**
	 * Created at declaration so the holder is never null; getTModelKey, equals and
	 * getStringInstance all dereference it.
	 */
	private UUID	tModelKey		=	new UUID();
	private String	keyName			=	null;
	private String	keyValue		=	null;	

	/**
	 * Constructor
	 */
	public KeyedReference()
	{
	}


	/**
	 * Constructor with both params
	 */
	public KeyedReference(String keyName, String keyValue)
	{
		// Sets the fields directly, so keyName and keyValue get no trimming or length limit.
		this.keyName	=	keyName;
		this.keyValue	=	keyValue;
	}

	/**
	 * Constructor with all 3 params
	 */
	public KeyedReference(String keyName, String keyValue, String tModelKey) 
		throws MalformedUUIDException
	{
		this(keyName,keyValue); //call constructor 2 arg overloaded
		setTModelKey(tModelKey);
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public KeyedReference(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}


	/**
	 * Basic Setter
	 */
	public void setTModelKey(String tModelKey) throws MalformedUUIDException
	{
		// Goes through setTModelUUID rather than setUUID as the key types do; a malformed key
		// throws and leaves the other fields untouched.
		this.tModelKey.setTModelUUID(tModelKey);
	}


	/**
	 * Basic Setter
	 */
	public void setKeyName(String keyName)
	{
		this.keyName = keyName;
	}


	/**
	 * Basic Setter
	 */
	public void setKeyValue(String keyValue)
	{
		this.keyValue = keyValue;
	}


	/**
	 * Basic Getter
	 */
	public String getTModelKey()
	{
		return tModelKey.getUUID();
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
	 * method to readFromXML
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException 
	{
		// tModelKey is read first; if it is malformed, the exception stops the read before keyName
		// and keyValue are set.
		setTModelKey(base.getAttributeValue("tModelKey"));
		setKeyName(base.getAttributeValue("keyName"));
		setKeyValue(base.getAttributeValue("keyValue"));
	}


	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException  
	{
		this.base	=	base.createOutputElement(UDDI_TAG,namespace);

		// Null attributes are left out.
		if (getTModelKey() != null)
			this.base.setAttribute("tModelKey", getTModelKey());

		if (keyName != null)
			this.base.setAttribute("keyName", keyName);

		if (keyValue != null)
			this.base.setAttribute("keyValue", keyValue);

		base.addContent(this.base);
	}
	
	
	/**
	 * function that creates the associated object instance(used for
	 * post processing)
	 */
	public static Object createObjectInstance(String dbRawValue)
	{
		try
		{
			// Layout is tModelKey#keyName#keyValue. "K#n#a#b" gives keyValue "a#b", while a '#' in
			// either of the first two fields shifts them. Fewer than two separators, a malformed
			// key or a blank keyValue all give null.
			CompositeStringExtractor csx=new CompositeStringExtractor(dbRawValue,3);
			if (csx.isTokenBlank(2))
				return null;
			KeyedReference k=new KeyedReference();
			k.setTModelKey(csx.getTokenat(0));
			k.setKeyName(csx.getTokenat(1));
			k.setKeyValue(csx.getTokenat(2));
			return k;
		}
		catch (NoSuchElementException n)
		{
			return null;
		}
		catch (MalformedUUIDException n)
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
		CompositeStringCreator csc=new CompositeStringCreator();
		// A null field leaves an empty slot between separators.
		csc.addToken(tModelKey.getUUID(),false);
		csc.addToken(keyName,false);
		csc.addToken(keyValue,true);
		return csc.getString();
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
			
		if(!(obj instanceof KeyedReference))
			return false;
			
		KeyedReference temp = (KeyedReference)obj;
		
		// All three fields compare exactly and case-sensitively; null equals only null.
		if((tModelKey.getUUID() != null && temp.tModelKey.getUUID() != null))
		{
			 if(!tModelKey.getUUID().equals(temp.tModelKey.getUUID()))
			 	return false;
		}
		else
		{
			if((tModelKey.getUUID() != null || temp.tModelKey.getUUID() != null))
				return false;
		}
		
		if(keyName != null && temp.keyName != null)
		{
			if(!keyName.equals(temp.keyName))
				return false;
		}
		else
		{
			if(keyName != null || temp.keyName != null)
				return false;
		}
		
		if(keyValue != null && temp.keyValue != null)
		{
			if(!keyValue.equals(temp.keyValue))
				return false;
		}
		else
		{
			if(keyValue != null || temp.keyValue != null)
				return false;
		}
		
		return true;
	}
	
}
