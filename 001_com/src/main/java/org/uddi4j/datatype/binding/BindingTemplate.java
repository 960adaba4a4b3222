package org.uddi4j.datatype.binding;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.LanguageValidator;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.UUID;
import org.uddi4j.response.UDDISortInfo;

/**
 * Technical description of a web service: where it is reached (an access
 * point, or a hosting redirector to another binding) and which tModels it
 * is compatible with. The sort key MTS is not XML.
 */
public class BindingTemplate extends UDDIElement implements UDDISortInfo
{
	public static final String UDDI_TAG = "bindingTemplate";

	/**
	 * Keys start empty. saveToXML leaves out a key attribute while getUUID returns null.
	 */
	private UUID bindingKey = new UUID();
	private UUID serviceKey = new UUID();
	private ArrayList descriptionList = new ArrayList();
	private AccessPoint accessPoint = null;
	private HostingRedirector hostingRedirector = null;
	/**
	 * Never null by default, as callers walk it without a check.
	 */
	private TModelInstanceDetails tModelInstanceDetails = new TModelInstanceDetails();
	/**
	 * The sort key starts at 0 until setMTS is called. It is neither read from XML nor written to
	 * it.
	 */
	private long mts = 0;

	/**
	 * Constructor
	 */
	public BindingTemplate()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public BindingTemplate(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * method to readFromXML; malformed keys fail the read.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// Keys are set before any child is read, so a malformed key stops the read before any
		// description is added.
		setBindingKey(base.getAttributeValue("bindingKey"));
		setServiceKey(base.getAttributeValue("serviceKey"));

		List l = base.getChildren(Description.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			descriptionList.add(new Description((UddiInputElement) l.get(i)));

		l = base.getChildren(AccessPoint.UDDI_TAG, base.getNamespace());
		// Only the first accessPoint and the first hostingRedirector are kept. If both are
		// present, both are read and both are written back.
		if (l.size() > 0)
			accessPoint = new AccessPoint((UddiInputElement) l.get(0));

		l = base.getChildren(HostingRedirector.UDDI_TAG, base.getNamespace());
		if (l.size() > 0)
			hostingRedirector = new HostingRedirector((UddiInputElement) l.get(0));

		l = base.getChildren(TModelInstanceDetails.UDDI_TAG, base.getNamespace());
		// Reads into the existing object instead of replacing it, so its entries are appended to
		// any already there.
		if (l.size() > 0)
			tModelInstanceDetails.readFromXML((UddiInputElement) l.get(0));
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		if (bindingKey.getUUID() != null)
			this.base.setAttribute("bindingKey", bindingKey.getUUID());

		if (serviceKey.getUUID() != null)
			this.base.setAttribute("serviceKey", serviceKey.getUUID());

		for (int i = 0; i < descriptionList.size(); i++)
			((Description) descriptionList.get(i)).saveToXML(this.base);

		if (accessPoint != null)
			accessPoint.saveToXML(this.base);

		if (hostingRedirector != null)
			hostingRedirector.saveToXML(this.base);

		// Written with no null check, and written even when empty. After
		// setTModelInstanceDetails(null), this line throws NullPointerException.
		tModelInstanceDetails.saveToXML(this.base);

		base.addContent(this.base);
	}

	/**
	 * Fills blank languages with the default and refuses a language used twice
	 * among the descriptions of this template, of each tModelInstanceInfo, and of
	 * their instanceDetails and overviewDoc.
	 */
	public void validateLanguage(String defaultLang) throws UDDIException
	{
		LanguageValidator validator = new LanguageValidator();
		// The first failing list stops the check. Earlier lists already have their blank languages
		// filled, while later lists are left untouched.
		validator.validateLang(descriptionList, defaultLang);

		// Read with no null check, like saveToXML.
		List infos = tModelInstanceDetails.getTModelInstanceInfoList();
		for (int i = 0; i < infos.size(); i++)
		{
			TModelInstanceInfo info = (TModelInstanceInfo) infos.get(i);
			validator.validateLang(info.getDescriptionList(), defaultLang);
			InstanceDetails details = info.getInstanceDetails();
			// instanceDetails and its overviewDoc are optional, so each is checked before its list
			// is validated.
			if (details != null)
			{
				validator.validateLang(details.getDescriptionList(), defaultLang);
				if (details.getOverviewDoc() != null)
					validator.validateLang(details.getOverviewDoc().getDescriptionList(), defaultLang);
			}
		}
	}

	/**
	 * Basic Getter
	 */
	public AccessPoint getAccessPoint()
	{
		return accessPoint;
	}

	/**
	 * Basic Setter
	 */
	public void setAccessPoint(AccessPoint accessPoint)
	{
		this.accessPoint = accessPoint;
	}

	/**
	 * Basic Getter
	 */
	public String getBindingKey()
	{
		return bindingKey.getUUID();
	}

	/**
	 * Basic Setter; the key is a bare UUID.
	 */
	public void setBindingKey(String key) throws MalformedUUIDException
	{
		bindingKey.setUUID(key);
	}

	/**
	 * Basic Getter
	 */
	public String getServiceKey()
	{
		return serviceKey.getUUID();
	}

	/**
	 * Basic Setter; the key is a bare UUID.
	 */
	public void setServiceKey(String key) throws MalformedUUIDException
	{
		serviceKey.setUUID(key);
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
		descriptionList.clear();
		if (list != null)
			descriptionList.addAll(list);
	}

	/**
	 * Basic Getter
	 */
	public HostingRedirector getHostingRedirector()
	{
		return hostingRedirector;
	}

	/**
	 * Basic Setter
	 */
	public void setHostingRedirector(HostingRedirector hostingRedirector)
	{
		this.hostingRedirector = hostingRedirector;
	}

	/**
	 * Basic Getter
	 */
	public TModelInstanceDetails getTModelInstanceDetails()
	{
		return tModelInstanceDetails;
	}

	/**
	 * Basic Setter
	 */
	public void setTModelInstanceDetails(TModelInstanceDetails details)
	{
		// Null is accepted here, but it breaks saveToXML and validateLanguage, which use the field
		// unchecked.
		tModelInstanceDetails = details;
	}

	/**
	 * Sort key: modify time stamp in milliseconds
	 */
	public void setMTS(long mts)
	{
		this.mts = mts;
	}

	/**
	 * Sort key for UDDISortInfo. It is 0 unless setMTS was called.
	 */
	public long getMTS()
	{
		return mts;
	}

	/**
	 * Sort key; bindings are sorted by date only, so it stays null.
	 */
	public String getFirstName()
	{
		return null;
	}
}
