/*
 * Converts directory search results for tModel entries into uddi4j TModel and TModelInfo
 * responses. It also builds the filter that finds a tModel by key and forms a tModel entry's
 * distinguished name under the tModels container. As in the service converters, the tModel key is
 * checked first, and a missing, blank or malformed key yields null. Of the later fields, only a
 * name that fails to parse rejects the whole entry. Other bad or missing fields are logged, or bad
 * values are skipped, and the field is left unset. uddiTModelContext ties DN building to the
 * directory root inherited from BackendUddi.
 */
package com.novell.uddi.backend;

import com.novell.ecb.Connection;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.IdentifierBag;
import org.uddi4j.datatype.KeyedReference;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.OverviewDoc;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.TModelInfo;

abstract class BackendTModelUddi extends BackendUddi
{
	/**
	 * Computed per instance from the inherited uddiDirContext, so every DN built by createTModelDN
	 * sits one level below ou=tModels under that root.
	 */
	protected String uddiTModelContext = "ou=tModels," + uddiDirContext;

	BackendTModelUddi(Connection ecbConn) throws UDDIException
	{
		super(ecbConn);
	}
	
	/**
	 * Returns null when uddiTModelKey is absent, blank or malformed, or when uddiName is present
	 * but does not parse. Every other problem is logged and leaves that field unset, so a tModel
	 * can come back without an authorized name, operator or descriptions.
	 */
	static TModel createResponseTModel(SearchResult resultElem) throws NamingException
	{
		Attributes attributes = resultElem.getAttributes();
		TModel tmodelResponse = new TModel();

		Attribute tModelAttr = attributes.get("uddiTModelKey");
		if (tModelAttr != null)
		{
			String tmodelKey = ((String)tModelAttr.get()).trim();
			if (tmodelKey.length() == 0)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"tModelKey", "tModel"}));	//$NON-NLS-2$
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"tModel", tmodelKey}));	//$NON-NLS-2$
				}
				return null;
			}
			try
			{
				tmodelResponse.setTModelKey(tmodelKey);
			}
			catch (MalformedUUIDException e)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"tModelKey", "tModel"}));	//$NON-NLS-2$
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"tModel", tmodelKey}));	//$NON-NLS-2$
				}
				return null;
			}

			Attribute authorizedNameAttr = attributes.get("uddiAuthorizedName");
			// A missing or empty authorized name only triggers a warning. The tModel is still
			// returned without one.
			if (authorizedNameAttr == null || authorizedNameAttr.size() <= 0)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"AuthorizedName", "tModel"}));	//$NON-NLS-2$				
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"tModel", tmodelKey}));	//$NON-NLS-2$
				}
			}
			else
			{
				// Attribute.get() reads a single value, so only one authorized name is used even
				// if several are stored.
				tmodelResponse.setAuthorizedName(BackendUddi.getRDN((String)authorizedNameAttr.get()));
			}
			
			Attribute operatorAttr = attributes.get("uddiOperator");
			// A missing operator is handled like a missing authorized name: logged, then skipped.
			if (operatorAttr == null || operatorAttr.size() <= 0)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"OperatorName", "tModel"}));	//$NON-NLS-2$				
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"tModel", tmodelKey}));	//$NON-NLS-2$
				}
			}
			else
			{
				tmodelResponse.setOperator((String)operatorAttr.get());
			}
			
			Attribute nameAttr = attributes.get("uddiName");
			// Unlike the service converters, only one name is read through Attribute.get(), and
			// any others stored are ignored. If that name fails to parse, the whole tModel is
			// rejected.
			if (nameAttr != null)
			{
				Name tmodelName = (Name)Name.createObjectInstance((String)nameAttr.get());
				if (tmodelName == null)
				{
					if (logger.isLoggable(Level.WARNING))
					{
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"Name", "tModel"}));	//$NON-NLS-2$
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"tModel", tmodelKey}));	//$NON-NLS-2$
					}
					return null;
				}
				tmodelResponse.setName(tmodelName);
			}
			
			Attribute tmodelAttr = attributes.get("uddiDescription");
			if (tmodelAttr != null && tmodelAttr.size() > 0)
			{
				Description descr;
				
				ArrayList alist = null;
				Object element = null;
				int size = tmodelAttr.size();
				alist = new ArrayList(size);
				int i = 0;
				while (i < size)
				{
					element = tmodelAttr.get(i);
					descr = (Description)Description.createObjectInstance((String)element);
					if (descr != null)
					{
						alist.add(descr);
					}
					else if (logger.isLoggable(Level.WARNING))
					{
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"Description", "tModel"}));	//$NON-NLS-2$
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"tModel", tmodelKey}));	//$NON-NLS-2$
					}
					i++;
				}
				// Set even when every value was skipped, giving an empty description list.
				tmodelResponse.setDescriptionList(alist);
			}
			
			// The overview document is filled from two independent attributes, descriptions and
			// URL. It is attached only when isEmpty reports false, so an entry with neither part
			// leaves the overview document unset.
			OverviewDoc tmodelOverviewDoc = new OverviewDoc();
			Attribute overViewDescrAttr = attributes.get("uddiOverviewDescription");
			if (overViewDescrAttr != null && overViewDescrAttr.size() > 0)
			{
				Description descr;
				
				ArrayList alist = null;
				Object element = null;
				int size = overViewDescrAttr.size();
				alist = new ArrayList(size);
				int i = 0;
				while (i < size)
				{
					element = overViewDescrAttr.get(i);
					descr = (Description)Description.createObjectInstance((String)element);
					if (descr != null)
					{
						alist.add(descr);
					}
					else if (logger.isLoggable(Level.WARNING))
					{
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"OverviewDescription", "tModel"}));	//$NON-NLS-2$
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"tModel", tmodelKey}));	//$NON-NLS-2$
					}
					i++;
				}
				tmodelOverviewDoc.setDescriptionList(alist);
			}
			
			Attribute overViewUrlAttr = attributes.get("uddiOverviewURL");
			if (overViewUrlAttr != null && overViewUrlAttr.size() > 0)
			{
				// Only one URL value is taken, since Attribute.get() returns a single value.
				tmodelOverviewDoc.setOverviewURL((String)overViewUrlAttr.get());
			}
			if (!tmodelOverviewDoc.isEmpty())
			{
				tmodelResponse.setOverviewDoc(tmodelOverviewDoc);
			}
			
			Attribute identifierAttr = attributes.get("uddiIdentifierBag");
			if (identifierAttr != null && identifierAttr.size() > 0)
			{
				KeyedReference keyRef;
				// Identifier references go into their own bag, parsed the same way as categories
				// below. Bad references are logged and dropped.
				IdentifierBag bag = new IdentifierBag();
				Object element = null;
				int size = identifierAttr.size();
				int i = 0;
				while (i < size)
				{
					element = identifierAttr.get(i);
					keyRef = (KeyedReference)KeyedReference.createObjectInstance((String)element);
					if (keyRef != null)
					{
						bag.addKeyedReference(keyRef);
					}
					else if (logger.isLoggable(Level.WARNING))
					{
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_in_element_under_element_General"), new Object[] {"KeyedReference", "IdentifierBag", "tModel"}));	//$NON-NLS-3$
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"tModel", tmodelKey}));	//$NON-NLS-2$
					}
					i++;
				}
				tmodelResponse.setIdentifierBag(bag);
			}
			
			Attribute categoryAttr = attributes.get("uddiCategoryBag");
			if (categoryAttr != null && categoryAttr.size() > 0)
			{
				KeyedReference keyRef;
				// Category references are kept apart from identifier references, though both are
				// parsed as KeyedReference. A bad one is logged and dropped.
				CategoryBag bag = new CategoryBag();
				Object element = null;
				int size = categoryAttr.size();
				int i = 0;
				while (i < size)
				{
					element = categoryAttr.get(i);
					keyRef = (KeyedReference)KeyedReference.createObjectInstance((String)element);
					if (keyRef != null)
					{
						bag.addKeyedReference(keyRef);
					}
					else if (logger.isLoggable(Level.WARNING))
					{
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_in_element_under_element_General"), new Object[] {"KeyedReference", "CategoryBag", "tModel"}));	//$NON-NLS-3$
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"tModel", tmodelKey}));	//$NON-NLS-2$
					}
					i++;
				}
				tmodelResponse.setCategoryBag(bag);
			}
			return tmodelResponse;
		}
		// Reached only when the entry has no uddiTModelKey. Returns null without a warning.
		return null;
	}
	
	/**
	 * Builds the TModelInfo summary from just the key and a single name. Those two fields follow
	 * the same rejection rules as createResponseTModel, and nothing else is read.
	 */
	static TModelInfo createResponseTModelInfo(SearchResult resultElem) throws NamingException
	{
		Attributes attributes = resultElem.getAttributes();
		TModelInfo tmodelInfo = new TModelInfo();

		Attribute tModelAttr = attributes.get("uddiTModelKey");
		if (tModelAttr == null)
		{
			// A missing key returns null silently, matching the full converter.
			return null;
		}
		else
		{
			String tmodelKey = ((String)tModelAttr.get()).trim();
			if (tmodelKey.length() == 0)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"tModelKey", "tModel"}));	//$NON-NLS-2$
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"tModel", tmodelKey}));	//$NON-NLS-2$
				}
				return null;
			}
			try
			{
				tmodelInfo.setTModelKey(tmodelKey);
			}
			catch (MalformedUUIDException e)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"tModelKey", "tModel"}));	//$NON-NLS-2$
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"tModel", tmodelKey}));	//$NON-NLS-2$
				}
				return null;
			}
			
			Attribute nameAttr = attributes.get("uddiName");
			if (nameAttr != null)
			{
				Name tmodelName = (Name)Name.createObjectInstance((String)nameAttr.get());
				if (tmodelName == null)
				{
					if (logger.isLoggable(Level.WARNING))
					{
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"Name", "tModel"}));	//$NON-NLS-2$
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"tModel", tmodelKey}));	//$NON-NLS-2$
					}
					return null;
				}
				tmodelInfo.setName(tmodelName);
			}
			
			return tmodelInfo;
		}
	}
	
	/**
	 * Example: key k1 gives (&(objectClass=uddiTModel)(uddiTModelKey=k1)). A null key appears in
	 * the filter as the text null, since the escaper returns null for it.
	 */
	static String getTModelKeyFilter(String tmodelKey)
	{
		StringBuffer  buf = new  StringBuffer();

		buf.append("(&(objectClass=uddiTModel)");  //$NON-NLS-1$
		buf.append("(uddiTModelKey=");  //$NON-NLS-1$
		buf.append(escapeFilterValue(tmodelKey));
		buf.append("))");  //$NON-NLS-1$

		return buf.toString();
	}
	
	// Escapes the characters that are special in an LDAP search filter value
	private static String escapeFilterValue(String value)
	{
		if (value == null)
		{
			return null;
		}
		StringBuffer escaped = new StringBuffer();
		// Each character is written once, either as itself or as a backslash and two hex digits.
		// For example, a\b becomes a\5cb, and the new backslash is not escaped again.
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '\\': escaped.append("\\5c"); break;
				case '*': escaped.append("\\2a"); break;
				case '(': escaped.append("\\28"); break;
				case ')': escaped.append("\\29"); break;
				case '\0': escaped.append("\\00"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	/**
	 * Example: key k1 gives uddiTModelKey=k1,ou=tModels, followed by uddiDirContext. The key is
	 * joined in exactly as passed.
	 */
	protected String createTModelDN(String tmodelKey)
	{
		return "uddiTModelKey=" + tmodelKey + "," + uddiTModelContext;
	}
	
	/**
	 * Set when the class loads, before any static converter in this class can log.
	 */
	private static Logger logger = Logger.getLogger("com.novell.uddi.backend.BackendTModelUddi");  //$NON-NLS-1$	
}
