/*
 * Answers a UDDI find_binding request by running a chain of directory searches over one shared
 * inherited search object: first it resolves the service key to the service entry's name, then
 * picks the binding templates under that service, optionally narrowed by the tModel bag, and
 * finally builds a BindingTemplate with its tModel instance infos for each. The request's find
 * qualifiers and service key are kept in fields during findBinding so that getMatchingBindings can
 * read them. Each step calls reset before setting up the next search. Sort-by-date requests read
 * every binding with its modifyTimeStamp and then sort and trim the list with the static sort
 * method. Directory errors are mapped to UDDIException codes at the end of findBinding.
 */
package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.LdapException;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.TModelKey;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.request.FindBinding;
import org.uddi4j.request.FindQualifiers;
import org.uddi4j.request.TModelBag;
import org.uddi4j.response.BindingDetail;

public class BackendFindBindingUddi extends BackendBindingUddi 
{
	static private Logger logger = Logger.getLogger("com.novell.uddi.backend.BackendFindBindingUddi");
	        
	
	/**
	 * Set by each findBinding call and read later by getMatchingBindings, so one instance carries
	 * the state of the request it is serving; null when the request had no qualifiers.
	 */
	FindQualifiers findQualifiers = null;
	String serviceKey;
	
	public BackendFindBindingUddi(Connection connection) throws UDDIException
	{
		super(connection);
	}
	
