/*
 * Answers a UDDI find_service request by searching an LDAP directory and building a ServiceList.
 * setRequestArguments first copies the request into instance fields, which the filter builders and
 * helpers then read, so each findService call overwrites the state of the previous one. One path
 * is taken: a business key alone lists that business's services directly; name or category
 * criteria run a filtered search; a tModelBag runs an instance search whose services are
 * intersected with any name/category candidates and fetched again by key. createServiceList then
 * applies the row limit, sorting and the truncated flag, placing projected services after the
 * regular ones. isValidBusinessKey separately reports whether a business entry exists.
 */
package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.LdapException;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.TModelKey;
import org.uddi4j.request.FindQualifiers;
import org.uddi4j.request.FindService;
import org.uddi4j.request.TModelBag;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceInfos;
import org.uddi4j.response.ServiceList;

public class BackendFindServiceUddi extends BackendServiceUddi
{


	private static Logger logger = Logger.getLogger("com.novell.uddi.backend.BackendFindServiceUddi");
	/**
	 * Request fields copied by setRequestArguments; the private helpers read these rather than
	 * taking the request as a parameter.
	 */
	String businessKey;
	FindQualifiers findQualifiers;
	List name;
	CategoryBag categoryBag;
	TModelBag tModelBag;
	int maxRowsInt;

	public BackendFindServiceUddi(Connection conn) throws UDDIException
	{


		super(conn);
	}

