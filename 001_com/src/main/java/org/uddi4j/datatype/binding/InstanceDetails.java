package org.uddi4j.datatype.binding;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.OverviewDoc;

/**
 * Details of how a binding uses a tModel: descriptions, an overview document
 * and instance parameters.
 */
public class InstanceDetails extends UDDIElement
{
	public static final String UDDI_TAG = "instanceDetails";

	private ArrayList descriptionList = new ArrayList();
	private OverviewDoc overviewDoc = null;
	private InstanceParms instanceParms = null;

	/**
	 * Constructor
	 */
	public InstanceDetails()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public InstanceDetails(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * method to readFromXML
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// Descriptions are appended, so reading into a filled object keeps the old ones.
		List l = base.getChildren(Description.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			descriptionList.add(new Description((UddiInputElement) l.get(i)));

		l = base.getChildren(OverviewDoc.UDDI_TAG, base.getNamespace());
		// Only the first overviewDoc and the first instanceParms are kept. Later ones are ignored.
		if (l.size() > 0)
			overviewDoc = new OverviewDoc((UddiInputElement) l.get(0));

		l = base.getChildren(InstanceParms.UDDI_TAG, base.getNamespace());
		if (l.size() > 0)
			instanceParms = new InstanceParms((UddiInputElement) l.get(0));
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		// Written as descriptions, then overviewDoc, then instanceParms, the order of the
		// instanceDetails schema.
		for (int i = 0; i < descriptionList.size(); i++)
			((Description) descriptionList.get(i)).saveToXML(this.base);

		if (overviewDoc != null)
			overviewDoc.saveToXML(this.base);

		if (instanceParms != null)
			instanceParms.saveToXML(this.base);

		base.addContent(this.base);
	}

	/**
	 * Get the live description list
	 */
	public List getDescriptionList()
	{
		return descriptionList;
	}

	/**
	 * Set the description list; null or empty clears it.
	 */
	public void setDescriptionList(List list)
	{
		// Passing the list returned by getDescriptionList empties it, because clear runs before
		// the copy.
		descriptionList.clear();
		if (list != null)
			descriptionList.addAll(list);
	}

	/**
	 * Basic Getter
	 */
	public InstanceParms getInstanceParms()
	{
		return instanceParms;
	}

	/**
	 * Basic Setter
	 */
	public void setInstanceParms(InstanceParms instanceParms)
	{
		this.instanceParms = instanceParms;
	}

	/**
	 * Basic Getter
	 */
	public OverviewDoc getOverviewDoc()
	{
		return overviewDoc;
	}

	/**
	 * Basic Setter
	 */
	public void setOverviewDoc(OverviewDoc overviewDoc)
	{
		// Null is allowed. saveToXML then leaves the element out, and
		// BindingTemplate.validateLanguage skips its descriptions.
		this.overviewDoc = overviewDoc;
	}

	/**
	 * True when there are no descriptions, no overview document and no parameters.
	 */
	public boolean isEmpty()
	{
		// A present but empty overviewDoc or instanceParms still makes this false. The children
		// are not asked whether they are empty.
		return descriptionList.isEmpty() && overviewDoc == null && instanceParms == null;
	}
}
