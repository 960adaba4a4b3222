package org.uddi4j.datatype.service;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.LanguageValidator;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.UUID;
import org.uddi4j.datatype.binding.BindingTemplate;

/**
 * A logical service of a business: names, descriptions, its binding
 * templates and a category bag.
 */
public class BusinessService extends UDDIElement
{
	public static final String UDDI_TAG = "businessService";

	/**
	 * Both keys start as empty UUID objects, never null. Only their getUUID value can be null, and
	 * saveToXML then leaves the attribute out.
	 */
	private UUID serviceKey = new UUID();
	/**
	 * Optional; null or "" means the service belongs to the enclosing business.
	 */
	private UUID businessKey = new UUID();
	private ArrayList nameList = new ArrayList();
	private ArrayList descriptionList = new ArrayList();
	private BindingTemplates bindingTemplates = null;
	private CategoryBag categoryBag = null;

	/**
	 * Constructor
	 */
	public BusinessService()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public BusinessService(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * method to readFromXML; malformed keys fail the read.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// Keys are set before any child is read, so a malformed key stops the read with no names
		// or descriptions added.
		setServiceKey(base.getAttributeValue("serviceKey"));
		setBusinessKey(base.getAttributeValue("businessKey"));

		List l = base.getChildren(Name.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			nameList.add(new Name((UddiInputElement) l.get(i)));

		l = base.getChildren(Description.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			descriptionList.add(new Description((UddiInputElement) l.get(i)));

		l = base.getChildren(BindingTemplates.UDDI_TAG, base.getNamespace());
		// Only the first bindingTemplates and the first categoryBag are kept.
		if (l.size() > 0)
			bindingTemplates = new BindingTemplates((UddiInputElement) l.get(0));

		l = base.getChildren(CategoryBag.UDDI_TAG, base.getNamespace());
		if (l.size() > 0)
			categoryBag = new CategoryBag((UddiInputElement) l.get(0));
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		if (serviceKey.getUUID() != null)
			this.base.setAttribute("serviceKey", serviceKey.getUUID());

		if (businessKey.getUUID() != null)
			this.base.setAttribute("businessKey", businessKey.getUUID());

		// Names, descriptions, binding templates, then category bag. Reordering these steps
		// changes the element order in the written document.
		for (int i = 0; i < nameList.size(); i++)
			((Name) nameList.get(i)).saveToXML(this.base);

		for (int i = 0; i < descriptionList.size(); i++)
			((Description) descriptionList.get(i)).saveToXML(this.base);

		if (bindingTemplates != null)
			bindingTemplates.saveToXML(this.base);

		if (categoryBag != null)
			categoryBag.saveToXML(this.base);

		// Added to the parent last, so an exception from a child leaves the parent untouched.
		base.addContent(this.base);
	}

	/**
	 * Fills blank languages with the default and refuses a language used twice
	 * among the names or the descriptions, then checks each binding template.
	 */
	public void validateLanguage(String defaultLang) throws UDDIException
	{
		LanguageValidator validator = new LanguageValidator();
		// Names and descriptions are checked as separate lists. An exception from one step skips
		// the later ones, including the binding templates.
		validator.validateLang(nameList, defaultLang);
		validator.validateLang(descriptionList, defaultLang);

		// Without binding templates only names and descriptions are checked. The category bag is
		// never checked here.
		if (bindingTemplates == null)
			return;
		List templates = bindingTemplates.getbindingTemplateList();
		for (int i = 0; i < templates.size(); i++)
			((BindingTemplate) templates.get(i)).validateLanguage(defaultLang);
	}

	/**
	 * Basic Getter
	 */
	public BindingTemplates getBindingTemplates()
	{
		return bindingTemplates;
	}

	/**
	 * Basic Setter
	 */
	public void setBindingTemplates(BindingTemplates bindingTemplates)
	{
		// Null is allowed and means no bindingTemplates element is written.
		this.bindingTemplates = bindingTemplates;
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
		// The given list is copied into the field, so later changes to it are not seen here.
		descriptionList.clear();
		if (list != null)
			descriptionList.addAll(list);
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
		nameList.clear();
		if (list != null)
			nameList.addAll(list);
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
}