	public ServiceList findService(FindService fsrv) throws UDDIException
	{


		setRequestArguments(fsrv);
		ServiceList serviceList = new ServiceList();
		boolean sortRequested = false;
		// Starts as the requested row limit and becomes 0 when a sort qualifier is present, so the
		// directory returns every row and the sort sees the full set.
		int orgMaxRowsInt = fsrv.getMaxRowsInt();
		String timeAttribute = null;
		try
		{


			HashSet candidateServiceKeys = null;
			ServiceInfos serviceInfos = new ServiceInfos();
			serviceList.setOperator(config.getOperatorsName());
			serviceList.setServiceInfos(serviceInfos);
			boolean useTModelBag = false;
			if (tModelBag != null && tModelBag.size() > 0)
				useTModelBag = true;
			if (findQualifiers != null)
				if (findQualifiers.containsSortByNameAsc() || findQualifiers.containsSortByNameDesc() || findQualifiers.containsSortByDateAsc() || findQualifiers.containsSortByDateDesc())
				{


					sortRequested = true;
					orgMaxRowsInt = 0;
					// Requesting modifyTimeStamp lets getServices give each result a sort time for
					// the date qualifiers.
					timeAttribute = "modifyTimeStamp";
				}
			// Business-key-only path: no name, category or tModel criteria, so every service entry
			// under that business is listed.
			if (businessKey != null && businessKey.length() != 0 && (name == null || name.size() == 0) && (categoryBag == null || categoryBag.count() == 0) && !useTModelBag)
			{


				setAliasDereferencing("always");
				search.reset();
				// Rdn.escapeValue escapes the key so characters such as commas in it cannot change
				// the structure of the DN.
				search.setName((new StringBuffer("uddiBusinessKey=")).append(Rdn.escapeValue(businessKey)).append(",").append(uddiDirContext).toString());
				search.setSearchScope(1);
				search.setFilter("objectClass=uddiBusinessService");
				String attributeNames[] =
				{
				"uddiBusinessKey", "uddiName", "uddiServiceKey", timeAttribute, "uddiIsProjection"
				};

				search.setReturningAttributes(attributeNames);
				search.setCountLimit(0L);
				try
				{


					search.execute();
				}
				catch (CommandException ce)
				{


					// A size-limit overrun is not an error; the rows already returned are used.
					// LDAP code 32 (noSuchObject) means the business entry under the given key
					// does not exist. Code 33 (aliasProblem) is only logged, and the search
					// continues with whatever it returned; any other code is passed on.
					if (ce.getRootCause() == null || !(ce.getRootCause() instanceof SizeLimitExceededException))
					{


						if (!(ce instanceof LdapException))
							throw ce;
						LdapException e1 = (LdapException) ce;
						int ldapCode = e1.getLdapResultCode();
						if (ldapCode == 32)
							throw new UDDIException(10210, MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"), new Object[]
							{
							businessKey
							}));
						if (ldapCode == 33 && logger.isLoggable(Level.FINE))
						{


							logger.fine((new StringBuffer("Broken Alias found under business")).append(businessKey).toString());
							logger.fine((new StringBuffer()).append(ldapCode).append(e1.getMessage()).toString());
						}
						if (ldapCode != 33)
							throw ce;
					}
				}
				// No rows: the list already carries the operator name and an empty ServiceInfos,
				// so it is returned as is.
				if (search.getCount() == 0)
					return serviceList;
				Iterator enSerBus = search.getSearchResults();
				return createServiceList(serviceList, fsrv.getMaxRowsInt(), sortRequested, orgMaxRowsInt, enSerBus);
			}
			// Name/category path; when a tModelBag is also given this search only collects
			// candidate service keys for the intersection further down.
			if ((name != null && name.size() > 0) || (categoryBag != null && categoryBag.count() > 0))
			{


				search.reset();
				// With a business key the search is confined to that business and aliases are
				// always dereferenced; otherwise the whole UDDI context is searched without
				// dereferencing.
				if (businessKey != null && businessKey.length() > 0)
				{


					search.setName((new StringBuffer("uddiBusinessKey=")).append(Rdn.escapeValue(businessKey)).append(",").append(uddiDirContext).toString());
					search.setSearchScope(1);
					setAliasDereferencing("always");
				}
				else
				{


					search.setName(uddiDirContext);
					search.setSearchScope(2);
					setAliasDereferencing("never");
				}
				// The filter excludes projection entries, so only services owned in place match
				// here.
				search.setFilter(getServiceNameCatBagFilter());
				if (useTModelBag)
				{


					// Only entry names are needed for candidate keys, so no attributes are
					// requested and no row limit is set.
					search.setCountLimit(0L);
					String attributeNames[] =
					{



					};
					search.setReturningAttributes(attributeNames);
				}
				else
				{


					// The limit is one row above the requested maximum so createServiceList can
					// tell that more rows exist, e.g. maxRows 10 gives a limit of 11, and 11 rows
					// set truncated.
					if (orgMaxRowsInt == 0)
						search.setCountLimit(0L);
					else
						search.setCountLimit(orgMaxRowsInt + 1);
					String attributeNames[] =
					{
					"uddiBusinessKey", "uddiName", "uddiServiceKey", timeAttribute
					};

					search.setReturningAttributes(attributeNames);
				}
				try
				{


					search.execute();
				}
				catch (CommandException ce)
				{


					if (ce.getRootCause() == null || !(ce.getRootCause() instanceof SizeLimitExceededException))
					{


						if (!(ce instanceof LdapException))
							throw ce;
						LdapException e1 = (LdapException) ce;
						int ldapCode = e1.getLdapResultCode();
						if (ldapCode == 32)
							throw new UDDIException(10210, MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"), new Object[]
							{
							businessKey
							}));
						if (ldapCode == 33 && logger.isLoggable(Level.FINE))
						{


							logger.fine((new StringBuffer("Broken Alias found under business")).append(businessKey).toString());
							logger.fine((new StringBuffer()).append(ldapCode).append(e1.getMessage()).toString());
						}
						if (ldapCode != 33)
							throw ce;
					}
				}
				if (search.getCount() == 0)
					return serviceList;
				Iterator enSerBus = search.getSearchResults();
				if (!useTModelBag)
					return createServiceList(serviceList, fsrv.getMaxRowsInt(), sortRequested, orgMaxRowsInt, enSerBus);
				// Each result name is cut to its service RDN, e.g.
				// "uddiServiceKey=s1,uddiBusinessKey=b1,..." becomes "uddiServiceKey=s1".
				candidateServiceKeys = new HashSet();
				while (enSerBus.hasNext())
				{


					SearchResult sr = (SearchResult) enSerBus.next();
					candidateServiceKeys.add(getParentService(sr.getName()));
				}
			}

