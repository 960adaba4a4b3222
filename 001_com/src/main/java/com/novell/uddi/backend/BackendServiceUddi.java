/*
 * Turns directory search results for business-service entries into uddi4j response objects, and
 * builds the search filter that finds a service by its key. Both converters read an entry's
 * attributes in a fixed order: the service key first, then the business key, then names, and in
 * the full form also descriptions and categories. A failed key check logs two warnings and ends
 * the conversion with null, so callers must treat null as an entry to skip. A key placed in the
 * filter first passes through an escaper, so filter metacharacters in it stay literal.
 */
package com.novell.uddi.backend;

import com.novell.ecb.Connection;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.KeyedReference;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.response.ServiceInfo;

public abstract class BackendServiceUddi extends BackendUddi
{
	protected HashMap entryFDN = new HashMap();

	BackendServiceUddi(Connection ecbConn) throws UDDIException
	{
		super(ecbConn);
	}
	
	/**
	 * Builds a full BusinessService from one search result. It returns null when uddiServiceKey is
	 * absent, blank or malformed, or when names are stored but none of them parse.
	 * omitBusinessKeyFound relaxes only the business-key check. When it is true, a missing, blank
	 * or malformed business key is logged and the service is returned without one. When it is
	 * false, each of those cases returns null.
	 */
	static BusinessService createResponseBusinessService(SearchResult resultElem, boolean omitBusinessKeyFound) throws NamingException
	{
		Attributes attributes = resultElem.getAttributes();
		
		BusinessService serviceResponse = new BusinessService();

		Attribute serviceAttr = attributes.get("uddiServiceKey");
		if (serviceAttr != null)
		{
			// Trimming comes before the length check, so a key made only of spaces counts as blank
			// and is rejected.
			String serviceKey = ((String)serviceAttr.get()).trim();
			if (serviceKey.length() == 0)
			{
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"ServiceKey", "BusinessService"}));	//$NON-NLS-2$
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"BusinessService", serviceKey}));	//$NON-NLS-2$
				return null;
			}			
			try
			{
				// setServiceKey checks the key's UUID form. On failure the half-built object is
				// dropped, never returned without a key.
				serviceResponse.setServiceKey(serviceKey);
			}
			catch (MalformedUUIDException e)
			{
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"ServiceKey", "BusinessService"}));	//$NON-NLS-2$
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"BusinessService", serviceKey}));	//$NON-NLS-2$
				return null;
			}
			
			Attribute businessAttr = attributes.get("uddiBusinessKey");
			if (businessAttr != null)
			{
				String businessKey = ((String)businessAttr.get()).trim();
				if (businessKey.length() == 0)
				{
					if (logger.isLoggable(Level.WARNING))
					{
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"BusinessKey", "BusinessService"}));	//$NON-NLS-2$
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"BusinessService", serviceKey}));	//$NON-NLS-2$
					}
					// With omission allowed, control falls through with the business key unset,
					// and the rest of the entry is still read.
					if (!omitBusinessKeyFound)
					{
						return null;
					}
				}
				else
				{
					try
					{
						serviceResponse.setBusinessKey(businessKey);
					}
					catch (MalformedUUIDException e)
					{
						if (logger.isLoggable(Level.WARNING))
						{
							logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"BusinessKey", "BusinessService"}));	//$NON-NLS-2$
							logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"BusinessService", serviceKey}));	//$NON-NLS-2$
						}
						if (!omitBusinessKeyFound)
						{
							return null;
						}
					}
				}
			}
			else
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Not_Found_General"), new Object[] {"BusinessKey", "BusinessService"}));	//$NON-NLS-2$				
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"BusinessService", serviceKey}));	//$NON-NLS-2$
				}
				if (!omitBusinessKeyFound)
				{
					return null;
				}
			}
			
			Attribute nameAttr = attributes.get("uddiName");
			
			// Names are only taken from entries that are not projections
			if (attributes.get("uddiIsProjection") == null && nameAttr != null && nameAttr.size() > 0)
			{
				Name name;
				
				ArrayList alist = null;
				Object element = null;
				// Each stored value is parsed on its own, and an unparsable one is logged and
				// skipped. For example, two stored names with one bad give a one-element name
				// list.
				int size = nameAttr.size();
				alist = new ArrayList(size);
				int i = 0;
				while (i < size)
				{
					element = nameAttr.get(i);
					name = (Name)Name.createObjectInstance((String)element);
					if (name != null)
					{
						alist.add(name);
					}
					else if (logger.isLoggable(Level.WARNING))
					{
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"Name", "BusinessService"}));	//$NON-NLS-2$
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"BusinessService", serviceKey}));	//$NON-NLS-2$
					}
					i++;
				}
				// An entry whose names all failed to parse is rejected. An entry with no uddiName
				// value, or a projection, goes on with no name list.
				if (alist.size() > 0)
				{
					serviceResponse.setNameList(alist);
				}
				else
				{
					return null;
				}
			}
			
			Attribute serviceDescriptionAttr = attributes.get("uddiDescription");
			if (serviceDescriptionAttr != null && serviceDescriptionAttr.size() > 0)
			{
				Description descr;
				
				ArrayList alist = null;
				Object element = null;
				int size = serviceDescriptionAttr.size();
				alist = new ArrayList(size);
				int i = 0;
				while (i < size)
				{
					element = serviceDescriptionAttr.get(i);
					descr = (Description)Description.createObjectInstance((String)element);
					if (descr != null)
					{
						alist.add(descr);
					}
					else if (logger.isLoggable(Level.WARNING))
					{
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"Description", "BusinessService"}));	//$NON-NLS-2$
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"BusinessService", serviceKey}));	//$NON-NLS-2$
					}
					i++;
				}
				// Unlike names, the description list is set even when every value failed to parse,
				// so the result is an empty list, not a rejection.
				serviceResponse.setDescriptionList(alist);
			}
			
			Attribute serviceCategoryAttr = attributes.get("uddiCategoryBag");
			if (serviceCategoryAttr != null && serviceCategoryAttr.size() > 0)
			{
				KeyedReference keyRef;
				// Category references go into one bag. A bad reference is logged and dropped and
				// does not reject the service.
				CategoryBag bag = new CategoryBag();
				Object element = null;
				int size = serviceCategoryAttr.size();
				int i = 0;
				while (i < size)
				{
					element = serviceCategoryAttr.get(i);
					keyRef = (KeyedReference)KeyedReference.createObjectInstance((String)element);
					if (keyRef != null)
					{
						bag.addKeyedReference(keyRef);
					}
					else if (logger.isLoggable(Level.WARNING))
					{
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_in_element_under_element_General"), new Object[] {"KeyedReference", "CategoryBag", "BusinessService"}));	//$NON-NLS-3$
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"BusinessService", serviceKey}));	//$NON-NLS-2$
					}
					i++;
				}
				serviceResponse.setCategoryBag(bag);
			}
			
			return serviceResponse;
		}
		// Reached only when the entry has no uddiServiceKey. Nothing is logged in that case.
		return null;
	}
	
	/**
	 * Builds the lighter ServiceInfo summary from the same attributes but has no omission flag. A
	 * missing, blank or malformed business key here always gives null. Descriptions and categories
	 * are not read.
	 */
	static ServiceInfo createResponseServiceInfo(SearchResult resultElem) throws NamingException
	{
		Attributes attributes = resultElem.getAttributes();
		ServiceInfo serviceInfo = new ServiceInfo();
		Attribute serviceAttr = attributes.get("uddiServiceKey");
		if (serviceAttr == null)
		{
			// A missing service key returns null without a warning, as the full converter does.
			return null;
		}
		else
		{
			String serviceKey = ((String)serviceAttr.get()).trim();
			if (serviceKey.length() == 0)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"ServiceKey", "BusinessService"}));	//$NON-NLS-2$
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"BusinessService", serviceKey}));	//$NON-NLS-2$
				}
				return null;
			}
			try
			{
				serviceInfo.setServiceKey(serviceKey);
			}
			catch (MalformedUUIDException e)
			{
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"ServiceKey", "BusinessService"}));	//$NON-NLS-2$
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"BusinessService", serviceKey}));	//$NON-NLS-2$
				return null;
			}
		
			Attribute businessAttr = attributes.get("uddiBusinessKey");
			if (businessAttr == null)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Not_Found_General"), new Object[] {"BusinessKey", "BusinessService"}));	//$NON-NLS-2$				
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"BusinessService", serviceKey}));	//$NON-NLS-2$
				}
				return null;
			}
			else
			{
				String businessKey = ((String)businessAttr.get()).trim();
				if (businessKey.length() == 0)
				{
					if (logger.isLoggable(Level.WARNING))
					{
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"BusinessKey", "BusinessService"}));	//$NON-NLS-2$
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"BusinessService", serviceKey}));	//$NON-NLS-2$
					}
					return null;
				}
				try
				{
					serviceInfo.setBusinessKey(businessKey);
				}
				catch (MalformedUUIDException e)
				{
					if (logger.isLoggable(Level.WARNING))
					{
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"BusinessKey", "BusinessService"}));	//$NON-NLS-2$
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"BusinessService", serviceKey}));	//$NON-NLS-2$
					}
					return null;
				}
			}

			Attribute nameAttr = attributes.get("uddiName");
			
			// Names are only taken from entries that are not projections
			if (attributes.get("uddiIsProjection") == null)
			{
				if (nameAttr != null && nameAttr.size() > 0)
				{
					Name name;
					
					ArrayList alist = null;
					Object element = null;
					int size = nameAttr.size();
					alist = new ArrayList(size);
					int i = 0;
					while (i < size)
					{
						element = nameAttr.get(i);
						name = (Name)Name.createObjectInstance((String)element);
						if (name != null)
						{
							alist.add(name);
						}
						else if (logger.isLoggable(Level.WARNING))
						{
							logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"), new Object[] {"Name", "BusinessService"}));	//$NON-NLS-2$
							logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"), new Object[] {"BusinessService", serviceKey}));	//$NON-NLS-2$
						}
						i++;
					}
					// Same rule as the full form: stored names that all fail to parse reject the
					// entry.
					if (alist.size() > 0)
					{
						serviceInfo.setNameList(alist);
					}
					else
					{
						return null;
					}
				}
			}
			
			return (serviceInfo);
		}
	}
	
	/**
	 * Example: key abc gives (&(objectClass=uddiBusinessService)(uddiServiceKey=abc)). For a null
	 * key the escaper returns null, and StringBuffer appends that as the text null.
	 */
	protected static String getServiceKeyFilter(String serviceKey)
	{
		StringBuffer  buf = new  StringBuffer();

		buf.append("(&(objectClass=uddiBusinessService)");  //$NON-NLS-1$
		buf.append("(uddiServiceKey=");  //$NON-NLS-1$
		buf.append(escapeFilterValue(serviceKey));
		buf.append("))");  //$NON-NLS-1$

		return buf.toString();
	}
	
	// Escapes the characters that are special in an LDAP search filter value
	private static String escapeFilterValue(String value)
	{
		// Null comes back unchanged, so the caller decides how to render it.
		if (value == null)
		{
			return null;
		}
		StringBuffer escaped = new StringBuffer();
		// Each input character is handled once, so the backslashes this loop writes are never
		// escaped a second time. For example, a*(b) becomes a\2a\28b\29.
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
	 * Declared last but set when the class loads, so it is ready before any static converter runs.
	 */
	private static Logger logger = Logger.getLogger("com.novell.uddi.backend.BackendServiceUddi");  //$NON-NLS-1$	
}
