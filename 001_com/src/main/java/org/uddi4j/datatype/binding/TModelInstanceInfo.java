package org.uddi4j.datatype.binding;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.UUID;

/**
 * One tModel a binding template is compatible with, by its key, with optional
 * descriptions and instance details.
 */
public class TModelInstanceInfo extends UDDIElement
{
	public static final String UDDI_TAG = "tModelInstanceInfo";

	private UUID tModelKey = new UUID();
	private ArrayList descriptionList = new ArrayList();
	private InstanceDetails instanceDetails = null;

	/**
	 * Constructor
	 */
	public TModelInstanceInfo()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public TModelInstanceInfo(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * method to readFromXML; a malformed tModelKey fails the read.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// The key is set before the children, so a malformed tModelKey stops the read before any
		// description is added. XML input goes through the same "uuid:" rule as the setter.
		setTModelKey(base.getAttributeValue("tModelKey"));

		List l = base.getChildren(Description.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			descriptionList.add(new Description((UddiInputElement) l.get(i)));

		l = base.getChildren(InstanceDetails.UDDI_TAG, base.getNamespace());
		// Only the first instanceDetails child is kept.
		if (l.size() > 0)
			instanceDetails = new InstanceDetails((UddiInputElement) l.get(0));
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		if (tModelKey.getUUID() != null)
			this.base.setAttribute("tModelKey", tModelKey.getUUID());

		// Descriptions are written before instanceDetails, the order of the tModelInstanceInfo
		// schema.
		for (int i = 0; i < descriptionList.size(); i++)
			((Description) descriptionList.get(i)).saveToXML(this.base);

		if (instanceDetails != null)
			instanceDetails.saveToXML(this.base);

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
	public InstanceDetails getInstanceDetails()
	{
		return instanceDetails;
	}

	/**
	 * Basic Setter
	 */
	public void setInstanceDetails(InstanceDetails instanceDetails)
	{
		// Null is allowed. saveToXML then leaves the element out, and
		// BindingTemplate.validateLanguage skips the details.
		this.instanceDetails = instanceDetails;
	}

	/**
	 * Basic Getter
	 */
	public String getTModelKey()
	{
		return tModelKey.getUUID();
	}

	/**
	 * Basic Setter; the key needs the "uuid:" prefix.
	 */
	public void setTModelKey(String key) throws MalformedUUIDException
	{
		tModelKey.setTModelUUID(key);
	}
}
