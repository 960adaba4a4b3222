/*
 * Resolves a UDDI service key to its directory entry and reads that entry's subtree into a uddi4j
 * BusinessService with its binding templates and tModel instance infos. isValidServiceKey looks
 * the DN up with getBusinessServiceDN and, on success, stores it in the inherited entryFDN map.
 * getBusinessService reads that map first and resolves the key itself only when no DN is cached.
 * Both methods reconfigure the shared inherited search object on each call. They turn directory
 * failures into UDDIException code 101 for a communication root cause and 10500 otherwise, with
 * 10210 for a key that names nothing.
 */
package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.LdapException;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.service.BindingTemplates;
import org.uddi4j.datatype.service.BusinessService;

public class BackendGetServiceDetailUddi extends BackendServiceUddi
{
	private static Logger logger =
		Logger.getLogger("com.novell.uddi.backend.BackendGetServiceDetailUddi");

	public BackendGetServiceDetailUddi(Connection c) throws UDDIException
	{
		super(c);
	}

	/**
	 * Returns false when the key resolves to no DN and true when it does; a blank key or any
	 * directory failure throws instead of returning.
	 */
	public boolean
	isValidServiceKey(String serviceKey) throws UDDIException
	{
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("Searching for serviceKey: " + serviceKey);
		}
	
		// Checked before any directory access, so null and an empty key both fail with 10210
		// rather than returning false.
		if (serviceKey == null || serviceKey.length() == 0)
		{
			throw new UDDIException(10210,
				MessageFormat.format(
					Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
						new Object[] {"ServiceKey"}));

		}

