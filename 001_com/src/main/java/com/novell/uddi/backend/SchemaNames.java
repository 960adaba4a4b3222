/*
 * Holds directory schema names as string constants: entry and attribute names for UDDI data such
 * as business entities, services, binding templates, tModels, publisher assertions, contacts and
 * addresses, plus the LDAP modification timestamp. Other code refers to these constants rather
 * than repeating the literals, so each name is spelled in one place only.
 */
package com.novell.uddi.backend;

/**
 * Every field is a public static final String with a literal value, so Java inlines it into
 * callers at compile time; after changing a value, any class that uses it must be recompiled.
 */
public class SchemaNames
{
	// Business entity entries and Attributes
	public static final String	UDDIBUSINESSENTITY				= "uddiBusinessEntity";

	public static final String	UDDIBUSINESSSERVICE				= "uddiBusinessService";

	public static final String	UDDIBINDINGTEMPLATE				= "uddiBindingTemplate";
	
	public static final String	UDDITMODEL						= "uddiTModel";

	public static final String	UDDITMODELINSTANCEINFO			= "uddiTModelInstanceInfo";

	public static final String	UDDIPUBLISHERASSERTION			= "uddiPublisherAssertion";

	public static final String	UDDICONTACT						= "uddiContact";

	public static final String	UDDIADDRESS						= "uddiAddress";

	public static final String	UDDIBUSINESSKEY					= "uddiBusinessKey";

	public static final String	UDDIAUTHORIZEDNAME				= "uddiAuthorizedName";

	public static final String	UDDIOPERATOR					= "uddiOperator";

	public static final String	UDDINAME						= "uddiName";

	public static final String	UDDIDESCRIPTION					= "uddiDescription";

	public static final String	UDDIDISCOVERYURLS				= "uddiDiscoveryURLs";

	public static final String	UDDIUSETYPE						= "uddiUseType";

	public static final String	UDDIPERSONNAME					= "uddiPersonName";

	public static final String	UDDIPHONE						= "uddiPhone";

	public static final String	UDDIEMAIL						= "uddiEmail";

	public static final String	UDDIADDRESSLINE					= "uddiAddressLine";

	public static final String	UDDISORTCODE					= "uddiSortCode";

	public static final String	UDDITMODELKEY					= "uddiTModelKey";

	public static final String	UDDIIDENTIFIERBAG				= "uddiIdentifierBag";

	public static final String	UDDICATEGORYBAG					= "uddiCategoryBag";

	public static final String	UDDIKEYEDREFERENCE				= "uddiKeyedReference";

	public static final String	UDDISERVICEKEY					= "uddiServiceKey";

	public static final String	UDDIBINDINGKEY					= "uddiBindingKey";

	public static final String	UDDIACCESSPOINT					= "uddiAccessPoint";

	public static final String	UDDIHOSTINGREDIRECTOR			= "uddiHostingRedirector";
	
	public static final String	UDDIINSTANCEDESCRIPTION			= "uddiInstanceDescription";

	public static final String	UDDIINSTANCEPARMS				= "uddiInstanceParms";

	public static final String	UDDIOVERVIEWDESCRIPTION			= "uddiOverviewDescription";

	public static final String	UDDIOVERVIEWURL					= "uddiOverviewURL";

	public static final String	UDDIUUID						= "uddiUUID";

	public static final String	UDDIISHIDDEN					= "uddiIsHidden";

	public static final String	UDDIFROMKEY						= "uddiFromKey";

	public static final String	UDDITOKEY						= "uddiToKey";

	public static final String	UDDIISPROJECTION				= "uddiIsProjection";
	
	/**
	 * Unlike the other names, this one has no uddi prefix. It is the standard LDAP operational
	 * attribute holding an entry's last modification time. Servers return operational attributes
	 * only when a search asks for them by name.
	 */
	public static final String	MTS								= "modifyTimeStamp";
}
