package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.swing.tree.DefaultMutableTreeNode;

import org.uddi4j.UDDIException;

public class BackendCache extends BackendUddi
{
	private int operationType;
	private BackendNode backendNode;
	private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
	/* Save a reference to the last obtained BusinessNode */
 	private BackendBusinessNode businessNode = null;
	/* Save references to the last obtained ServiceNode and BindingNode */
    private BackendServiceNode serviceNode = null;
    private BackendBindingNode bindingNode = null;
 
	private HashMap entryCache;	

	public static final int BUSINESS = 0;	
	public static final int SERVICE = 1;
	public static final int BINDING= 2;
	public static final int TMODELINSTANCEINFO= 3;
	public static final int PROJECTION= 4;

	public static final String namingAttribute[] = {"uddiBusinessKey", 
		"uddiServiceKey", 
		"uddiBindingKey",
		"uddiTModelKey"};

	public static final String objectClass[] = {"uddiBusinessEntity",
		"uddiBusinessService", 
		"uddiBindingTemplate",
		"uddiTModelInstanceInfo"}; 

	private static Logger logger =
		Logger.getLogger("com.novell.uddi.backend.BackendCache");

	public BackendCache(Connection connection,int operationType)
		throws UDDIException	
	{
		super(connection);
		this.operationType = operationType;
		rootNode = new DefaultMutableTreeNode();
		entryCache = new HashMap();
		setAliasDereferencing("never");
	}

	private String createBusinessEntityDN(String businessKey)
	{
		return new StringBuffer().append(namingAttribute[BUSINESS])
			.append("=")
			.append(businessKey)
			.append(",")
			.append(uddiDirContext)
			.toString();
	}