		String fdn = null;
		try
		{
			fdn = this.getBusinessServiceDN(serviceKey);
			if (fdn == null)
			{
				return false;
			}
		}
		catch (LdapException ldapException)
		{
			int ldapCode = ldapException.getLdapResultCode();

			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
				new Object[] {"BusinessService", serviceKey}));

				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
				new Object[] {new Integer(ldapCode)}));

				logger.warning(ldapException.getMessage());
			}

			// The wrapped cause decides the code: a javax.naming CommunicationException means the
			// server could not be reached (101), and anything else is reported as a server error
			// (10500).
			Throwable rootException = ldapException.getRootCause();
			if (rootException instanceof CommunicationException)
			{
				throw new UDDIException(101,
					Messages.getString("UDDI_MSG_Directory_Communication_Error"));

			}
			else
			{
				throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Directory_Server_Error"));
			}

		}
		catch (CommandException ce)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
				new Object[] {"BusinessService", serviceKey}));

				logger.warning(ce.getMessage());
			}

			throw new UDDIException(10500,
				Messages.getString("UDDI_MSG_Internal_Server_Error"));

		}

		// Caching the resolved DN lets a later getBusinessService call for the same key skip the
		// DN lookup.
		entryFDN.put(serviceKey, fdn);
		return true;
	}

	/**
	 * Builds the service from one search over everything under its DN, and returns null when no
	 * result entry carries the uddiBusinessService class.
	 */
	public BusinessService
	getBusinessService(String serviceKey) throws UDDIException
	{
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("Reading business service: " + serviceKey);
		}
	
		String fdn = null;
		BusinessService business = null;
		int size = 0;
		ArrayList arlKeys = null;
		ArrayList arlUrls = null;
		String dn = null;

		// binding templates keyed by entry name, tModel instance infos keyed by full DN
		HashMap bindMap = new HashMap();

		BindingTemplate bind = null;

		TModelInstanceInfo tMInfo = null;
		TModelInstanceDetails tMDetails = null;

		// A DN cached by isValidServiceKey is reused; otherwise an unknown key fails with 10210
		// here.
		fdn = (String) entryFDN.get(serviceKey);
		try
		{
			if (fdn == null)
			{
				fdn = this.getBusinessServiceDN(serviceKey);
				if (fdn == null)
				{
					throw new UDDIException(10210,
						MessageFormat.format(
						Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
						new Object[] {serviceKey}));

				}
			}

			// reset clears settings left by an earlier use of the shared search. Scope 2 is the
			// subtree value in JNDI's numbering, so the service entry and its descendant binding
			// and tModel-instance entries come back together.
			search.reset();
			search.setName(fdn);
			search.setFilter("objectclass=*");
			search.setSearchScope(2);
			search.setReturningAttributes(null);
			search.execute();

			Iterator enum1 = search.getSearchResults();
			while (enum1.hasNext())
			{
				SearchResult sr = (SearchResult) enum1.next();
				dn = sr.getName();
				Attributes attrs = sr.getAttributes();
				Attribute objClass = attrs.get("objectclass");

				// Entries without an objectclass value cannot be classified and are ignored.
				if (objClass == null || objClass.size() <= 0)
				{
					continue;
				}

				int size2 = objClass.size();
				for (int i = 0; i < size2; i++)
				{
					// The first objectclass value that names one of the three UDDI classes decides
					// how the entry is read; each branch ends with break, so later values are not
					// checked.
					String sVal = (String) objClass.get(i);

					if (sVal.equalsIgnoreCase("uddiBusinessService"))
					{
						business = BackendServiceUddi.createResponseBusinessService(sr, false);
						if (business == null)
						{
							throw new UDDIException(10210,
								MessageFormat.format(
								Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
								new Object[] {serviceKey}));

						}
						break;
					}
					else if (sVal.equalsIgnoreCase("uddiBindingTemplate"))
					{
						bind = BackendBindingUddi.createResponseBindingTemplate(sr, true);
						// A binding entry that cannot be converted is dropped, so it never reaches
						// arlKeys or bindMap.
						if (bind == null)
						{
							break;
						}

						if (arlKeys == null)
						{
							arlKeys = new ArrayList();
						}

						arlKeys.add(dn);
						bindMap.put(getName(dn), bind);
						break;
					}
					else if (sVal.equalsIgnoreCase("uddiTModelInstanceInfo"))
					{
						tMInfo = BackendBindingUddi.createResponseTModelInstanceInfo(sr);
						if (tMInfo == null)
						{
							break;
						}

						if (arlUrls == null)
						{
							arlUrls = new ArrayList();
						}

						arlUrls.add(dn);
						bindMap.put(dn, tMInfo);
						break;
					}

				}
			}

			// Results can arrive in any order, so bindings and instance infos are only collected
			// during the loop and joined here once the service is known; without bindings nothing
			// is attached.
			if (business != null && arlKeys != null)
			{
				size = arlKeys.size();
				BindingTemplates bindTemp = new BindingTemplates();
				business.setBindingTemplates(bindTemp);
				for (int i = 0; i < size; i++)
				{
					dn = (String) arlKeys.get(i);
					bind = (BindingTemplate) bindMap.get(getName(dn));
					bindTemp.add(bind);
				}

				if (arlUrls == null)
				{
					return business;
				}

				size = arlUrls.size();
				if (size <= 0)
				{
					return business;
				}

				for (int i = 0; i < size; i++)
				{
					dn = (String) arlUrls.get(i);
					// Each instance info goes to the binding stored under getParentKey of its DN;
					// when no binding is stored under that key, the info is skipped.
					String bDN = getParentKey(dn);
					bind = (BindingTemplate) bindMap.get(bDN);
					if (bind == null)
					{
						continue;
					}

					tMDetails = bind.getTModelInstanceDetails();
					// The details container is created on first use, so a binding with several
					// infos collects them all in one list.
					if (tMDetails == null)
					{
						tMDetails = new TModelInstanceDetails();
						bind.setTModelInstanceDetails(tMDetails);
					}

					tMInfo = (TModelInstanceInfo) bindMap.get(dn);
					tMDetails.add(tMInfo);
				}
			}
		}
		catch (LdapException ldapException)
		{
			int ldapCode = ldapException.getLdapResultCode();

			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
				new Object[] {"BusinessService", serviceKey}));

				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
				new Object[] {new Integer(ldapCode)}));

				logger.warning(ldapException.getMessage());
			}

			Throwable rootException = ldapException.getRootCause();
			if (rootException instanceof CommunicationException)
			{
				throw new UDDIException(101,
					Messages.getString("UDDI_MSG_Directory_Communication_Error"));

			}
			else
			{
				throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Directory_Server_Error"));

			}

		}
		catch (CommandException ce)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
				new Object[] {"BusinessService", serviceKey}));

				logger.warning(ce.getMessage());
			}

			throw new UDDIException(10500,
				Messages.getString("UDDI_MSG_Internal_Server_Error"));

		}
		catch (NamingException e)
		{
			throw new UDDIException(10500,
				Messages.getString("UDDI_MSG_Internal_Server_Error"));

		}

		return business;
	}

}
