package org.uddi4j.datatype.business;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * The contacts of a business entity; the schema needs at least one, so an empty list is not written.
 */
public class Contacts extends UDDIElement
{
	public static final String UDDI_TAG = "contacts";

	/**
	 * May hold null entries; saveToXML skips them.
	 */
	private ArrayList list = new ArrayList();

	/**
	 * Constructor
	 */
	public Contacts()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public Contacts(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * method to readFromXML; entries are appended to the list.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		List l = base.getChildren(Contact.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			list.add(new Contact((UddiInputElement) l.get(i)));
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		// Counts the written entries so that an empty container is left out of the parent.
		int contentLevel = 0;
		// Null entries are skipped and not counted, so a list holding only nulls writes nothing.
		for (int i = 0; i < list.size(); i++)
		{
			Contact X = (Contact) list.get(i);
			if (X != null)
			{
				X.saveToXML(this.base);
				contentLevel++;
			}
		}

		// With contentLevel 0 the built element is dropped, though this.base still points at it.
		if (contentLevel > 0)
			base.addContent(this.base);
	}

	/**
	 * add an entry
	 */
	public void add(Contact entry)
	{
		list.add(entry);
	}

	/**
	 * Get the live list
	 */
	public List getContactList()
	{
		return list;
	}

	/**
	 * Number of entries
	 */
	public int size()
	{
		return list.size();
	}
}
