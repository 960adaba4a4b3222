package org.uddi4j.datatype.service;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.binding.BindingTemplate;

/**
 * The binding templates of a business service.
 */
public class BindingTemplates extends UDDIElement
{
	public static final String UDDI_TAG = "bindingTemplates";

	/**
	 * Entries are BindingTemplate objects. Each must be non-null, because saveToXML casts and
	 * calls every one.
	 */
	private ArrayList list = new ArrayList();

	/**
	 * Constructor
	 */
	public BindingTemplates()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public BindingTemplates(UddiInputElement base) throws UDDIException
	{
		super(base);
		// Reading again appends, so a second call doubles the entries.
		readFromXML(base);
	}

	/**
	 * method to readFromXML; entries are appended to the list.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		List l = base.getChildren(BindingTemplate.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			list.add(new BindingTemplate((UddiInputElement) l.get(i)));
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		for (int i = 0; i < list.size(); i++)
			((BindingTemplate) list.get(i)).saveToXML(this.base);

		// Joined to the parent only after every template is written, so a failing template leaves
		// the parent untouched. An empty list still writes an empty element, unlike Contacts.
		base.addContent(this.base);
	}

	/**
	 * add an entry
	 */
	public void add(BindingTemplate entry)
	{
		list.add(entry);
	}

	/**
	 * Get the live list
	 */
	public List getbindingTemplateList()
	{
		// BusinessService.validateLanguage walks this live list.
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