	/**
	 * Loads the entry for key, along with its subtree, from the directory into the tree and the
	 * map, then returns the cached node for key.
	 */
	private BackendNode createHierarchy(String key, int type)
		throws CommandException, UDDIException
	{
		BackendProjectionNode projNode;
		BackendNode backendNode= null;
		String baseDN;
		String queryDN;
		String name;
		DefaultMutableTreeNode father = null;
		List addrDNs = null;
		List cntDNs  = null;

		// For a tModelInstanceInfo the key already is the DN, so no directory lookup is done; only
		// its case is lowered to match the other cached DNs.
		if (type != TMODELINSTANCEINFO)
		{
			queryDN = getDNFromDirectory(key,type);

			// getDNFromDirectory returns null when the key is not found, so an unknown key fails
			// here with error 10210 before any search runs.
			if (queryDN == null)
			{
				switch(type)
				{
					case BUSINESS:
					throw new UDDIException(
						10210,
						MessageFormat.format(
							Messages.getString("UDDI_MSG_Invalid_Business_Key___"),
						key));

					case SERVICE:
					throw new UDDIException(
						10210,
						MessageFormat.format(
							Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
						key));

					default:
					throw new UDDIException(
						10210,
						MessageFormat.format(
							Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
						key));
				}
			}
		}
		else
		{
			queryDN = key.toLowerCase();
		}

		// The base DN is cut from the lowercased query DN, starting at the naming attribute for
		// the operation level.
		if (operationType == BUSINESS)
		{
			// For example, a binding DN of the form
			// "uddibindingkey=b,uddiservicekey=s,uddibusinesskey=x,..." becomes
			// "uddibusinesskey=x,..." for a business operation.
			baseDN = queryDN.substring(queryDN.indexOf(namingAttribute[BUSINESS]
						.toLowerCase()));
			backendNode =  new BackendBusinessNode(baseDN,null);
			businessNode = (BackendBusinessNode)backendNode;
			father = this.rootNode;
			cntDNs = new ArrayList();
			addrDNs = new ArrayList();
		}
		else if (operationType == SERVICE)
		{
			baseDN = queryDN.substring(queryDN.indexOf(namingAttribute[SERVICE]
						.toLowerCase()));

			backendNode = new BackendServiceNode(baseDN,null);
			// Under a service operation the parent business is cached only as a stub holding its
			// service count, so it can be reused as the father without loading its other services.
			String businessKey = getParentKey(baseDN);
			father = (BackendNode)entryCache.get(businessKey);
			if (father == null)
			{
				String parentDN = getParentDN(baseDN);		
				father = new BackendBusinessNode(parentDN,findServicesCount(parentDN));	
				entryCache.put(businessKey,father);
				rootNode.add(father);
			}
			// The business fields are kept pointing at the stub parent so that children found in
			// the loop below attach to it.
			businessNode = (BackendBusinessNode)father;
		}
		else
		{
			baseDN= queryDN.substring(queryDN.indexOf(namingAttribute[BINDING]
						.toLowerCase()));
		
			backendNode = new BackendBindingNode(baseDN,null);
			String serviceKey = getParentKey(baseDN);
			father = (BackendNode)entryCache.get(serviceKey);
			if (father == null)
			{
				String parentDN = getParentDN(baseDN);
				father = new BackendServiceNode(parentDN, findBindingsCount(parentDN) );
				rootNode.add(father);
				entryCache.put(serviceKey,father);
			}

		}

		// search is shared with the counting helpers, so it is reset and fully reconfigured before
		// each use.
		search.reset();
		search.setName(baseDN);
		search.setFilter("(objectclass=*)");
		search.setSearchScope(SearchControls.SUBTREE_SCOPE);
		search.setReturningAttributes(new String[] 
				{"objectclass", "uddiIsProjection","aliasedObjectName","uddiBusinessKey"});
		search.execute();

		Iterator itr = search.getSearchResults();
		SearchResult src = null;
		projNode = null;
		String parentDN;

		/* Attach this new entry to its parent */

		baseDN = baseDN.toLowerCase();
		String dn=null;
		entryCache.put(getName(baseDN),backendNode);
		father.add(backendNode);

		String aliasedName = null;
		String objectClass;
		NamingEnumeration ne;	

		/* Now add all of the children to the hierarchy */

		while (itr.hasNext())
		{
			src = (SearchResult)itr.next();

			// The base entry comes back from the subtree search with an empty relative name; it
			// was already added above, so it is skipped.
			if (src.getName().equals(""))
			{
				continue;
			}

			dn = new StringBuffer().append(src.getName().toLowerCase())
				.append(",")
				.append(baseDN)
				.toString();

			name = getName(dn);		

			try
			{
				try
				{
					ne = src.getAttributes().get("objectclass").getAll();
				}
				catch (NullPointerException npe)
				{
					throw new UDDIException(
						10500, 
						Messages.getString("UDDI_MSG_Directory_Server_Error"));
				}
				while(ne.hasMore())
				{
					objectClass = (String)ne.next();

					// One entry can list several object classes, so every value is tested, and
					// "Top" carries no UDDI meaning.
					if (objectClass.equalsIgnoreCase("Top"))
					{
						continue;
					}
					else if (objectClass.equalsIgnoreCase("uddiTModelInstanceInfo"))
					{
						/* First see if the binding for this tModelInstanceInfo 
						 * is here: if it is then simply add the tModelInstanceInfo
						 * to the binding, otherwise continue and add the
						 * necessary nodes to the hierarchy */
						parentDN = getParentDN(dn);
						String bindingKey = getName(parentDN);
					 	// tModelInstanceInfos may come before their binding in the results, so any
					 	// missing service and binding ancestors are created here first, and later
					 	// duplicates are then skipped through the containsKey checks.
					 	bindingNode = (BackendBindingNode)entryCache.get(bindingKey);	
						if (bindingNode == null)
						{
							String serviceDN = getParentDN(parentDN);
							String serviceKey = getName(serviceDN);
							serviceNode  = (BackendServiceNode)entryCache.get(serviceKey); 
							if (serviceNode == null)
							{
								serviceNode = new BackendServiceNode(serviceDN,null);
								entryCache.put(serviceKey,serviceNode);
								businessNode.add(serviceNode);
							}
							bindingNode = new BackendBindingNode(parentDN,null);
							entryCache.put(bindingKey, bindingNode);
							serviceNode.add(bindingNode);
						}
						this.backendNode = new BackendNode(dn,null,TMODELINSTANCEINFO);
						bindingNode.add(this.backendNode);
						entryCache.put(dn,this.backendNode);	
					}
					else if (objectClass.equalsIgnoreCase("uddiBindingTemplate"))
					{
						if (entryCache.containsKey(name))
						{
							continue;
						}
						parentDN = getParentDN(dn);
						String serviceKey = getName(parentDN);
						serviceNode =(BackendServiceNode)entryCache.get(serviceKey);
						if (serviceNode == null)
						{
							serviceNode = new BackendServiceNode(parentDN,null);
							entryCache.put(serviceKey,serviceNode);
							businessNode.add(serviceNode);
						}
						bindingNode = new BackendBindingNode(dn,null);
						serviceNode.add(bindingNode);
						entryCache.put(name,bindingNode);
					}
					else if (objectClass.equalsIgnoreCase("uddiBusinessService"))
					{
						Attribute att = src.getAttributes()
							.get("uddiIsProjection");
						// A service that carries uddiIsProjection=true is a projection
						// placeholder; it is cached by its full DN, not by its key name, because
						// its parent business is different.
						if (att != null && ((String)att.get()).
								equalsIgnoreCase("true"))
						{
							projNode = (BackendProjectionNode)entryCache.get(dn);
							if (projNode == null)
							{
								projNode = new BackendProjectionNode(dn);
								entryCache.put(dn,projNode);
								businessNode.add(projNode);
							}
							att = src.getAttributes().get("uddiBusinessKey");
					  		if (att == null)
							{
								// A missing uddiBusinessKey is stored as an empty string instead
								// of null, so hasPlaceHolder still returns true for this
								// projection.
								projNode.setPlaceHolderBEKey("");
							}
							else
							{	
								projNode.setPlaceHolderBEKey((String)att.get());
							}	
						}
						else if (entryCache.get(name) == null)
						{
							serviceNode= new BackendServiceNode(dn,null);
							entryCache.put(name,serviceNode);
							businessNode.add(serviceNode);
						}
					}
					else if (objectClass.equalsIgnoreCase("uddiContact"))
					{
						// Contact and address DNs are gathered only under a business operation;
						// under other operations these lists are null.
						cntDNs.add(dn);	
					}
					else if (objectClass.equalsIgnoreCase("uddiAddress"))
					{
						addrDNs.add(dn);
					}
					else if (objectClass.equalsIgnoreCase("alias"))
					{
						// The alias entry's DN is made to match the projection's DN by removing
						// "alias_", so an alias and its placeholder share one node.
						dn = dn.replaceAll("alias_","");
						projNode = (BackendProjectionNode)entryCache.get(dn);
						aliasedName =null;
						try
						{
							aliasedName = (String)src.getAttributes().
								get("aliasedObjectName").get();
						}
						catch (NullPointerException npe)
						{
							// An alias with no aliasedObjectName attribute is skipped and no
							// projection node is created for it.
							continue;
						}
						if (projNode == null)
						{
							projNode = new BackendProjectionNode(dn);
							entryCache.put(dn,projNode);
							businessNode.add(projNode);
						}
						projNode.setAliasDN(aliasedName);
					}
				}
			}
			catch (NamingException e)	
			{
				throw new UDDIException(
					10500, 
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
			}	
		}

		// The contact and address lists are stored only after the whole loop, because entries for
		// one business may arrive in any order.
		if (operationType == BUSINESS)
		{
			businessNode.setAddressDNs(addrDNs);
			businessNode.setContactDNs(cntDNs);
		}					 

		// Callers that pass a differently cased key, or a tModelInstanceInfo DN whose stored form
		// differs, get null back here.
		return (BackendNode)entryCache.get(key);
	}

	protected List getServiceDNs(String businessKey)
		throws CommandException, UDDIException
	{
		BackendBusinessNode bizNode = null;

		// A key mapped to null is present in the map, so a deleted business goes to the else
		// branch, and getServiceDNList then throws the NullPointerException caught below.
		if (!entryCache.containsKey(businessKey))
		{
			bizNode= (BackendBusinessNode)createHierarchy(businessKey,BUSINESS);
		}
		else
		{
			bizNode = (BackendBusinessNode)entryCache.get(businessKey);
		}	
		
		try
		{
			// A NullPointerException here means the key was marked deleted, and it is reported as
			// an invalid key.
			return bizNode.getServiceDNList();
		}
		catch (NullPointerException e)
		{
			throw new UDDIException(
				10210,
				MessageFormat.format(
					Messages.getString("UDDI_MSG_Invalid_Business_Key___"),
				businessKey));
		}
	}

	protected List getContactDNs(String businessKey)
		throws UDDIException, CommandException
	{
		businessNode = (BackendBusinessNode)entryCache.get(businessKey);
		if (businessNode == null)
		{
			businessNode = (BackendBusinessNode)createHierarchy(businessKey,BUSINESS);
		}
		
		return businessNode.getContactDNs();
	}

	protected List getAddressDNs(String businessKey)
		throws CommandException, UDDIException
	{
		businessNode = (BackendBusinessNode)entryCache.get(businessKey);
		if (businessNode == null)
		{
			businessNode = (BackendBusinessNode)createHierarchy(businessKey,BUSINESS);
		}
		
		return businessNode.getAddressDNs();
	}

	protected void setAddressDNs(String businessKey, List addressDNs)
		throws CommandException, UDDIException
	{
		/* Reset the references to cached hierarchy nodes */
		businessNode = (BackendBusinessNode)entryCache.get(businessKey);
		if (businessNode == null)
		{
			businessNode = (BackendBusinessNode)createHierarchy(businessKey,BUSINESS);
		}
		businessNode.setAddressDNs(addressDNs);
	}	
	
	protected void setContactDNs(String businessKey, List contactDNs)
		throws UDDIException, CommandException
	{
		businessNode = (BackendBusinessNode)entryCache.get(businessKey);
		if (businessNode == null)
		{
			businessNode = (BackendBusinessNode)createHierarchy(businessKey,BUSINESS);
		}
		businessNode.setContactDNs(contactDNs);
	}

	protected List getBindingDNs(String serviceKey)
		throws UDDIException, CommandException
	{
		if (!entryCache.containsKey(serviceKey))
		{
			serviceNode = (BackendServiceNode)createHierarchy(serviceKey,SERVICE);
		}
		else
		{
			serviceNode = (BackendServiceNode)entryCache.get(serviceKey);
		}	

		try
		{
			return serviceNode.getBindingDNList();
		}
		catch (NullPointerException npe)
		{
			throw new UDDIException(
				10210,
				MessageFormat.format(
					Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
				serviceKey));
		}
	}

	protected List getTMInfosDNs(String bindingKey)
		throws UDDIException, CommandException
	{
		if (!entryCache.containsKey(bindingKey))
		{
			bindingNode = (BackendBindingNode)createHierarchy(bindingKey,BINDING);
		}
		else
		{
			bindingNode= (BackendBindingNode)entryCache.get(bindingKey);
		}	

		try
		{	
			return bindingNode.getTMInfoDNList();
		}
		catch (NullPointerException e)
		{
			throw new UDDIException(
				10210,
				MessageFormat.format(
					Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
				bindingKey));
		}
	}

	/**
	 * Converts any NullPointerException from the lookup into a null return, which callers take to
	 * mean the key was not found.
	 */
	private String getDNFromDirectory(String key, int type)
		throws CommandException, UDDIException
	{
		try
		{
			if (type == BUSINESS)
			{
				return getBusinessEntityDN(key).toLowerCase();
			}
			else if (type == SERVICE)
			{
				return getBusinessServiceDN(key).toLowerCase();
			}
			else
			{
				return getBindingTemplateDN(key).toLowerCase();
			}	
		}
		catch (NullPointerException npe)
		{
			return null;
		}
	}

	/**
	 * Adds a binding node under its service, getting the service from the cache or loading it as
	 * the operationType requires.
	 */
	protected void addBindingDN(String bindingDN, List existingAttributes)
		throws UDDIException, CommandException
	{
		String parentDN = getParentDN(bindingDN);
		String serviceKey = getName(parentDN);	
		String bindingKey = getName(bindingDN);

		bindingNode = new BackendBindingNode(bindingDN, existingAttributes);

		serviceNode= (BackendServiceNode)entryCache.get(serviceKey);
		// A key that was deleted earlier in this cache's life and is now being added back is
		// flagged as moved, so isKeyMoved can report it.
		boolean flag = false;
		if (isKeyDeleted(bindingKey))
		{
			flag = true;
		}
	
		if (operationType != BINDING)
		{
			if (!entryCache.containsKey(serviceKey))
			{
				serviceNode = (BackendServiceNode)createHierarchy(serviceKey,SERVICE);
			}

		}
		else
		{
			// Under a binding operation a stub service is created from a fresh directory count,
			// and its count is then raised by one for the new binding.
			if (!entryCache.containsKey(serviceKey))
			{
				serviceNode = new BackendServiceNode(parentDN, findBindingsCount(parentDN) );
				entryCache.put(serviceKey,serviceNode);
				rootNode.add(serviceNode);
			}
			if (serviceNode != null)
			{	
				serviceNode.incChildObjectsCount();
			}
		}

		// If the service key is present in the map with a null value, serviceNode is still null at
		// this point, and the add fails with an invalid service key.
		try
		{
			serviceNode.add(bindingNode);
		}
		catch (NullPointerException e)
		{
			throw new UDDIException(
				10210,
				MessageFormat.format(
					Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
				serviceKey));
		}

		bindingNode.setIsMoved(flag);		
		entryCache.put(bindingKey,bindingNode);
	}		

	/**
	 * Works like addBindingDN, one level higher: a service node is added to its business.
	 */
	protected void addServiceDN(String serviceDN, List existingAttributes)
		throws UDDIException, CommandException
	{
		String parentDN = getParentDN(serviceDN);
		String businessKey = getName(parentDN);	
		String serviceKey = getName(serviceDN);

		serviceNode = new BackendServiceNode(serviceDN, existingAttributes);

		businessNode= (BackendBusinessNode)entryCache.get(businessKey);
		boolean flag = false;
		if (isKeyDeleted(serviceKey))
		{
			flag = true;
		}
	
		if (operationType == BUSINESS)
		{
			if (!entryCache.containsKey(businessKey))
			{
				businessNode = (BackendBusinessNode)createHierarchy(businessKey,BUSINESS);
			}
		}
		else
		{
			// Under a non-business operation a missing business is created as a stub with its
			// directory service count, and that count is raised by one for the new service.
			if (businessNode == null)
			{
				businessNode = new BackendBusinessNode(parentDN,findServicesCount(parentDN));
				entryCache.put(businessKey,businessNode);
				rootNode.add(businessNode);
			}
			// A business present in the map with a null value is treated as missing and replaced
			// by a stub here.
			businessNode.incChildObjectsCount();
		}

		try
		{
			businessNode.add(serviceNode);
		}
		catch (NullPointerException e)
		{
			throw new UDDIException(
				10210,
				MessageFormat.format(
					Messages.getString("UDDI_MSG_Invalid_Business_Key___"),
				businessKey));
		}	
		
		serviceNode.setIsMoved(flag);
		entryCache.put(serviceKey,serviceNode);
	}

	/**
	 * Removes a cached node and its whole subtree, leaving each removed key mapped to null so that
	 * isKeyDeleted and the isValid methods report it as gone.
	 */
	protected void removeEntry(String key, int type)
		throws UDDIException, CommandException
	{
		// tModelInstanceInfo entries are keyed by their full lowercase DN, not by a key name, so
		// the lookup key must be lowercased to match.
		if (type == TMODELINSTANCEINFO)
		{
			key = key.toLowerCase();
		}

		if (!entryCache.containsKey(key))
		{
			/* If we are torn down business entities and services individually we 
			 * might get a request to remove a node that is not in the cache, and 
			 * in that case we do not want to load all of the businesses into the
			 * cache since that is not scalable. */

			if (type == SERVICE && operationType == SERVICE)
			{
				String dn = getDNFromDirectory(key,type);
				if (!entryCache.containsKey(getParentKey(dn)))
				{
					String businessDN = getParentDN(dn);
					String businessKey = getName(businessDN);
					businessNode = 
					  new BackendBusinessNode(businessDN,findServicesCount(businessDN)-1);
					rootNode.add(businessNode);
					entryCache.put(businessKey, businessNode);
				}
	
				/* Now that the parent business is in the cache, remove all of the
				 * binding templates in the service belonging to that business. */

				removeSubtreeEntries(dn);
				return;
			}

			// The same approach is used for a binding under a binding operation: only the parent
			// service is cached, with its binding count reduced by one.
			if (type == BINDING && operationType == BINDING)
			{
				String dn = getDNFromDirectory(key,type);
				if (!entryCache.containsKey(getParentKey(dn)))
				{
					String serviceDN = getParentDN(dn);
				    String serviceKey = getName(serviceDN);	
					serviceNode = 
				    	new BackendServiceNode(serviceDN,findBindingsCount(serviceDN)-1 );
					rootNode.add(serviceNode);
				    entryCache.put(serviceKey,serviceNode);
				}

				/* Now that the ancestor service is in the cache, we only need
				* to remove the tModelInstanceInfo elements from the subtree. */

				removeSubtreeEntries(dn);
				return;
			}

			backendNode = createHierarchy(key,type);
		}
		else
		{
			backendNode = (BackendNode)entryCache.get(key);
		}

		/* Clear out the hashtable references to this node and its
		* children. Enumerating the entire subtree and removing the
		* hash references ensures that all of the children are removed. */

		if (backendNode.getChildCount() > 0)
		{
			Enumeration nodes = backendNode.breadthFirstEnumeration();
			BackendNode bn = null;
			while(nodes.hasMoreElements())
			{
				bn = (BackendNode)nodes.nextElement();
				// tModelInstanceInfo nodes are keyed by DN while other nodes are keyed by the name
				// part of their DN, which matches how createHierarchy and addTMInfoDN store them.
				if (bn.getEntryType() == TMODELINSTANCEINFO)
				{
					entryCache.put(bn.getDN(),null);
				}
				else
				{
					entryCache.put(getName(bn.getDN()),null);
				}
			}
		}
		else
		{
			// A leaf is marked with null in the map, so afterwards isKeyDeleted returns true
			// for it.
			entryCache.put(key,null);
		}
		// The node is then detached from its parent in the tree; a node with no parent would cause
		// a NullPointerException here.
		BackendNode temp= (BackendNode)backendNode.getParent();
		temp.remove(backendNode);
	}

	/**
	 * Marks every binding template and tModelInstanceInfo under the given DN as deleted, and the
	 * DN's own name last, without building tree nodes for them.
	 */
	private void removeSubtreeEntries(String bindingDN)
		throws CommandException, UDDIException
	{
		search.reset();
		search.setName(bindingDN);
		search.setFilter("objectclass=*");
		search.setSearchScope(SearchControls.SUBTREE_SCOPE);
		search.setReturningAttributes(new String[] 
				{"objectclass"});
		search.execute();

		Iterator itr = search.getSearchResults();
		SearchResult src = null;
		String dn=null;
		String objectClass;
		String name;
		NamingEnumeration ne;

		/* Mark the binding templates and tModelInstanceInfos of the subtree
		 * as removed */

		bindingDN = bindingDN.toLowerCase();
		while (itr.hasNext())
		{
			src = (SearchResult)itr.next();

			if (src.getName().equals(""))
			{
				continue;
			}

			try
			{
				try
				{
					ne = src.getAttributes().get("objectclass").getAll();
				}
				catch (NullPointerException npe)
				{
					throw new UDDIException(
						10500, 
						Messages.getString("UDDI_MSG_Directory_Server_Error"));
				}
				while(ne.hasMore())
				{
					objectClass = (String)ne.next();

					if (objectClass.equalsIgnoreCase("Top"))
					{
						continue;
					}
					else if (objectClass.equalsIgnoreCase("uddiTModelInstanceInfo"))
					{
						dn = new StringBuffer().append(src.getName().toLowerCase())
							.append(",")
							.append(bindingDN)
							.toString();
						
						// The DN is rebuilt from the relative search name plus the lowercased base
						// so that it matches the lowercase DN keys used for tModelInstanceInfo
						// entries.
						entryCache.put(dn,null);
					}
					else if (objectClass.equalsIgnoreCase("uddiBindingTemplate"))
					{
						name = getName(src.getName());
						entryCache.put(name,null);
					}
				}
			}
			catch (NamingException e)	
			{
				throw new UDDIException(
					10500, 
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
			}
		}
		entryCache.put(getName(bindingDN),null);
	}	

	protected void addBusinessDN(String businessDN)
		throws UDDIException
	{
		businessNode = new BackendBusinessNode(businessDN,null);
		entryCache.put(getName(businessDN),businessNode);
		rootNode.add(businessNode);
	}

	/**
	 * Returns the cached child count for a fully loaded service, but the directory-derived count
	 * for a stub service under a binding operation.
	 */
	protected int getBindingsCount(String serviceKey)
		throws CommandException, UDDIException
	{
		backendNode = (BackendNode)entryCache.get(serviceKey);

		if (operationType != BINDING)
		{
			if (!entryCache.containsKey(serviceKey))
			{
				backendNode = createHierarchy(serviceKey,SERVICE);
			}
			try
			{
				return backendNode.getChildCount();
			}
			catch (NullPointerException npe)
			{
				throw new UDDIException(
					10210,
					MessageFormat.format(Messages.
						getString("UDDI_MSG_Invalid_Service_Key___"),
					serviceKey));
			}
		}
		else
		{
			if (!entryCache.containsKey(serviceKey))
			{
				String serviceDN = getDNFromDirectory(serviceKey,SERVICE);
				if (serviceDN == null)
				{
					throw new UDDIException(
						10210,
						MessageFormat.format(Messages.
							getString("UDDI_MSG_Invalid_Service_Key___"),
						serviceKey));
				}
				backendNode = new BackendServiceNode(serviceDN, 
						findBindingsCount(serviceDN) );
				entryCache.put(serviceKey,backendNode);
				rootNode.add(backendNode);
			}	
			/* Return the count asociated with the node from the directory */
			return ((BackendServiceNode)backendNode).getChildObjectsCount();
		}
	}

	/**
	 * Under non-business operations the count comes from the stub's directory count, so the
	 * business's services are never loaded just to count them.
	 */
	protected int getServicesCount(String businessKey)
		throws CommandException, UDDIException
	{
		backendNode = (BackendNode)entryCache.get(businessKey);

		if (operationType == BUSINESS)
		{	
			if (backendNode == null)
			{
				backendNode = createHierarchy(businessKey, BUSINESS);
			}
			return backendNode.getChildCount();
		}
		else
		{
			String businessDN = createBusinessEntityDN(businessKey); 

			if (backendNode == null)
			{
				backendNode = new BackendBusinessNode(businessDN,findServicesCount(businessDN) );
				entryCache.put(businessKey,backendNode);
				rootNode.add(backendNode);
			}
			return ((BackendBusinessNode)backendNode).getChildObjectsCount();		
		}
	}

	/**
	 * Counts only the direct uddiBindingTemplate children of the service DN; no attributes are
	 * needed, so none are requested.
	 */
	private int findBindingsCount(String serviceDN)
		throws CommandException
	{
		search.reset();
		search.setName(serviceDN);
		search.setFilter("objectclass=uddiBindingTemplate");
		search.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		search.setReturningAttributes(new String[]{});
		search.execute();
		return search.getCount();
	}

	/**
	 * Projection placeholders are excluded from the count, because any entry with uddiIsProjection
	 * set is left out of it.
	 */
	private int findServicesCount(String businessDN)
		throws CommandException, UDDIException
	{
	  	search.reset();
	    search.setName(businessDN);
	    search.setFilter("(&(objectclass=uddiBusinessService)(!(uddiIsProjection=*)))");
	    search.setSearchScope(SearchControls.ONELEVEL_SCOPE);
	    search.setReturningAttributes(new String[] {});
	    search.execute();
	    return search.getCount();
	}

	/**
	 * Lists the DNs of the node and its descendants in depth-first (post-order) order, children
	 * before parents.
	 */
	protected List getSubtreeDNs(String key, int type)
		throws CommandException, UDDIException
	{
		List dnList = new ArrayList();

		if (!entryCache.containsKey(key))
		{
			backendNode = createHierarchy(key,type);
		}
		else
		{
			backendNode = (BackendNode)entryCache.get(key);
		}

		Enumeration nodes = null;

		try
		{
			// A null here means the key was marked deleted, and it is reported as invalid for the
			// requested type.
			nodes  = backendNode.depthFirstEnumeration();
		}
		catch (NullPointerException npe)
		{
			if (type == BackendCache.BUSINESS)
			{
				throw new UDDIException(
					10210,
					MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"),
				key));
			}
			else if (type == BackendCache.SERVICE)
			{
				throw new UDDIException(
					10210,
					MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
				key));
			}
			else
			{
				throw new UDDIException(
					10210,
					MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
				key));
			}
		}	

