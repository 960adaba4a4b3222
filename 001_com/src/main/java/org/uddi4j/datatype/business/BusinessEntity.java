package org.uddi4j.datatype.business;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.DiscoveryURLs;
import org.uddi4j.datatype.IdentifierBag;
import org.uddi4j.datatype.LanguageValidator;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.UUID;
import org.uddi4j.datatype.service.BusinessService;

/**
 * A business or organization: names, descriptions, contacts, the services it
 * offers and its identifier and category bags. An empty businessKey marks a
 * new entity in save_business.
 */
public class BusinessEntity extends UDDIElement
{
	public static final String UDDI_TAG = "businessEntity";

	/**
	 * Starts without a value, and saveToXML omits the businessKey attribute until one is set.
	 */
	private UUID businessKey = new UUID();
	private String operator = null;
	private String authorizedName = null;
	private DiscoveryURLs discoveryURLs = null;
	private ArrayList nameList = new ArrayList();
	private ArrayList descriptionList = new ArrayList();
	private Contacts contacts = null;
	private BusinessServices businessServices = null;
	private IdentifierBag identifierBag = null;
	private CategoryBag categoryBag = null;

	/**
	 * Constructor
	 */
	public BusinessEntity()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public BusinessEntity(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * method to readFromXML; a malformed key fails the read.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// The key is set first, so a malformed businessKey fails the read before any child is
		// parsed.
		setBusinessKey(base.getAttributeValue("businessKey"));
		// operator and authorizedName are kept as given, without trimming or a length cap.
		operator = base.getAttributeValue("operator");
		authorizedName = base.getAttributeValue("authorizedName");

		List l = base.getChildren(DiscoveryURLs.UDDI_TAG, base.getNamespace());
		// For each optional single child, only the first is read. All names and descriptions are
		// kept and appended to any already in the lists.
		if (l.size() > 0)
			discoveryURLs = new DiscoveryURLs((UddiInputElement) l.get(0));

		l = base.getChildren(Name.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			nameList.add(new Name((UddiInputElement) l.get(i)));

		l = base.getChildren(Description.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			descriptionList.add(new Description((UddiInputElement) l.get(i)));

		l = base.getChildren(Contacts.UDDI_TAG, base.getNamespace());
		if (l.size() > 0)
			contacts = new Contacts((UddiInputElement) l.get(0));

		l = base.getChildren(BusinessServices.UDDI_TAG, base.getNamespace());
		if (l.size() > 0)
			businessServices = new BusinessServices((UddiInputElement) l.get(0));

		l = base.getChildren(IdentifierBag.UDDI_TAG, base.getNamespace());
		if (l.size() > 0)
			identifierBag = new IdentifierBag((UddiInputElement) l.get(0));

		l = base.getChildren(CategoryBag.UDDI_TAG, base.getNamespace());
		if (l.size() > 0)
			categoryBag = new CategoryBag((UddiInputElement) l.get(0));
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		// Children are written in the order of the businessEntity schema: discoveryURLs, names,
		// descriptions, contacts, businessServices, identifierBag, categoryBag.
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		if (businessKey.getUUID() != null)
			this.base.setAttribute("businessKey", businessKey.getUUID());

		if (operator != null)
			this.base.setAttribute("operator", operator);

		if (authorizedName != null)
			this.base.setAttribute("authorizedName", authorizedName);

		if (discoveryURLs != null)
			discoveryURLs.saveToXML(this.base);

		// Names and descriptions have no null check, so a null entry in either list throws here.
		for (int i = 0; i < nameList.size(); i++)
			((Name) nameList.get(i)).saveToXML(this.base);

		for (int i = 0; i < descriptionList.size(); i++)
			((Description) descriptionList.get(i)).saveToXML(this.base);

		if (contacts != null)
			contacts.saveToXML(this.base);

		if (businessServices != null)
			businessServices.saveToXML(this.base);

		if (identifierBag != null)
			identifierBag.saveToXML(this.base);

		if (categoryBag != null)
			categoryBag.saveToXML(this.base);

		base.addContent(this.base);
	}

	/**
	 * Fills blank languages with the default and refuses a language used twice
	 * among the names, the descriptions or the descriptions of a contact, then
	 * checks each service.
	 */
	public void validateLanguage(String defaultLang) throws UDDIException
	{
		// The first failing list stops the check. Lists checked before it already have their blank
		// languages filled, and the lists after it are left as they are.
		LanguageValidator validator = new LanguageValidator();
		validator.validateLang(nameList, defaultLang);
		validator.validateLang(descriptionList, defaultLang);

		// Contacts and services are optional, so each is visited only when present.
		if (contacts != null)
		{
			List l = contacts.getContactList();
			for (int i = 0; i < l.size(); i++)
				validator.validateLang(((Contact) l.get(i)).getDescriptionList(), defaultLang);
		}

		if (businessServices != null)
		{
			List l = businessServices.getBusinessServiceList();
			// Each service checks its own lists and bindings through its own validateLanguage.
			for (int i = 0; i < l.size(); i++)
				((BusinessService) l.get(i)).validateLanguage(defaultLang);
		}
	}

	/**
	 * Basic Getter
	 */
	public String getBusinessKey()
	{
		return businessKey.getUUID();
	}

	/**
	 * Basic Setter; the key is a bare UUID.
	 */
	public void setBusinessKey(String key) throws MalformedUUIDException
	{
		businessKey.setUUID(key);
	}

	/**
	 * Basic Getter
	 */
	public BusinessServices getBusinessServices()
	{
		return businessServices;
	}

	/**
	 * Basic Setter
	 */
	public void setBusinessServices(BusinessServices businessServices)
	{
		// Null is allowed. saveToXML and validateLanguage then skip the services.
		this.businessServices = businessServices;
	}

	/**
	 * Basic Getter
	 */
	public CategoryBag getCategoryBag()
	{
		return categoryBag;
	}

	/**
	 * Basic Setter
	 */
	public void setCategoryBag(CategoryBag categoryBag)
	{
		this.categoryBag = categoryBag;
	}

	/**
	 * Basic Getter
	 */
	public Contacts getContacts()
	{
		return contacts;
	}

	/**
	 * Basic Setter
	 */
	public void setContacts(Contacts contacts)
	{
		// Null is allowed. validateLanguage then skips the contact descriptions.
		this.contacts = contacts;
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
	public DiscoveryURLs getDiscoveryURLs()
	{
		return discoveryURLs;
	}

	/**
	 * Basic Setter
	 */
	public void setDiscoveryURLs(DiscoveryURLs discoveryURLs)
	{
		this.discoveryURLs = discoveryURLs;
	}

	/**
	 * Basic Getter
	 */
	public IdentifierBag getIdentifierBag()
	{
		return identifierBag;
	}

	/**
	 * Basic Setter
	 */
	public void setIdentifierBag(IdentifierBag identifierBag)
	{
		this.identifierBag = identifierBag;
	}

	/**
	 * Get the live name list
	 */
	public List getNameList()
	{
		return nameList;
	}

	/**
	 * Set the name list; null or empty clears it.
	 */
	public void setNameList(List list)
	{
		// Passing the list returned by getNameList empties it, because clear runs before the copy.
		nameList.clear();
		if (list != null)
			nameList.addAll(list);
	}

	/**
	 * Basic Getter
	 */
	public String getOperator()
	{
		return operator;
	}

	/**
	 * Basic Setter
	 */
	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	/**
	 * Basic Setter
	 */
	public void setAuthorizedName(String authorizedName)
	{
		// Kept as given, and saveToXML writes it whenever it is not null.
		this.authorizedName = authorizedName;
	}
}
