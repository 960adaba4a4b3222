package org.uddi4j.datatype.binding;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * The tModels a binding template is compatible with; written even when empty, as bindingTemplate requires it.
 */
public class TModelInstanceDetails extends UDDIElement
{
	public static final String UDDI_TAG = "tModelInstanceDetails";

	private ArrayList list = new ArrayList();

	/**
	 * Constructor
	 */
	public TModelInstanceDetails()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public TModelInstanceDetails(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * method to readFromXML; entries are appended to the list.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// Entries are appended, so reading into a filled object keeps its earlier entries.
		// BindingTemplate fills its default instance through this method.
		List l = base.getChildren(TModelInstanceInfo.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			list.add(new TModelInstanceInfo((UddiInputElement) l.get(i)));
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		// Entries are written in list order. A null entry throws here, because the cast result is
		// called unchecked.
		for (int i = 0; i < list.size(); i++)
			((TModelInstanceInfo) list.get(i)).saveToXML(this.base);

		base.addContent(this.base);
	}

	/**
	 * add an entry
	 */
	public void add(TModelInstanceInfo entry)
	{
		// Null is accepted here, but it makes saveToXML throw.
		list.add(entry);
	}

	/**
	 * Get the live list
	 */
	public List getTModelInstanceInfoList()
	{
		// Changes made through the returned list change what saveToXML writes and what
		// validateLanguage checks.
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