	/**
	 * Sorts by date, then refills the list with at most maxRows entries (0 means all). Ascending
	 * keeps the first maxRows of the sorted array; otherwise the array is walked backwards from
	 * its end, for example 5 items with maxRows 2 add indexes 4 then 3. Lists of 0 or
	 * 1 entries are left as they are, without any limit applied.
	 */
	public static void sort(List list, int maxRows, FindQualifiers findQualifiers)
	{
		// With zero or one entry nothing is sorted or trimmed, so the caller's truncated flag is
		// the only trace of maxRows in that case.
		if (list.size() <= 1) return;
			
		Object result[];
		// resultCount is how many sorted entries are copied back; for example 10 entries with
		// maxRows 0 or maxRows 12 keep all 10, while maxRows 3 keeps 3.
		int resultCount = list.size();
		int ii = 0;
		
		// to determine the size of array to return
		if (maxRows != 0 && maxRows < list.size())
			resultCount = maxRows;
		
		DateComparator comp = new DateComparator();
		result = list.toArray();
		// Ordering comes entirely from DateComparator; the ascending or descending choice is made
		// only by which end of the sorted array is copied back below.
		Arrays.sort(result, comp);
		list.clear();
				
		if (findQualifiers.containsSortByDateAsc())
		{
			for(ii = 0; ii < resultCount; ii++)
			{
				list.add(result[ii]);
			}
				
		}
		else
			for (ii = result.length-1; ii >= result.length-resultCount; ii--) {
				list.add(result[ii]);
		}
		return;
	}
	
	
	//Instance Methods
		public BindingDetail findBinding(FindBinding findBinding) throws UDDIException
		{
			// The operator name is set before any search, so even the early empty returns carry
			// it.
			BindingDetail bindingDetail = new BindingDetail();
			bindingDetail.setOperator(config.getOperatorsName());
			serviceKey = findBinding.getServiceKey();
			findQualifiers = findBinding.getFindQualifiers();
			TModelBag tModelBag = findBinding.getTModelBag();
			int maxRows = 0;
			String uddiV2NamespaceAttribute = null;
			int maxRowsSpecified = 0;
			
			
			// The client's row limit; sort mode later replaces it with 0 here but still reads the
			// original through findBinding.getMaxRowsInt().
			maxRows = findBinding.getMaxRowsInt();
			
			
			try
			{
				// In sort mode all matching bindings must be read so the sort can see every
				// timestamp; the client limit is applied afterwards by sort.
				if(findQualifiers != null && (findQualifiers.containsSortByDateAsc() || findQualifiers.containsSortByDateDesc()))
				{
					maxRowsSpecified =1;
					uddiV2NamespaceAttribute = "modifyTimeStamp";
					maxRows = 0;   //unlimited rows to be returned when sort is asked for
				}
				//1. Construct search filter for service key
				//  note: service keys are unique, so if and when one is found 
				//		  we can stop, because only one can match the tModel filter
				search.reset();
				search.setName(uddiDirContext);
				// The key is escaped before going into the filter, and entries marked with
				// uddiIsProjection are excluded, so only a real service entry can match.
				search.setFilter(getServiceKeyFilter(serviceKey));
				search.setSearchScope(2);
				search.setReturningAttributes(new String[] {});
				search.setCountLimit(0);
				search.execute();
				
				/* make sure we found the serviceKey that was specified, need to get the DN for the next step */
				if (search.getCount() == 0)
				{
					/*throw Invalid ServiceKey Exception*/
					UDDIException exception 
						= new UDDIException(10210, 
									MessageFormat.format(
										Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
										new Object[] {serviceKey}
									));
					throw exception;
				}
				// Only the first result is used; its name is relative to uddiDirContext, which is
				// why later searches append ",uddiDirContext" to it.
				String serviceDN = ((SearchResult) search.getSearchResults().next()).getName();
				
				
				//2.  Construct search filter for tModelInstanceInfos based on tModel filter
				Iterator bindingIterator = null;
				
				// A bag whose keys are all empty acts like no bag at all and falls to the else
				// branch that returns every binding of the service.
				if (!tModelBag.containsOnlyEmptyKeys())
				{
					search.reset();
					search.setName(serviceDN + "," + uddiDirContext);
					// This finds the tModel instance info entries below the service whose keys
					// match the bag, rather than the bindings themselves; their names show which
					// binding and tModel each belongs to.
					search.setFilter(getTModelInstanceFilter(tModelBag));
					search.setSearchScope(2);
					search.setReturningAttributes(new String[] {});
					search.setCountLimit(0);
					try
					{
						search.execute();
					}
					catch(CommandException e)
					{
						// Result code 32 here is reported as an invalid service key, the same
						// error as when the first search found no service.
						if (e instanceof LdapException)
						{
							int ldapResultCode = ((LdapException)e).getLdapResultCode();
							if (ldapResultCode == 32)	// no such object
								{
							UDDIException exception 
								= new UDDIException(10210, 
											MessageFormat.format(
											Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
											new Object[] {serviceKey}
									));
								throw exception;
								}
						}
						throw e;
					}
					
					if (search.getCount() == 0)
					{
						/*return empty list*/
						return bindingDetail;
					}
					
					// Maps each binding's key part of the name to the distinct tModel keys found
					// under it, for example "uddiBindingKey=b1" to ["uuid:x", "uuid:y"].
					HashMap bindingMap = new HashMap();  //to hold the found bindingKey, tModelKeyList values.
					//3.  With the list of bindingDNs from the previous search, do one search across all of them
					//		for ObjectClass=BindingTemplate and construct a filter to exclude all those that do not match
					//		that has a child that is not in the list
					Iterator subIt = search.getSearchResults();
					
					while (subIt.hasNext())
					{
						SearchResult sr = (SearchResult)subIt.next();
						String bindingKey = getParentBinding(sr.getName());
						// Lowercased so the contains check in andAllTModelBags, which also
						// lowercases the bag keys, matches regardless of case.
						String tModelKey = extractTModelKey(sr.getName()).toLowerCase();
					
						ArrayList keyList = (ArrayList)bindingMap.get(bindingKey);
					
						if (keyList == null)
						{
							keyList = new ArrayList();
							keyList.add(tModelKey);
							bindingMap.put(bindingKey,keyList);
						}
						else
							if (!keyList.contains(tModelKey))
								keyList.add(tModelKey);
					}
					
					//4. Construct filter to find BindingTemplate with bindingKey that matches the list of bindingKeys
					//	 no need to search and bindings we know can't match
					HashSet bindingNames = new HashSet();//plain set, no duplicates
					Set keyset = bindingMap.keySet(); // set of binding _keys_
					
					//if orAllKeys is specified, add all found bindings
							
					if(findQualifiers != null && findQualifiers.containsOrAllKeys())
					{
						// With orAllKeys, a binding with at least one matching tModel qualifies,
						// since it only appears in the map if a bag key matched.
						bindingNames.addAll(keyset);
					}
					else
					{		
						// Without orAllKeys every non-empty bag key must be present; for a bag {A,
						// B}, a binding with only [a] is left out and one with [a, b] is kept.
						for (Iterator i = keyset.iterator(); i.hasNext();)
						{
							String key = (String)i.next();
							ArrayList list = (ArrayList)bindingMap.get(key);
							if (andAllTModelBags(list, tModelBag))
								bindingNames.add(key);
						}
					}
					if (bindingNames == null || bindingNames.isEmpty())
					{
						return bindingDetail;
					}
					
					// now find all matching bindings
					bindingIterator = getMatchingBindings(bindingNames, serviceDN);
			
				}
				else
				{
					//find all bindings under this service
					search.reset();
					search.setName(serviceDN + "," + uddiDirContext);
					// The base is the service entry itself, so the search covers the bindings
					// under this one service.
					search.setSearchScope(1);
					search.setFilter("objectClass=uddiBindingTemplate");
					// In sort mode the attribute list adds modifyTimeStamp, which the build loop
					// below needs; otherwise null is passed for the returned attributes.
					if (maxRowsSpecified == 1)
						search.setReturningAttributes(new String[] {	"uddiBindingKey",
								"uddiDescription",
								"uddiServiceKey",
								"uddiAccessPoint",
								"uddiHostingRedirector",
								"modifyTimeStamp"}
						);
					else
						search.setReturningAttributes(null);
					search.setCountLimit(0);
					try
					{
						search.execute();
					}
					catch(CommandException e)
					{
						if (e instanceof LdapException)
						{
							int ldapResultCode = ((LdapException)e).getLdapResultCode();
							if (ldapResultCode == 32)	// no such object
								{
							UDDIException exception 
								= new UDDIException(10210, 
											MessageFormat.format(
											Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
											new Object[] {serviceKey}
									));
								throw exception;
								}
						}
						throw e;
					}
					
					if (search.getCount() == 0)
					{
						/*return empty list*/
						return bindingDetail;
					}	
					bindingIterator = search.getSearchResults();
				}
				
				//4.  For each of the found bindingTemplates construct a response and add it to the bindingDetail
				
				boolean truncated=false;
				int i = 0;
				SearchResult searchResult = null;
				BindingTemplate bindingTemplate = null;
				TModelInstanceDetails tModelInstanceDetails;
				TModelInstanceInfo tModelInstanceInfo;
				BindingDetail tmpBindingDetail = null;
				
				// Sort mode always takes this branch because maxRows was forced to 0 above, so the
				// timestamp handling lives only here.
				if (maxRows == 0)	// no limit clause, get all
				{
					while(bindingIterator.hasNext())
					{
						searchResult = (SearchResult)bindingIterator.next();
						bindingTemplate = createResponseBindingTemplate(searchResult,false);
						
						// A binding that createResponseBindingTemplate cannot build is dropped
						// from the response.
						if (bindingTemplate == null)
							continue;
						
						// searchResult.getName() is relative to the service entry, which is why
						// serviceDN is passed along; a null iterator leaves the binding with an
						// empty TModelInstanceDetails.
						Iterator instance = getAllTModelInstanceInfosUnderBinding(searchResult.getName(), serviceDN);
						/* collect them into a container; null means the binding has no instance infos */
						tModelInstanceDetails = new TModelInstanceDetails();
						if (instance != null)
						{
							while(instance.hasNext())
							{
								SearchResult tmodelInstanceResult = (SearchResult)instance.next();
								tModelInstanceInfo = createResponseTModelInstanceInfo(tmodelInstanceResult);
								if (tModelInstanceInfo != null)
								{
									tModelInstanceDetails.add(tModelInstanceInfo);
								}
							}
						}
						
						bindingTemplate.setTModelInstanceDetails(tModelInstanceDetails);
						// Each binding must carry a timestamp for the later sort; a binding
						// without one fails the whole request with error 10050, naming the
						// qualifier that was asked for.
						if(maxRowsSpecified == 1)
						{
							Attribute modTime = searchResult.getAttributes().get("modifyTimeStamp");
							if( modTime != null)
								bindingTemplate.setMTS((getMTS_to_milliSecs((String)modTime.get()))); 
							else
							{
								if(findQualifiers.containsSortByDateAsc())
								{
									UDDIException exception 
										= new UDDIException(10050, 
											MessageFormat.format(
											Messages.getString("UDDI_MSG_Invalid_findQualifiers"),
											new Object[] {"sortByDateAsc"}
											));
									throw exception;
								}
								if(findQualifiers.containsSortByDateDesc())
								{
									UDDIException exception 
										= new UDDIException(10050, 
											MessageFormat.format(
											Messages.getString("UDDI_MSG_Invalid_findQualifiers"),
											new Object[] {"sortByDateDesc"}
											));
									throw exception;
								}
							}
						}
						
						bindingDetail.add(bindingTemplate);
					}
				}
				else	// (maxRows > 0)
				{
					// Bindings skipped because their template is null do not count toward maxRows,
					// so more results than maxRows may be read.
					while((bindingIterator.hasNext()) && (i < maxRows))
					{
						searchResult = (SearchResult)bindingIterator.next();
						bindingTemplate = createResponseBindingTemplate(searchResult,false);
						
						if (bindingTemplate == null)
							continue;
						
						Iterator instance = getAllTModelInstanceInfosUnderBinding(searchResult.getName(), serviceDN);
						/* need to add them into a container */
						tModelInstanceDetails = new TModelInstanceDetails();
						if (instance != null)
						{
							while(instance.hasNext())
							{
								SearchResult tmodelInstanceResult = (SearchResult)instance.next();
								tModelInstanceInfo = createResponseTModelInstanceInfo(tmodelInstanceResult);
								if (tModelInstanceInfo != null)
								{
									tModelInstanceDetails.add(tModelInstanceInfo);
								}
							}
						}
						
						bindingTemplate.setTModelInstanceDetails(tModelInstanceDetails);
						
						bindingDetail.add(bindingTemplate);
						i++;
					}
				}
	
				// With a positive maxRows, leftover results mean the limit cut the list short; in
				// the unlimited branch the loop has already drained the iterator.
				if (bindingIterator.hasNext())
				{
					truncated = true;
				}
				// The list is checked against the client's original limit before sort trims it to
				// that limit, so truncated reflects the untrimmed count.
				if(maxRowsSpecified == 1)
				{
					int totalList = bindingDetail.getBindingTemplateList().size();
					if (findBinding.getMaxRowsInt() != 0 && (totalList > findBinding.getMaxRowsInt()))
						truncated = true;
					sort(bindingDetail.getBindingTemplateList(), findBinding.getMaxRowsInt(), findQualifiers);
				}
				bindingDetail.setTruncated(truncated);
				return bindingDetail;
				
			}
		
			catch (CommandException cmdExp)
			{
				// LDAP errors are mapped in this order: a communication failure as the root cause
				// comes first, then code 32, then codes 1, 2 and 80, then 51, and anything else
				// falls to the generic directory error.
				if (cmdExp instanceof LdapException)
				{
					LdapException ex = (LdapException)cmdExp;
					int ldapResultCode = ex.getLdapResultCode();
								
					/*
					 * check if the root cause exception is a communication exception, if it is, then
					 * throw an UDDI exception with a fatal disposition report.
					 */
					if (ex.getRootCause() instanceof CommunicationException)
					{
						// A lost directory connection gets its own error code 101 and is logged at
						// WARNING, while most other codes are logged only at FINE.
						if (logger.isLoggable(Level.WARNING))
						{
							logger.warning(Messages.getString("UDDI_MSG_Directory_Communication_Error"));
							logger.warning(MessageFormat.format(
												Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
												new Object[] {new Integer(ldapResultCode)}
											));
							logger.warning(ex.getMessage());
						}
						throw new UDDIException(101,Messages.getString("UDDI_MSG_Directory_Communication_Error"));
					}
					
					if (ldapResultCode == 32)	// no such object
					{
						if (logger.isLoggable(Level.WARNING))
						{
							logger.warning(MessageFormat.format(
												Messages.getString("UDDI_MSG_Unable_to_find_the_UDDI_object"),
												new Object[] {"BindingTemplate"}
											));
							logger.warning(MessageFormat.format(
												Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
												new Object[] {new Integer(ldapResultCode)}
											));
							logger.warning(ex.getMessage());
						}
						throw new UDDIException(10500,Messages.getString("UDDI_MSG_Directory_Server_Error"));	
					}
					
					if (ldapResultCode == 1 || 
						ldapResultCode == 2 || 
						ldapResultCode == 80)
					{
						if (logger.isLoggable(Level.FINE))
						{
							logger.fine("LDAP processing error " + ldapResultCode + ex.getMessage());
						}
						throw new UDDIException(10500,Messages.getString("UDDI_MSG_Directory_Server_Error"));
					}
					
					/* server busy */
					if (ldapResultCode == 51)
					{
						if (logger.isLoggable(Level.FINE))
						{
							logger.fine("LDAP processing error " + ldapResultCode + ex.getMessage());
						}
						throw new UDDIException(10400, Messages.getString("UDDI_MSG_Server_busy"));
					}
								
					if (logger.isLoggable(Level.FINE))
					{
						logger.fine("LDAP processing error " + ldapResultCode + ex.getMessage());
					}
					/*otherwise */
					throw new UDDIException(10500,Messages.getString("UDDI_MSG_Directory_Server_Error"));
				}
				// A CommandException that is not an LdapException is reported as an internal
				// server error.
				throw new UDDIException(10500,Messages.getString("UDDI_MSG_Internal_Server_Error"));
				
			}
			catch (Exception e)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(MessageFormat.format(
										Messages.getString("UDDI_MSG_Exception_in_module"),
										new Object[] {"Exception", "find_Binding"}
					));
				}
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine(e.getMessage());
				}
				// A UDDIException raised inside the try and reaching this handler, such as the
				// invalid service key or invalid qualifier errors, is rethrown unchanged after
				// logging; any other exception becomes error 10500.
				if (e instanceof UDDIException) 
				{
					UDDIException ex = (UDDIException)e;
					throw ex;
				}
				throw new UDDIException(10500,Messages.getString("UDDI_MSG_Internal_Server_Error"));
			}
		}
	
		/**
		 * Returns an "Iterator" of TModelInstanceInfo SearchResults that exist under the 
		 * given binding, or null if the binding does not exist.
		 */
		private Iterator getAllTModelInstanceInfosUnderBinding(String bindingDN, String serviceDN) throws CommandException
		{
			/* bindingDN and serviceDN are relative to the UDDI directory context */
			search.reset();
			// Both names are relative, so the full base is binding, then service, then the UDDI
			// context; for example "uddiBindingKey=b1" under "uddiServiceKey=s1".
			search.setName(bindingDN + "," + serviceDN + "," + uddiDirContext);
			search.setFilter("(objectClass=uddiTModelInstanceInfo)");
			search.setSearchScope(1);
			search.setReturningAttributes(null);
			search.setCountLimit(0);
			try
			{
				search.execute();
			}
			catch(CommandException e)
			{
				if (e instanceof LdapException)
				{
					int ldapResultCode = ((LdapException)e).getLdapResultCode();
					// Code 32 means the binding entry was not found, and callers treat the null
					// result as a binding with no instance infos.
					if (ldapResultCode == 32)	// no such object
						return null;
				}
				throw e;
			}
			return search.getSearchResults();
		}
		
		private String getTModelInstanceFilter(TModelBag tModelBag)
		{
			StringBuffer tModelInstanceFilterBuf = new StringBuffer();
			String tmodelBagFilter = BackendUddi.getTModelBagFilter(tModelBag);
			// If the bag yields no filter text, the result is an empty string rather than a filter
			// that only matches the object class.
			if (tmodelBagFilter.length() != 0)
			{
				tModelInstanceFilterBuf.insert(0,"(&(objectClass=uddiTModelInstanceInfo)");
				tModelInstanceFilterBuf.append(tmodelBagFilter);
				tModelInstanceFilterBuf.append(')');
			}
			
			return tModelInstanceFilterBuf.toString();
		}
	
		static String getServiceKeyFilter (String uddiServiceKeyValue)
		{
			StringBuffer searchFilter = new StringBuffer();
			// For key "s1" the result is
			// (&(objectClass=uddiBusinessService)(!(uddiIsProjection=*))(uddiServiceKey=s1)).
			searchFilter.append("(&(objectClass=uddiBusinessService)");
			searchFilter.append("(!(uddiIsProjection=*))");
			searchFilter.append("(uddiServiceKey=" + escapeFilterValue(uddiServiceKeyValue) + "))");
			return searchFilter.toString();
		}
		
		/* escapes the LDAP filter special characters in a value */
		static String escapeFilterValue(String value)
		{
			// A null key stays null, which the caller's string concatenation then turns into the
			// text "null" inside the filter.
			if (value == null)
				return null;
			StringBuffer escaped = new StringBuffer();
			for (int ii = 0; ii < value.length(); ii++)
			{
				char c = value.charAt(ii);
				// Each special character becomes a backslash and two hex digits, for example "a*b"
				// becomes a\2ab; all other characters are copied unchanged.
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
		
		private String getBindingsFilter(Set bindingNamesSet)
		{
			StringBuffer bindingsFilter = new StringBuffer();
			for (Iterator i = bindingNamesSet.iterator(); i.hasNext();)
			{
				bindingsFilter.append('(');
				bindingsFilter.append((String)i.next());
				bindingsFilter.append(')');
			}
			// The names are already in attribute=value form; two names give
			// (&(objectClass=uddiBindingTemplate)(|(uddiBindingKey=a)(uddiBindingKey=b))), while
			// one name skips the OR wrapper.
			if (bindingNamesSet.size() > 1)
			{
				bindingsFilter.insert(0,"(|");
				bindingsFilter.append(")");
			}
			// An empty set yields an empty filter string; findBinding returns early before calling
			// this with an empty set.
			if (bindingsFilter.length() > 0)
			{
				bindingsFilter.insert(0,"(&(objectClass=uddiBindingTemplate)");
				bindingsFilter.append(')');
			}
			
			return bindingsFilter.toString();
		}
		
		private Iterator getMatchingBindings(HashSet bindingNames, String serviceDN)
							throws CommandException, UDDIException
		{
			
			search.reset();
			search.setName(serviceDN + "," + uddiDirContext);
			
			/*search all the bindings under that service, then filter the objectClass */
			search.setSearchScope(1);
			
			search.setFilter(getBindingsFilter(bindingNames));
			
			// The same attribute choice as the else branch in findBinding, so sorted results
			// always include modifyTimeStamp.
			if(findQualifiers != null && (findQualifiers.containsSortByDateAsc() || findQualifiers.containsSortByDateDesc()))
			{
				search.setReturningAttributes(new String[] {	"uddiBindingKey",
																"uddiDescription",
																"uddiServiceKey",
																"uddiAccessPoint",
																"uddiHostingRedirector",
																"modifyTimeStamp"}
				);
			}
			else
			{
				search.setReturningAttributes(null);
			}
			search.setCountLimit(0);
			
			try
			{
				search.execute();
			}
			catch(CommandException e)
			{
				if (e instanceof LdapException)
				{
					int ldapResultCode = ((LdapException)e).getLdapResultCode();
					// A missing service entry at this step is reported as an invalid service key,
					// using the serviceKey field set by findBinding.
					if (ldapResultCode == 32)	// no such object
					{		
						UDDIException exception 
							= new UDDIException(10210, 
								MessageFormat.format(
									Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
									new Object[] {serviceKey}
									));
						throw exception;
					}
				}
				
				throw e;
			}
			
			return search.getSearchResults();
		}
		
		private String extractTModelKey(String distinguishedName)
		{
			// Assumes the name starts with "uddiTModelKey="; for
			// "uddiTModelKey=uuid:x,uddiTModelInstanceInfo=i,uddiBindingKey=b1" the text between
			// the equals sign and the first comma, "uuid:x", is returned.
			int length = "uddiTModelKey".length();
			int comma = distinguishedName.indexOf(",", 0);
			return distinguishedName.substring(length + 1, comma);
		}
		
		/**
		 * Returns everything from "uddiBindingKey=" to the end of the name, for example
		 * "uddiBindingKey=b1" from the name above; this string is both the map key and a filter
		 * term in getBindingsFilter.
		 */
		private String getParentBinding(String distinguishedName) 
		{
			/* skip over uddiTModelKey, uddiTModelInstanceInfo */
			return distinguishedName.substring(distinguishedName.indexOf("uddiBindingKey="));
		}
		
		private boolean andAllTModelBags(ArrayList tModels, TModelBag tModelBag)
		{
			// The bag keys are compared in lower case against the already lowercased keys found
			// under the binding.
			List searchList = tModelBag.getTModelKeyList();
			for (Iterator listIt = searchList.iterator(); listIt.hasNext();)
			{
				String key = ((TModelKey)listIt.next()).getText();
				key = key.toLowerCase();
									
				if (key == null || key.length() == 0) 
				{
					continue;	// empty key from client
				}
				// One missing bag key is enough to reject the binding; a bag of only empty keys
				// accepts every binding.
				if (!tModels.contains(key))
					return false;
			}
			return true;
		}
		
		/**
		 * Returns false when getBusinessServiceDN finds nothing for the key; any directory failure
		 * becomes error 10500 instead of a false result.
		 */
		public boolean isValidServiceKey(String serviceKey) throws UDDIException
		{
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine(new StringBuffer().append("Searching for serviceKey: ").append(serviceKey).toString());
			}
			Object sr = null;
			/*
			 * find the corresponding dn for the serviceKey
			 */
			try
			{
				sr = getBusinessServiceDN(serviceKey);
				if (sr == null)
					return false;
			}
			catch (CommandException cmdExp)
			{
				if (cmdExp instanceof LdapException) 
				{
					LdapException ex = (LdapException)cmdExp;
					int ldapResultCode = ex.getLdapResultCode();
				
					if (logger.isLoggable(Level.FINE))
					{
						logger.fine("LDAP processing error " + ldapResultCode + ex.getMessage());
					}
					throw new UDDIException(10500,Messages.getString("UDDI_MSG_Directory_Server_Error"));
				}
				/*otherwise */
				throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
			}
			return true;
		}	
}
