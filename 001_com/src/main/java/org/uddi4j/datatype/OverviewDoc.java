package org.uddi4j.datatype;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * Descriptions and a URL of a document that describes a tModel or a tModel
 * instance.
 */
public class OverviewDoc extends UDDIElement
{
	public static final String UDDI_TAG = "overviewDoc";

	private ArrayList descriptionList = new ArrayList();
	private OverviewURL overviewURL = null;

	/**
	 * Constructor
	 */
	public OverviewDoc()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public OverviewDoc(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * method to readFromXML
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// Descriptions are appended, so reading into a filled object keeps the earlier ones.
		List l = base.getChildren(Description.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			descriptionList.add(new Description((UddiInputElement) l.get(i)));

		l = base.getChildren(OverviewURL.UDDI_TAG, base.getNamespace());
		// Only the first overviewURL child is kept, and any others are ignored.
		if (l.size() > 0)
			overviewURL = new OverviewURL((UddiInputElement) l.get(0));
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		// Descriptions are written before the URL, the order the overviewDoc schema gives.
		for (int i = 0; i < descriptionList.size(); i++)
			((Description) descriptionList.get(i)).saveToXML(this.base);

		if (overviewURL != null)
			overviewURL.saveToXML(this.base);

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
	 * Basic Getter; null when no URL was given.
	 */
	public OverviewURL getOverviewURL()
	{
		return overviewURL;
	}

	/**
	 * Basic Setter
	 */
	public void setOverviewURL(String url)
	{
		// This never clears the field. Even a null url makes a new OverviewURL, so isEmpty then
		// depends on OverviewURL.isEmpty.
		overviewURL = new OverviewURL(url);
	}

	/**
	 * True when there is neither a description nor a non-empty URL.
	 */
	public boolean isEmpty()
	{
		return descriptionList.isEmpty() && (overviewURL == null || overviewURL.isEmpty());
	}
}