		BackendNode node = null;
		while (nodes.hasMoreElements())
		{
			node = (BackendNode)nodes.nextElement();
			dnList.add(node.getDN());
		}

		return dnList;
	}

	protected List getExistingAttrNames(String key, int type)
		throws CommandException, UDDIException
	{
		if (type == TMODELINSTANCEINFO)
		{
			key= key.toLowerCase();
		}
			
		if (!entryCache.containsKey(key))
		{
			backendNode = createHierarchy(key,type);
		}
		else
		{
			backendNode = (BackendNode)entryCache.get(key);
		}	

		try
		{
			List attrNames = backendNode.getAttributeNames();
			/* If the list of attribute names are not cached then fetch them
			 * from the directory */
			if (attrNames == null)
			{
				attrNames = getAttributeNames(backendNode.getDN());	
				backendNode.setAttributeNames(attrNames);
			}
			return attrNames;
		}
		catch (NullPointerException npe)
		{
			if (type == BUSINESS)
			{
				throw new UDDIException(
					10210,
					MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"),
				key));
			}
			else if (type == SERVICE)
			{
				throw new UDDIException(
					10210,
					MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
				key));
			}
			else
			{
				throw new UDDIException(
					10210,
					MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
				key));
			}
		}

	}

	protected void setExistingAttrNames(String key, int type, List attrNames)
		throws CommandException, UDDIException
	{
		if (type == TMODELINSTANCEINFO)
		{
			key = key.toLowerCase();
		}

		if (!entryCache.containsKey(key))
		{
			backendNode = createHierarchy(key,type);
		}
		else
		{
			backendNode = (BackendNode)entryCache.get(key);
		}	

		try
		{
			backendNode.setAttributeNames(attrNames);
		}
		catch (NullPointerException npe)
		{
			if (type == BUSINESS)
			{
				throw new UDDIException(
					10210,
					MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"),
				key));
			}
			else if (type == SERVICE)
			{
				throw new UDDIException(
					10210,
					MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
				key));
			}
			else
			{
				throw new UDDIException(
					10210,
					MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
				key));
			}
		}
	}	

	/**
	 * Falls back to the directory only for keys never cached; a key marked deleted returns null
	 * without a directory lookup.
	 */
	public String getDN(String key, int type)	
		throws CommandException, UDDIException
	{
		if (!entryCache.containsKey(key))
		{
			return getDNFromDirectory(key, type);
		}
		backendNode = (BackendNode)entryCache.get(key);

		try
		{
			return backendNode.getDN();
		}
		catch (NullPointerException npe)
		{
			return null;
		}
	}
	
	/**
	 * A business key is valid if it is cached as a business node, or if it is found in the
	 * directory the first time it is asked about.
	 */
	protected boolean isValidBusinessKey(String key)
		throws CommandException, UDDIException
	{
		BackendBusinessNode bn = null;

		/* If this key is not in the business cache then determine if it
		* is because it never existed or has been deleted... */
		if (!entryCache.containsKey(key))
		{
			/* If we are running a service projection only the business
			 * node itself is looked up in the directory */

			if (operationType == SERVICE)
			{
				String businessDN = getDN(key,BUSINESS);
				if (businessDN == null)
				{
					return false;
				}
				bn = new BackendBusinessNode(businessDN, findServicesCount(businessDN));
				entryCache.put(key,bn);
				rootNode.add(bn);
				return true;
			}

			/* ...but if not then we do not care if it has been deleted
			 * because a client is asking about a business key that has
			 * never been requested before. */
			businessNode = (BackendBusinessNode)createHierarchy(key, BUSINESS);
		}
		else
		{
			backendNode = (BackendNode)entryCache.get(key);
			// A null value marks a deleted key, and a node of another type means the key belongs
			// to a different level.
			if (backendNode == null || (backendNode.getEntryType() != BUSINESS))
			{
				return false;
			}
		}
	
		return true;
	}
	
	protected boolean isValidServiceKey(String key)
		throws CommandException, UDDIException
	{
		BackendServiceNode sn = null;

		if (!entryCache.containsKey(key))
		{
			if (operationType == BINDING)
			{
				String serviceDN = getDNFromDirectory(key,SERVICE);
				if (serviceDN == null)
				{
					return false;
				}
				// This stub service is added to the tree but not put in the map, so the next call
				// for the same key looks it up in the directory again.
				sn = new BackendServiceNode(serviceDN, findBindingsCount(serviceDN));
				rootNode.add(sn);
			}
			else
			{
				/* We don't care if it was never in the cache vs. has been moved
			 	* because the user is asking about a key they have never asked about
				* before */
				serviceNode = (BackendServiceNode)createHierarchy(key, SERVICE);
			}
		}
		else
		{
			/* If the key maps to no node in the cache then it has been
			 * moved */
			backendNode = (BackendNode)entryCache.get(key);
			if (backendNode == null || (backendNode.getEntryType() != SERVICE))
			{
				return false;
			}		
		}

		return true;
	}		

	protected boolean isValidBindingKey(String key)
		throws CommandException, UDDIException
	{	
		if (!entryCache.containsKey(key))  
		{
			bindingNode = 
				(BackendBindingNode)createHierarchy(key, BINDING);
		}
			
		else
		{
			// A cast of a non-binding node throws ClassCastException here, and that is taken to
			// mean the key is not a binding key.
			try
			{
			 	bindingNode = (BackendBindingNode)entryCache.get(key);
			}
			catch (ClassCastException cce)
			{
				/* If we threw a ClassCastException then the object in 
				 * the cache is not a BindingNode and is instead some other
				 * type of node and therefore that type of node does not
				 * accept a BINDING query */

				return false;
			}

			if (bindingNode == null)
			{
				return false;
			}
		}

		return true;
	}	

	/**
	 * A key mapped to null marks an entry removed or moved while this cache lives; containsKey is
	 * checked first so that a key never cached is not taken as deleted.
	 */
	protected boolean isKeyDeleted(String key)
		throws CommandException
	{
	/* Keys that were moved during this node's lifetime are in
	 * the entryCache with a null value */
		if (entryCache.containsKey(key))
		{
			if (entryCache.get(key) == null)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Only nodes added back after a deletion in this cache's life carry the moved flag.
	 */
	public boolean isKeyMoved(String key)
		throws CommandException
	{
		backendNode = (BackendNode)entryCache.get(key);
		if (backendNode != null)
		{
			return backendNode.getIsMoved();
		}
		return false;	
	}
	/**
	 * The binding key is taken from the parent RDN of the tModelInstanceInfo DN, and its hierarchy
	 * is loaded if it is not yet cached.
	 */
	protected void addTMInfoDN(String tmInfoDN, List attrNames)
		throws CommandException, UDDIException
	{
		String bindingKey= getParentKey(tmInfoDN);

		if (!entryCache.containsKey(bindingKey))
		{
			/* Load the cache with the necessary hierarchy to retrieve this
			 * immediate ancestor binding */
			bindingNode = (BackendBindingNode)createHierarchy(bindingKey,BINDING);
		}
		else
		{	
			try
			{
				bindingNode = (BackendBindingNode)entryCache.get(bindingKey);
			}	
			catch (NullPointerException e)
			{
				throw new UDDIException(
					10210,
					MessageFormat.format(
					Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
					bindingKey));
			}
			catch (ClassCastException cce)	
			{
				throw new UDDIException(
					10210,
					MessageFormat.format(
					Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
				bindingKey));
			}
		}

		/* tModelInstanceInfo DNs are always cached as lowercase
		 * strings so make sure we have one here */
		backendNode = new BackendNode(tmInfoDN.toLowerCase(),attrNames,TMODELINSTANCEINFO);
		bindingNode.add(backendNode);
		entryCache.put(tmInfoDN.toLowerCase(),backendNode);
	}

	/**
	 * Marks a projection, identified by its lowercased DN, as deleted; under a non-service
	 * operation it is also detached from its business.
	 */
	protected void removeProjection(String projectionKey)
		throws UDDIException, CommandException
	{
		projectionKey = projectionKey.toLowerCase();
		BackendProjectionNode projectionNode = 
			(BackendProjectionNode)entryCache.get(projectionKey);
		String businessKey = getParentKey(projectionKey);
		businessNode = (BackendBusinessNode)entryCache.get(businessKey);

		/* If a projection key is cached but not in the Business
		 * hierarchy then the directory and cache are not in
		 * the same state (it cannot be legitimately removed
	 	 * from the directory) */
		if (entryCache.containsKey(projectionKey) && projectionNode == null)
		{
			throw new UDDIException(
				10500,
				Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}

		if (projectionNode == null)
		{
			String businessDN = getParentDN(projectionKey);
			/* If we are running a business projection we will 
			 * have loaded the business into the cache already 
			 * because projections are attached to a business 
			 * entity */
			if (operationType == SERVICE)
			{
				/* If the service projection we are removing has not 
				* been loaded into the cache yet, we need to check the
				* directory for it */
				projectionNode = getProjectionFromDir(projectionKey);
				if (projectionNode == null)
				{
					throw new UDDIException(
						10500,
						Messages.getString("UDDI_MSG_Directory_Server_Error"));
				}
			}
			else
			{
				if (businessNode == null)
				{
					businessNode = (BackendBusinessNode)createHierarchy(businessKey,BUSINESS);
					projectionNode = (BackendProjectionNode)entryCache.get(projectionKey);
				}
				// A projection loaded with the business is detached from it, and the projection
				// is then marked with null below.
				if (projectionNode != null)
				{
					businessNode.remove(projectionNode);
				}
			}
		}
		
		/* Marking the key with null indicates that it was moved during 
	 	 * the lifetime of this BackendCache object */	
		entryCache.put(projectionKey,null);
	}

	/**
	 * The argument may be a full DN or a bare key, because getName reduces it to the key before
	 * the lookup.
	 */
	protected List getProjectionDNs(String businessKey)
		throws UDDIException, CommandException
	{
		businessKey = getName(businessKey);
		if (!entryCache.containsKey(businessKey))	
		{		
			businessNode = (BackendBusinessNode)createHierarchy(businessKey,BUSINESS);
		}
		else
		{
			businessNode = (BackendBusinessNode)entryCache.get(businessKey);
		}

		return businessNode.getServiceProjectionList();
	}

	/**
	 * Sets the placeholder business key on a projection node, and creates the node under its
	 * business if neither the cache nor the business load produced it.
	 */
	protected void addPlaceHolder(String projectionKey, String businessKey)
		throws CommandException, UDDIException
	{
		projectionKey = projectionKey.toLowerCase();
		BackendProjectionNode projectionNode = 
			(BackendProjectionNode)entryCache.get(projectionKey);
		String placeHolderKey = getParentKey(projectionKey);
		businessNode = (BackendBusinessNode)entryCache.get(placeHolderKey);

		/* If the projection is not in the cache it may not exist in the
	 	 * directory at all yet */
		if (projectionNode == null)
		{
			String businessDN = getParentDN(projectionKey);
			String businessKey2 = getName(businessDN);
			if (businessNode == null)
			{
				businessNode = (BackendBusinessNode)createHierarchy(businessKey2,BUSINESS);
				projectionNode = (BackendProjectionNode)entryCache.get(projectionKey);
			}
			if (projectionNode == null)
			{	
				projectionNode = new BackendProjectionNode(projectionKey);
				entryCache.put(projectionKey,projectionNode);
				businessNode.add(projectionNode);
			}
		}

		projectionNode.setPlaceHolderBEKey(businessKey);
	}

	/**
	 * Works like addPlaceHolder, but records the aliased object's DN on the projection node.
	 */
	protected void addProjAias(String projectionKey, String aliasObjectName)
		throws CommandException, UDDIException
	{
		projectionKey = projectionKey.toLowerCase();
		BackendProjectionNode projectionNode = 
			(BackendProjectionNode)entryCache.get(projectionKey);
		String placeHolderKey = getParentKey(projectionKey);
		businessNode = (BackendBusinessNode)entryCache.get(placeHolderKey);

		/* If the projection is not in the cache it may not exist in the
	 	 * directory at all yet */
		if (projectionNode == null)
		{
			String businessDN = getParentDN(projectionKey);
			String businessKey = getName(businessDN);
			if (businessNode == null)
			{
				businessNode = (BackendBusinessNode)createHierarchy(businessKey,BUSINESS);
				projectionNode = (BackendProjectionNode)entryCache.get(projectionKey);
			}
			if (projectionNode == null)
			{	
				projectionNode = new BackendProjectionNode(projectionKey);
				entryCache.put(projectionKey,projectionNode);
				businessNode.add(projectionNode);
			}
		}

		projectionNode.setAliasDN(aliasObjectName);
	}

	/* =========================================================================
	 * In order to ensure performance scalability, this method determines if a 
	 * particular projection has a corresponding object alias. It is possible 
	 * that the CacheObject does not have a projection hierarchy for the business
	 * where the projection exists (our service filter is probably applied)
	 * so we must load the hierarchy and then determine if a projection object 
	 * or alias is present in it.
	 * ======================================================================== */

	protected boolean hasAliasObject(String projectionKey)
		throws UDDIException, CommandException
	{
		projectionKey = projectionKey.toLowerCase();
		BackendProjectionNode projectionNode = (BackendProjectionNode)entryCache.get(projectionKey);
		String businessKey= null;

		if (projectionNode == null)
		{
			/* The projection we are asking about has not been cached yet */

			if (operationType == SERVICE)
			{
				/* If this Cache is serving a service projection then we have not
				 * loaded the whole business, so we are looking for the object 
				 * only or the alias (if the placeHolder object was moved.) */

				projectionNode = getProjectionFromDir(projectionKey);
			}	
			else
			{
				// The business is loaded only when it is not already cached; if it is cached but
				// lacks this projection, the answer is false with no directory check.
				businessKey = getParentKey(projectionKey);
				if (!entryCache.containsKey(businessKey))
				{	
					createHierarchy(businessKey,BUSINESS);
					projectionNode = (BackendProjectionNode)entryCache.get(projectionKey);
				}
			}
		}

		if (projectionNode == null)
		{
			return false;
		}

		// A projection counts as aliased only after an aliasedObjectName has been recorded on it.
		return ((projectionNode.getAliasDN() != null) ? true : false);
	}

	protected boolean hasPlaceHolder(String projectionKey)
		throws UDDIException, CommandException
	{
		projectionKey = projectionKey.toLowerCase();
		BackendProjectionNode projectionNode = (BackendProjectionNode)entryCache.get(projectionKey);
		String businessKey= null;

		if (projectionNode == null)
		{

			/* The projection we are asking about has not been cached yet */

			if (operationType == SERVICE)
			{
				/* If this Cache is serving a service projection then we have not
				 * loaded the whole business, so we are looking for the object 
				 * only or the alias (if the placeHolder object was moved.) */

				projectionNode = getProjectionFromDir(projectionKey);
			}	
			else
			{
				businessKey = getParentKey(projectionKey);
				if (!entryCache.containsKey(businessKey))
				{	
					createHierarchy(businessKey, BUSINESS);
					projectionNode = (BackendProjectionNode)entryCache.get(projectionKey);
				}
			}
		}

		if (projectionNode == null)
		{
			return false;
		}

		return ((projectionNode.getPlaceHolderBEKey() != null) ? true : false); 
	}

	/* =======================================================================
	 * This method looks up the projection placeholder and its alias in the
	 * directory and, if either is found, caches the projection node under
	 * its business entity node.
	 * ===================================================================== */

	private BackendProjectionNode getProjectionFromDir(String projectionKey)
		throws UDDIException, CommandException
	{
		projectionKey = projectionKey.toLowerCase();
		BackendProjectionNode projectionNode = null;
		String serviceKey = getName(projectionKey);
		String businessKey= getParentKey(projectionKey);

		// This setName is overridden by the reset and setName that follow, which set the same base
		// again.
		search.setName(new StringBuffer().append("uddiBusinessKey=")
				.append(businessKey)
				.append(",")
				.append(uddiDirContext).toString());

		search.reset();
		search.setName(new StringBuffer().append("uddiBusinessKey=")
				.append(businessKey)
				.append(",")
				.append(uddiDirContext).toString());
		// The alias part of the filter matches any alias under the business, so every alias found
		// here is recorded on this one projection node, and the last one read is kept.
		search.setFilter(new StringBuffer().append("(|")
				.append("(&(objectclass=alias)(aliasedObjectName=*))")
				.append("(&(objectClass=uddiBusinessService)")
				.append("(uddiServiceKey=")
				.append(serviceKey)
				.append(")")
				.append("(uddiIsProjection=*)))")
				.toString());
		search.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		search.setReturningAttributes(new String []
			{"objectClass", "aliasedObjectName","uddiBusinessKey"});
		// A count limit of 0 removes the limit, so every matching entry is returned.
		search.setCountLimit(0);
		search.execute();
		Iterator iter = search.getSearchResults();
		SearchResult sr = null;
		Attribute att = null;
	
		String aliasDN = null;
		while (iter.hasNext())
		{
			sr = (SearchResult)iter.next();
			att = sr.getAttributes().get("objectClass");		
			try
			{
				if (isBusinessService(att))
				{
					if (projectionNode == null)
					{
						projectionNode = new BackendProjectionNode(projectionKey);
					}
					att = sr.getAttributes().get("uddiBusinessKey");
					if (att == null)
					{
						/* uddiBusinessKey is mandatory for the object class,
						 * so it is not expected to be missing */
					
						projectionNode.setPlaceHolderBEKey("");
					}
					else
					{	
						projectionNode.setPlaceHolderBEKey((String)att.get());
					}
				}
				else if (isAlias(att))
				{
					aliasDN = null;
					try
					{
						aliasDN = (String)sr.getAttributes().get("aliasedObjectName").get();
					}
					catch (NullPointerException npe)
					{
						throw new UDDIException(
							10500,
							Messages.getString("UDDI_MSG_Directory_Server_Error"));
					}

					if (projectionNode == null)
					{	
						projectionNode = new BackendProjectionNode(projectionKey);
					}
					projectionNode.setAliasDN(aliasDN);
				}

			}
			catch(NamingException ne)
			{
				throw new UDDIException(
					10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
			}
		}

		// The projection is cached only when the placeholder or an alias was found, and its
		// business is created as a stub with a count if it is missing.
		if (projectionNode != null)
		{
			businessNode = (BackendBusinessNode)entryCache.get(businessKey);
			if (businessNode == null)
			{
				String businessDN = getParentDN(projectionKey);
				businessNode = new BackendBusinessNode(businessDN,findServicesCount(businessDN));
				entryCache.put(businessKey,businessNode);
				rootNode.add(businessNode);
			}	

			entryCache.put(projectionKey, projectionNode);
			businessNode.add(projectionNode);
		}

		return projectionNode;
	}
}
