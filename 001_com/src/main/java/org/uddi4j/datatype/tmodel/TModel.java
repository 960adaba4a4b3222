package org.uddi4j.datatype.tmodel;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.IdentifierBag;
import org.uddi4j.datatype.LanguageValidator;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.OverviewDoc;
import org.uddi4j.datatype.UUID;

/**
 * A technical model: a named specification, with descriptions, an overview
 * document and identifier and category bags. An empty tModelKey marks a new
 * tModel in save_tModel.
 */
public class TModel extends UDDIElement
{
	public static final String UDDI_TAG = "tModel";

	/**
	 * Starts as an empty UUID object, never null. saveToXML leaves the attribute out while getUUID
	 * returns null.
	 */
	private UUID tModelKey = new UUID();
	/**
	 * operator and authorizedName are stored as given, with no trimming or length cap, both from
	 * XML and from the setters.
	 */
	private String operator = null;
	private String authorizedName = null;
	private Name name = null;
	private ArrayList descriptionList = new ArrayList();
	private OverviewDoc overviewDoc = null;
	private IdentifierBag identifierBag = null;
	private CategoryBag categoryBag = null;

	/**
	 * Constructor
	 */
	public TModel()
	{
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public TModel(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * method to readFromXML; a malformed key fails the read.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// The key is read first, so a malformed one stops the read before any other field changes.
		setTModelKey(base.getAttributeValue("tModelKey"));
		operator = base.getAttributeValue("operator");
		authorizedName = base.getAttributeValue("authorizedName");

		List l = base.getChildren(Name.UDDI_TAG, base.getNamespace());
		// Only the first name is kept, unlike BusinessService, which keeps a list of names.
		if (l.size() > 0)
			name = new Name((UddiInputElement) l.get(0));

		l = base.getChildren(Description.UDDI_TAG, base.getNamespace());
		for (int i = 0; i < l.size(); i++)
			descriptionList.add(new Description((UddiInputElement) l.get(i)));

		l = base.getChildren(OverviewDoc.UDDI_TAG, base.getNamespace());
		// Likewise only the first overviewDoc, identifierBag and categoryBag are read.
		if (l.size() > 0)
			overviewDoc = new OverviewDoc((UddiInputElement) l.get(0));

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
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		// Attributes are set before the children. The children follow a fixed order, and
		// reordering these steps changes the written document.
		if (tModelKey.getUUID() != null)
			this.base.setAttribute("tModelKey", tModelKey.getUUID());

		if (operator != null)
			this.base.setAttribute("operator", operator);

		if (authorizedName != null)
			this.base.setAttribute("authorizedName", authorizedName);

		if (name != null)
			name.saveToXML(this.base);

		for (int i = 0; i < descriptionList.size(); i++)
			((Description) descriptionList.get(i)).saveToXML(this.base);

		if (overviewDoc != null)
			overviewDoc.saveToXML(this.base);

		if (identifierBag != null)
			identifierBag.saveToXML(this.base);

		if (categoryBag != null)
			categoryBag.saveToXML(this.base);

		// Added to the parent last, so an exception from a child leaves the parent untouched.
		base.addContent(this.base);
	}

	/**
	 * Fills blank languages with the default and refuses a language used twice
	 * among the descriptions or the overviewDoc descriptions.
	 */
	public void validateLanguage(String defaultLang) throws UDDIException
	{
		LanguageValidator validator = new LanguageValidator();
		// Only descriptions are checked here; the name and both bags are left as they are. If the
		// own descriptions throw, the overviewDoc is not checked.
		validator.validateLang(descriptionList, defaultLang);

		// Without an overviewDoc only the tModel's own descriptions are checked.
		if (overviewDoc != null)
			validator.validateLang(overviewDoc.getDescriptionList(), defaultLang);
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
		descriptionList.clear();
		// The given list is copied into the field, so later changes to it are not seen here.
		if (list != null)
			descriptionList.addAll(list);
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
	 * Basic Getter
	 */
	public Name getName()
	{
		return name;
	}

	/**
	 * Basic Setter
	 */
	public void setName(Name name)
	{
		this.name = name;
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
		this.overviewDoc = overviewDoc;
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
		// Uses setTModelUUID, not setUUID as the service keys do, so tModel keys follow a
		// different format rule.
		tModelKey.setTModelUUID(key);
	}

	/**
	 * Basic Setter
	 */
	public void setAuthorizedName(String authorizedName)
	{
		this.authorizedName = authorizedName;
	}
}