			// tModel instance search; unlike the searches above it always uses scope 2, even under
			// a business key, and fetches all rows.
			search.reset();
			if (businessKey != null && businessKey.length() > 0)
			{


				search.setName((new StringBuffer("uddiBusinessKey=")).append(Rdn.escapeValue(businessKey)).append(",").append(uddiDirContext).toString());
				setAliasDereferencing("always");
			}
			else
			{


				search.setName(uddiDirContext);
				setAliasDereferencing("never");
			}
			search.setSearchScope(2);
			search.setFilter(getTModelInstanceFilter());
			String attributeNames[] =
			{
			"uddiTModelKey"
			};

			search.setReturningAttributes(attributeNames);
			search.setCountLimit(0L);
			try
			{


				search.execute();
			}
			catch (CommandException ce)
			{


				if (ce.getRootCause() == null || !(ce.getRootCause() instanceof SizeLimitExceededException))
				{


					if (!(ce instanceof LdapException))
						throw ce;
					LdapException e1 = (LdapException) ce;
					int ldapCode = e1.getLdapResultCode();
					if (ldapCode == 32)
						throw new UDDIException(10210, MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"), new Object[]
						{
						businessKey
						}));
					if (ldapCode == 33 && logger.isLoggable(Level.FINE))
					{


						logger.fine((new StringBuffer("Broken Alias found under business")).append(businessKey).toString());
						logger.fine((new StringBuffer()).append(ldapCode).append(e1.getMessage()).toString());
					}
					if (ldapCode != 33)
						throw ce;
				}
			}
			if (search.getCount() == 0)
				return serviceList;
			// Maps each binding (its name from "uddiBindingKey=" to the end) to the distinct
			// lowercase tModel keys of the instances found beneath it.
			HashMap businesses = new HashMap();
			for (Iterator enIns = search.getSearchResults(); enIns.hasNext();)
			{


				SearchResult sr = (SearchResult) enIns.next();
				String parentBinding = getParentBinding(sr.getName());
				Attribute tModelKeyAtt = sr.getAttributes().get("uddiTModelKey");
				if (tModelKeyAtt != null)
				{


					// Lowercased because andAllTModelBags also lowercases the bag keys, making the
					// match case-insensitive.
					String tModelKey = ((String) tModelKeyAtt.get()).toLowerCase();
					ArrayList tModelKeys = (ArrayList) businesses.get(parentBinding);
					if (tModelKeys == null)
					{


						ArrayList tModels = new ArrayList();
						tModels.add(tModelKey);
						businesses.put(parentBinding, tModels);
					}
					else if (!tModelKeys.contains(tModelKey))
						tModelKeys.add(tModelKey);
				}
			}

			HashSet serviceTModels = new HashSet();
			for (Iterator enBusi = businesses.keySet().iterator(); enBusi.hasNext();)
			{


				String bndk = (String) enBusi.next();
				ArrayList tModelKeys = (ArrayList) businesses.get(bndk);
				// With orAllKeys every binding returned by the instance search qualifies its
				// service; otherwise a binding must hold instances for every key in the bag.
				if (findQualifiers != null && findQualifiers.containsOrAllKeys())
				{


					String serviceKey = getParentService(bndk);
					serviceTModels.add(serviceKey);
				}
				else if (andAllTModelBags(tModelKeys))
				{


					String serviceKey = getParentService(bndk);
					serviceTModels.add(serviceKey);
				}
			}

			if (serviceTModels.isEmpty())
				return serviceList;
			// Services matched by tModel are kept only if the name/category search also found
			// them; an empty intersection returns an empty list.
			if (candidateServiceKeys != null && !candidateServiceKeys.isEmpty())
			{


				HashSet commonServices = new HashSet();
				String serviceKey;
				for (Iterator enum1 = serviceTModels.iterator(); enum1.hasNext();)
				{


					serviceKey = (String) enum1.next();
					if (candidateServiceKeys.contains(serviceKey))
						commonServices.add(serviceKey);
				}

				if (commonServices.isEmpty())
					return serviceList;
				candidateServiceKeys = commonServices;
			}
			else
			{


				candidateServiceKeys = serviceTModels;
			}
			if (candidateServiceKeys == null || candidateServiceKeys.isEmpty())
				return serviceList;
			// The surviving service RDNs are turned into one OR filter and the service entries are
			// fetched again with the attributes the response and sort need.
			Iterator enSer = getMatchingServices(candidateServiceKeys);
			return createServiceList(serviceList, fsrv.getMaxRowsInt(), sortRequested, orgMaxRowsInt, enSer);
		}
		catch (CommandException ce)
		{


			// Maps directory failures to UDDI errors: a communication failure gives 101, result
			// code 51 gives the server-busy message, and codes 32, 1, 2, 80 and any other LDAP
			// code give the directory-server-error message; non-LDAP command failures give the
			// internal-error message.
			if (ce instanceof LdapException)
			{


				LdapException e2 = (LdapException) ce;
				int ldapResultCode = e2.getLdapResultCode();
				if (e2.getRootCause() instanceof CommunicationException)
				{


					if (logger.isLoggable(Level.WARNING))
					{


						logger.warning(Messages.getString("UDDI_MSG_Directory_Communication_Error"));
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"), new Object[]
						{
						new Integer(ldapResultCode)
						}));
						logger.warning(e2.getMessage());
					}
					throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));
				}
				if (ldapResultCode == 32)
				{


					if (logger.isLoggable(Level.WARNING))
					{


						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_find_the_UDDI_object"), new Object[]
						{
						"BusinessService"
						}));
						logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"), new Object[]
						{
						new Integer(ldapResultCode)
						}));
						logger.warning(e2.getMessage());
					}
					throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
				}
				if (ldapResultCode == 1 || ldapResultCode == 2 || ldapResultCode == 80)
				{


					if (logger.isLoggable(Level.FINE))
						logger.fine((new StringBuffer("LDAP processing error ")).append(ldapResultCode).append(e2.getMessage()).toString());
					throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
				}
				if (ldapResultCode == 51)
				{


					if (logger.isLoggable(Level.FINE))
						logger.fine((new StringBuffer("LDAP processing error ")).append(ldapResultCode).append(e2.getMessage()).toString());
					throw new UDDIException(10400, Messages.getString("UDDI_MSG_Server_busy"));
				}
				if (logger.isLoggable(Level.FINE))
					logger.fine((new StringBuffer("LDAP processing error ")).append(ldapResultCode).append(e2.getMessage()).toString());
				throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
		catch (Exception e)
		{


			// UDDIExceptions raised anywhere in the try, including those mapped above and the
			// invalid-business-key ones, land here, are logged and rethrown unchanged; any other
			// exception becomes an internal server error.
			if (logger.isLoggable(Level.WARNING))
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Exception_in_module"), new Object[]
				{
				"Exception", "find_service"
				}));
			if (logger.isLoggable(Level.FINE))
				logger.fine(e.getMessage());
			if (e instanceof UDDIException)
				throw (UDDIException) e;
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}

	/**
	 * Builds the response from search rows: regular services first, then projections in whatever
	 * room is left. Example: maxRows 5, 4 regular and 3 projections gives 7 > 5, so truncated; all
	 * 4 regular are added, then 5 - 4 = 1 projection. maxRows 0 means no limit.
	 */
	private ServiceList createServiceList(ServiceList serviceList, int fsrvMaxRows, boolean isSortRequested, int maxRowsInt, Iterator enSer) throws NamingException, UDDIException
	{


		ServiceInfos serviceInfos = serviceList.getServiceInfos();
		ServiceInfo serviceInfo = null;
		boolean isTruncated = false;
		ArrayList projections = new ArrayList();
		List sInfoList = getServices(enSer, isSortRequested, false, projections);
		Iterator enSrvInfo = sInfoList.iterator();
		// Truncation is judged on regular plus projected rows before any are dropped.
		if (fsrvMaxRows != 0 && sInfoList.size() + projections.size() > fsrvMaxRows)
			isTruncated = true;
		if (isSortRequested)
		{


			for (; enSrvInfo.hasNext();)
			{


				serviceInfo = (ServiceInfo) enSrvInfo.next();
				if (serviceInfo != null)
					serviceInfos.add(serviceInfo);
			}

			// With sorting, every regular row is added first and the whole list is handed to the
			// shared sorter with the requested maximum and qualifiers.
			BackendUddi.sort(serviceList.getServiceInfos().getServiceInfoList(), fsrvMaxRows, findQualifiers);
		}
		else
		{


			int incre = fsrvMaxRows;
			// Without sorting, at most maxRows non-null entries are copied in the order the
			// directory returned them.
			if (fsrvMaxRows == 0 || sInfoList.size() < fsrvMaxRows)
				incre = sInfoList.size();
			for (int sz = 0; enSrvInfo.hasNext() && sz < incre;)
			{


				serviceInfo = (ServiceInfo) enSrvInfo.next();
				if (serviceInfo == null)
					continue;
				serviceInfos.add(serviceInfo);
				sz++;
			}

		}
		// Read after sorting, so the projection budget reflects what the sorter left; if that
		// exceeds maxRows the budget is negative and the loop adds no projections.
		int sizeAfterSorted = serviceList.getServiceInfos().getServiceInfoList().size();
		if (projections.size() != 0)
		{


			int prjTruncateSize = 0;
			if (fsrvMaxRows == 0)
				prjTruncateSize = projections.size();
			else if (fsrvMaxRows - sizeAfterSorted > projections.size())
				prjTruncateSize = projections.size();
			else
				prjTruncateSize = fsrvMaxRows - sizeAfterSorted;
			for (int i = 0; i < prjTruncateSize; i++)
				serviceInfos.add((ServiceInfo) projections.get(i));
		}
		serviceList.setTruncated(isTruncated);
		return serviceList;
	}

	/**
	 * Splits search rows into regular services and projections, marked by uddiIsProjection "true".
	 * A projection whose service key equals a regular service's key is dropped; the rest go into
	 * the returned list when addProjService is set, or into projSrv otherwise. Sort keys are set
	 * only on regular services.
	 */
	private List getServices(Iterator enSrvBus, boolean sort, boolean addProjService, List projSrv) throws NamingException, UDDIException
	{


		Attribute timeAttribute = null;
		ServiceInfos serviceInfos = new ServiceInfos();
		ServiceInfo sInfo = null;
		ArrayList prjList = new ArrayList();
		while (enSrvBus.hasNext())
		{


			SearchResult sr = (SearchResult) enSrvBus.next();
			Attribute prjAttr = sr.getAttributes().get("uddiIsProjection");
			if (prjAttr != null && ((String) prjAttr.get(0)).equalsIgnoreCase("true"))
			{


				prjList.add(sr);
				continue;
			}
			sInfo = createResponseServiceInfo(sr);
			if (sInfo == null)
				continue;
			serviceInfos.add(sInfo);
			if (sort)
			{


				// The lowercased first name is the key for name sorting, so sorting is
				// case-insensitive.
				sInfo.setFirstName(((Name) sInfo.getNameList().get(0)).getText().toLowerCase());
				timeAttribute = sr.getAttributes().get("modifyTimeStamp");
				if (timeAttribute != null)
				{


					String tmStmp = (String) timeAttribute.get();
					sInfo.setMTS(BackendUddi.getMTS_to_milliSecs(tmStmp));
					// A timestamp was found, so the date-qualifier checks below are skipped for
					// this row.
					continue;
				}
				// An entry without modifyTimeStamp cannot be date-sorted, so a date sort then
				// fails as an invalid findQualifiers error; name sorting continues.
				if (findQualifiers.containsSortByDateAsc())
					throw new UDDIException(10050, MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_findQualifiers"), new Object[]
					{
					"sortByDateAsc"
					}));
				if (findQualifiers.containsSortByDateDesc())
					throw new UDDIException(10050, MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_findQualifiers"), new Object[]
					{
					"sortByDateDesc"
					}));
			}
		}

		if (!prjList.isEmpty())
		{


			String matchedServiceKey = null;
			for (Iterator enumPrj = prjList.iterator(); enumPrj.hasNext();)
			{


				boolean flag = false;
				SearchResult sr = (SearchResult) enumPrj.next();
				Attribute serviceKeyAtt = sr.getAttributes().get("uddiServiceKey");
				// matchedServiceKey is declared outside the loop, so an entry without
				// uddiServiceKey is compared using the key from the previous projection.
				if (serviceKeyAtt != null)
					matchedServiceKey = (String) serviceKeyAtt.get();
				ServiceInfo sInfo2;
				for (Iterator svce = serviceInfos.getServiceInfoList().iterator(); svce.hasNext();)
				{


					sInfo2 = (ServiceInfo) svce.next();
					if (sInfo2.getServiceKey().equals(matchedServiceKey))
					{


						flag = true;
						break;
					}
				}

				if (flag)
					continue;
				sInfo = createResponseServiceInfo(sr);
				if (sInfo == null)
					continue;
				if (addProjService)
					serviceInfos.add(sInfo);
				else
					projSrv.add(sInfo);
			}

		}
		return serviceInfos.getServiceInfoList();
	}

	/**
	 * Joins the name fragment, honouring exactNameMatch, and the category fragment, honouring
	 * orAllKeys and orLikeKeys, then wraps them in an AND with the service object class and no
	 * projection marker; returns an empty string when neither gives a fragment.
	 */
	private String getServiceNameCatBagFilter()
	{


		StringBuffer filter = new StringBuffer();
		String partialFilter = null;
		if (!name.isEmpty())
		{


			if (findQualifiers != null)
				partialFilter = BackendUddi.getNameFilter(name, findQualifiers.containsExactNameMatch());
			else
				partialFilter = BackendUddi.getNameFilter(name, false);
			if (partialFilter.length() != 0)
				filter.append(partialFilter);
		}
		if (categoryBag != null)
		{


			if (findQualifiers != null)
				partialFilter = BackendUddi.getCategoryBagFilter(categoryBag, findQualifiers.containsOrAllKeys(), findQualifiers.containsOrLikeKeys(), false, false);
			else
				partialFilter = BackendUddi.getCategoryBagFilter(categoryBag, false, false, false, false);
			if (partialFilter.length() != 0)
				filter.append(partialFilter);
		}
		if (filter.length() > 0)
		{


			filter.insert(0, "(&(objectClass=uddiBusinessService)(!(uddiIsProjection=*))");
			filter.append(')');
		}
		return filter.toString();
	}

	/**
	 * Gives "(&(objectClass=uddiTModelInstanceInfo)" followed by the bag fragment and a closing
	 * parenthesis, or an empty string when the bag is null or yields no fragment.
	 */
	private String getTModelInstanceFilter()
	{


		StringBuffer filter = new StringBuffer();
		if (tModelBag != null)
		{


			String partialFilter = BackendUddi.getTModelBagFilter(tModelBag);
			if (partialFilter.length() != 0)
			{


				filter.insert(0, "(&(objectClass=uddiTModelInstanceInfo)");
				filter.append(partialFilter);
				filter.append(')');
			}
		}
		return filter.toString();
	}

	/**
	 * Expects the name to contain "uddiBindingKey=" and returns everything from that RDN onward,
	 * so instances under one binding share a map key.
	 */
	private String getParentBinding(String serviceName)
	{


		int idx = serviceName.indexOf("uddiBindingKey=");
		return serviceName.substring(idx);
	}

	/**
	 * Returns the service RDN inside a DN, up to the next comma or the end, e.g.
	 * "uddiServiceKey=s1" from "a=1,uddiServiceKey=s1,uddiBusinessKey=b1".
	 */
	private String getParentService(String bindingName)
	{


		int idx1 = bindingName.indexOf("uddiServiceKey=");
		int idx2 = bindingName.indexOf(",", idx1);
		if (idx2 < 0)
			idx2 = bindingName.length();
		return bindingName.substring(idx1, idx2);
	}

	private void setRequestArguments(FindService fsrv)
	{


		businessKey = fsrv.getBusinessKey();
		findQualifiers = fsrv.getFindQualifiers();
		name = fsrv.getNameList();
		categoryBag = fsrv.getCategoryBag();
		maxRowsInt = fsrv.getMaxRowsInt();
		tModelBag = fsrv.getTModelBag();
		// A bag holding only empty keys counts as no bag, so findService skips the tModel search.
		if (tModelBag != null && tModelBag.containsOnlyEmptyKeys())
			tModelBag = null;
	}

	/**
	 * True only if every bag key, lowercased, is among the binding's instance keys; an empty bag
	 * yields true.
	 */
	private boolean andAllTModelBags(ArrayList instances)
	{


		TModelKey tKey;
		for (Iterator enT = tModelBag.getTModelKeyList().iterator(); enT.hasNext(); )
		{
			 tKey = (TModelKey) enT.next();
			 if (!instances.contains(tKey.getText().toLowerCase()))
				 return false;
		}
		return true;
	}

	/**
	 * Fetches the services named by the given RDNs, within one business when a business key was
	 * given, with aliases never dereferenced; the projection attribute is requested so getServices
	 * can separate projections.
	 */
	private Iterator getMatchingServices(HashSet serKeys) throws CommandException, UDDIException
	{


		setAliasDereferencing("never");
		search.reset();
		String timeAttribute = null;
		if (findQualifiers != null && (findQualifiers.containsSortByNameAsc() || findQualifiers.containsSortByNameDesc() || findQualifiers.containsSortByDateAsc() || findQualifiers.containsSortByDateDesc()))
			timeAttribute = "modifyTimeStamp";
		if (businessKey != null && businessKey.length() > 0)
		{


			search.setName((new StringBuffer("uddiBusinessKey=")).append(Rdn.escapeValue(businessKey)).append(",").append(uddiDirContext).toString());
			search.setSearchScope(1);
		}
		else
		{


			search.setName(uddiDirContext);
			search.setSearchScope(2);
		}
		search.setFilter(getServicesFilter(serKeys));
		String attributeNames[] =
		{
		"uddiBusinessKey", "uddiName", "uddiServiceKey", timeAttribute, "uddiIsProjection"
		};

		search.setReturningAttributes(attributeNames);
		search.setCountLimit(0L);
		try
		{


			search.execute();
		}
		catch (CommandException ce)
		{


			// A missing business entry becomes the invalid-business-key error; every other failure
			// is rethrown to findService's mapping.
			if (!(ce instanceof LdapException) || ((LdapException) ce).getLdapResultCode() != 32)
				throw ce;
			else
				throw new UDDIException(10210, MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"), new Object[]
				{
				businessKey
				}));
		}
		return search.getSearchResults();
	}

	/**
	 * Each entry is already "uddiServiceKey=..." and is just put in parentheses; the loop's update
	 * appends the closing one. Two keys give
	 * "(&(objectClass=uddiBusinessService)(|(uddiServiceKey=a)(uddiServiceKey=b)))", one key gives
	 * no OR, and an empty set gives an empty string. Key order follows HashSet iteration.
	 */
	private String getServicesFilter(HashSet services)
	{


		StringBuffer filter;
		filter = new StringBuffer();
		String srvKey;
		for (Iterator enSrv = services.iterator(); enSrv.hasNext(); filter.append(')'))
		{


			srvKey = (String) enSrv.next();
			filter.append('(');
			filter.append(srvKey);
		}

		if (services.size() > 1)
		{


			filter.insert(0, "(|");
			filter.append(")");
		}
		if (filter.length() > 0)
		{


			filter.insert(0, "(&(objectClass=uddiBusinessService)");
			filter.append(')');
		}
		return filter.toString();
	}

	/**
	 * True when getBusinessEntityDN finds an entry for the key; a noSuchObject result also means
	 * false, while other LDAP failures give the directory-server error and non-LDAP failures the
	 * internal-error message.
	 */
	public boolean isValidBusinessKey(String key) throws UDDIException
	{


		if (logger.isLoggable(Level.FINE))
			logger.fine((new StringBuffer("Searching for businessKey: ")).append(key).toString());
		try
		{


			if (getBusinessEntityDN(key) != null)
				return true;
			return false;
		}
		catch (CommandException ce)
		{


			if (ce instanceof LdapException)
			{


				LdapException e1 = (LdapException) ce;
				int ldapCode = e1.getLdapResultCode();
				if (ldapCode == 32)
					return false;
				if (logger.isLoggable(Level.FINE))
					logger.fine((new StringBuffer("LDAP processing error ")).append(ldapCode).append(e1.getMessage()).toString());
				throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}

}
