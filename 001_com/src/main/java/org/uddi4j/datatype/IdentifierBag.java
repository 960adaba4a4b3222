/*
 * Keeps an ordered list of KeyedReference objects for the identifierBag element: readFromXML
 * appends one per keyedReference child in the input element's namespace, saveToXML writes each
 * non-null entry, and equals compares the lists pair by pair.
 */
package org.uddi4j.datatype;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

public class IdentifierBag extends UDDIElement
{
	private ArrayList keyedReferencesList = new ArrayList();

	public static final String UDDI_TAG = "identifierBag";

	/**
	 * Constructor
	 */
	public IdentifierBag()
	{
	}

	/**
	 * Constructor used when creating the class from a UddiElement
	 */
	public IdentifierBag(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 *  read from xml
	 */
	public void readFromXML(UddiInputElement base) 
		throws UDDIException
	{
		// Appends without clearing first, so a second call on the same bag duplicates every entry.
		List nsXMLKeysList = base.getChildren(KeyedReference.UDDI_TAG,base.getNamespace());
		
		int length = nsXMLKeysList.size();

		for (int i = 0; i < length; i++)
		{
			UddiInputElement X = (UddiInputElement) nsXMLKeysList.get(i);
			keyedReferencesList.add(new KeyedReference(X));
		}
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) 
		throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG,namespace);

		int contentLevel = 0;
		int length = keyedReferencesList.size();

		for (int i = 0; i < length; i++)
		{
			KeyedReference X = (KeyedReference) keyedReferencesList.get(i);
			// Null entries, which addKeyedReference accepts, are skipped and not counted.
			if (X != null)
			{
				X.saveToXML(this.base);
				contentLevel++;
			}
		}

		// The element is built first but attached to the parent only if at least one reference was
		// written, so an empty bag emits no identifierBag tag.
		if (contentLevel > 0)
			base.addContent(this.base);
	}

	/**
	 * Counts the number of keyedReferencesList in this IdentifierBag.
	 */
	public int count()
	{
		return keyedReferencesList.size();
	}

	/**
	 * add keyedReference to keyedReference Vector
	 */
	public void addKeyedReference(KeyedReference keyedReference)
	{
		keyedReferencesList.add(keyedReference);
	}

	/**
	 * remove keyedReference from keyedReference Vector
	 */
	public void removeKeyedReference(KeyedReference keyedReference)
	{
		// ArrayList.remove drops only the first entry equal by KeyedReference.equals, which need
		// not be the same instance.
		keyedReferencesList.remove(keyedReference);
	}

	/**
	 * Get the keyedReference List
	 */
	public List getKeyedReferencesList()
	{
		// Returns the live list, so changes made through it change this bag.
		return keyedReferencesList;
	}

	/**
	 * Set the keyedReference List
	 */
	public void setKeyedReference(List newKeyedReferenceList)
	{
		// Clearing first means null or an empty list leaves the bag empty; otherwise the entries
		// are copied in, and later changes to the given list don't reach this bag.
		keyedReferencesList.clear();

		if (newKeyedReferenceList == null)
			return;
		
		if (newKeyedReferenceList.size() == 0)
			return;

		keyedReferencesList.addAll(newKeyedReferenceList);
	}
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		// consider null not equals
		if (obj == null)
		{
			return false;
		}
		if (obj == this)
		{
			return true;
		}

		if (!(obj instanceof IdentifierBag))
		{
			return false;
		}

		Iterator itr1 = keyedReferencesList.iterator();
		Iterator itr2 = ((IdentifierBag) obj).getKeyedReferencesList().iterator();
		
		Object o1 = null;
		Object o2 = null;
		
		while(itr1.hasNext() && itr2.hasNext())
		{
			o1 = itr1.next();
			o2 = itr2.next();
			
			if(o1 == null)
			{
				if(o2 != null)
					return false;
			}
			else if (!o1.equals(o2))
			{
				return false;
			}
		}
		
		// Order matters, and a null entry matches only null; if one list is a prefix of the other,
		// the leftover entries make them unequal here.
		if(itr1.hasNext() || itr2.hasNext())
			return false;
			
		return true;
	}
}
