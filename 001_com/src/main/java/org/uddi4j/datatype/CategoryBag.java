package org.uddi4j.datatype;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * This data type is a container that associates zero or more category
 * identifications with the business or service data describing a business or
 * web service. In the publication API, the category bag may be provided as a
 * set of categorizations that can be explicitly validated by the UDDI Registry
 * at save-time. The UDDI Registry can be configured to ensure that data
 * associated with an entity satisfies the rules associated with the categories
 * indicated by the publisher. When the category bag is stored by the UDDI
 * Registry, the contents indicate that these rules were satisfied at save-time.
 * Typical categories include classifications from standard industry,
 * geographic, and product/service classification systems.
 *
 */
public class CategoryBag extends UDDIElement
{
	/**
	 * Entries are expected to be KeyedReference because saveToXML casts each one. Null entries are
	 * allowed and skipped on save.
	 */
	private ArrayList keyedReferencesList = new ArrayList();

	public static final String UDDI_TAG = "categoryBag";

	/**
	 * Constructor
	 */
	public CategoryBag()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public CategoryBag(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * method to read the uddi data from the namespace;
	 * used when reading from an XML Element
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// Only keyedReference children in the same namespace as the element are read; others are
		// ignored.
		List nsXMLKeysList = base.getChildren(KeyedReference.UDDI_TAG,base.getNamespace());
		int length = nsXMLKeysList.size();
		// Appends to the current list without clearing it, so reading twice duplicates the
		// entries.
		for (int i = 0; i < length; i++)
		{
			UddiInputElement X = (UddiInputElement) nsXMLKeysList.get(i);
			keyedReferencesList.add (new KeyedReference(X));
		}
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG,namespace);

		// Counts the written references so that a bag with no non-null entries is left out of the
		// parent entirely.
		int contentLevel = 0;
		int length = keyedReferencesList.size();

		for (int i = 0; i < length; i++)
		{
			KeyedReference X = (KeyedReference) keyedReferencesList.get(i);
			if (X != null)
			{
				X.saveToXML(this.base);
				contentLevel++;
			}
		}

		// this.base is still replaced even when nothing is attached.
		if (contentLevel > 0)
			base.addContent(this.base);

	}

	/**
	 * Counts the number of keyedReferencesList in this category bag.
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
		keyedReferencesList.remove(keyedReference);
	}

	/**
	 * Get the keyedReference List
	 */
	public List getKeyedReferencesList()
	{
		// Returns the live internal list; changes through it alter this bag.
		return keyedReferencesList;
	}

	/**
	 * Set the keyedReference List
	 */
	public void setKeyedReference(List newKeyedReferenceList)
	{
		// Clearing comes first, so a null or empty argument leaves the bag empty rather than
		// unchanged. Entries are copied into the internal list; the argument list itself is not
		// kept.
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

		if (!(obj instanceof CategoryBag))
		{
			return false;
		}

		// Order matters: bags with the same references in a different order are not equal. Entries
		// are compared pairwise with KeyedReference.equals, and a null matches only a null.
		Iterator itr1 = keyedReferencesList.iterator();
		Iterator itr2 = ((CategoryBag) obj).getKeyedReferencesList().iterator();
		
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
		
		// Entries left on either side mean the lengths differ.
		if(itr1.hasNext() || itr2.hasNext())
			return false;
			
		return true;
	}
}
