package org.uddi4j.datatype.business;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.service.BusinessService;

/**
 * The services a business entity offers.
 */
public class BusinessServices extends UDDIElement
{
	public static final String UDDI_TAG = "businessServices";

	/**
	 * Entries are BusinessService objects. Each must be non-null, because saveToXML casts and
	 * calls every one.
	 */
	private ArrayList list = new ArrayList();

	/**
	 * Constructor
	 */
	public BusinessServices()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public BusinessServices(UddiInputElement base) throws UDDIException
	{
		super(base);
		// Reading again appends, so a second call on the same object doubles the entries.
		readFromXML(base);
	}

	/**
	 * method to readFromXML; entries are appended to the list.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		List l = base.getChildren(BusinessService.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			list.add(new BusinessService((UddiInputElement) l.get(i)));
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		// The new element replaces the one kept from construction. It joins the parent only after
		// all entries are written, so a failing entry leaves the parent untouched.
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		for (int i = 0; i < list.size(); i++)
			((BusinessService) list.get(i)).saveToXML(this.base);

		base.addContent(this.base);
	}

	/**
	 * add an entry
	 */
	public void add(BusinessService entry)
	{
		list.add(entry);
	}

	/**
	 * Get the live list
	 */
	public List getBusinessServiceList()
	{
		// Changes made through this list show up in the next saveToXML.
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
