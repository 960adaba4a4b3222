/*
 * Stores, changes, removes and reads UDDI Business Services and Service Projections as LDAP
 * entries, and keeps a BackendCache of DNs, deleted and moved keys and attribute names in step
 * with its directory writes. Most write methods build a DN of the form
 * uddiServiceKey=<service>,uddiBusinessKey=<business>,<uddiDirContext>, run a create, modify or
 * delete command over updateConnection, and only then update the cache, so a failed command leaves
 * the cache untouched. A projection is two entries under the projecting business: a placeholder
 * service entry and an alias named alias_<service> that points at the real service entry.
 * LdapException and CommandException become UDDIException codes, with communication failures as
 * 101 and other faults as 10500; result codes 32 and 50 get key and rights errors in the methods
 * that test them. Reads use the cache for keys, counts and binding DNs, and a subtree search to
 * build a full BusinessService.
 */
package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.CreateLdapEntry;
import com.novell.ecb.ldap.DeleteLdapEntry;
import com.novell.ecb.ldap.LdapException;
import com.novell.ecb.ldap.ModifyLdapEntry;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.KeyedReference;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.service.BindingTemplates;
import org.uddi4j.datatype.service.BusinessService;

/**
 * Saves, moves, deletes and reads Business Services and Service Projections in the directory.
 */

public class BackendSaveServiceUddi extends BackendServiceUddi
{
	private static Logger logger = Logger.getLogger("com.novell.uddi.backend.BackendSaveServiceUddi");
	/**
	 * Compared with SAVE_SERVICE after a create or modify; only on a match is the parent business
	 * entry touched through touchServiceParent.
	 */
	private int operationType = 0;		//operationType can be of type business or business service
	/**
	 * Cache shared by every key check, ownership check and write in this class; it can be handed
	 * between instances through the handle constructor or setBackendHandle, so two instances may
	 * share one cache.
	 */
	private BackendCache backendCache;

	/**
	 * Constructor
	 * @param connection A link to the directory containing Business+ data
	 * @param operationType Specifies the nature of operation, i.e. whether it is on business service or business 
	 * @throws UDDIException
	 */
	public BackendSaveServiceUddi(Connection connection, int operationType) throws UDDIException 
	{
		// The superclass sets up the connection-based fields (updateConnection, config, search)
		// that later calls use, so this call comes before the cache is built on the same
		// connection.
		super(connection);

		//if the operation is on business, then operationType is equal to BUSINESS_TYPE
		this.operationType = operationType;  

		//initialize a new backend cache for business service
		backendCache = new BackendCache(connection, operationType);
	}

	/**
	 * Constructor - this constructor is used in case the backend cache object is already created
	 * @param connection A link to the directory containing Business+ data
	 * @param operationType Specifies the nature of operation, i.e. whether it is on business service or business 
	 * @param handle Backend cache object
	 * @throws UDDIException
	 */
	public BackendSaveServiceUddi(Connection connection, int operationType, Object handle) throws UDDIException 
	{
		// The handle is cast to BackendCache, so any other type fails here with
		// ClassCastException; a null handle is accepted but leaves backendCache null, and the
		// first cache call would then throw NullPointerException.
		super(connection);

		//if the operation is on business, then operationType is equal to BUSINESS_TYPE
		this.operationType = operationType;

		//use the handled backend cache
		this.backendCache = (BackendCache)handle;  
	}

	/**
	 * Rewrites uddiOperator on the entry that holds the given service, using the configured
	 * operator name, so a change to a service also writes its parent business entry. Only a
	 * communication failure reaches the caller; any other LDAP error is logged at FINE and
	 * ignored, so a failed touch never undoes or fails the service write that came before it.
	 */
	private void touchServiceParent(String serviceDN) throws CommandException, UDDIException
	{
		ModifyLdapEntry ldapEntry = new ModifyLdapEntry();
		try{
			// Writes go over updateConnection, as in every other write in this class.
			ldapEntry.setLdapConnection(updateConnection);		
			// The parent is derived from the service DN, e.g.
			// uddiServiceKey=S1,uddiBusinessKey=B1,<context> yields the B1 business entry.
			String parentDN = getParentDN(serviceDN);
			ldapEntry.setName(parentDN);
			ldapEntry.replaceAttribute("uddiOperator", config.getOperatorsName());										
			ldapEntry.execute();						
		}
		catch (LdapException e)
			{
			int errorCode = e.getLdapResultCode(); //get error code
			if (logger.isLoggable(Level.FINE))
				logger.fine("Modification of the timestamp of containers of Business Service "+getName(serviceDN)+" returned: "+errorCode+" "+e.getMessage());

			// Only the communication case is rethrown; falling out of the catch returns normally.
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));
			}
	}
	
	/**
	 * Builds the business entry DN straight under uddiDirContext, e.g. key B1 gives
	 * uddiBusinessKey=B1,<uddiDirContext>; it does no lookup, so the entry may not exist.
	 */
	protected String createBusinessEntityDN(String keyValue)
	{
		return "uddiBusinessKey="+keyValue+","+ uddiDirContext;
	}

	/**
	 * Answers true for every caller without consulting the directory or the cache.
	 */
	public boolean isAuthorizedToPublishService() throws UDDIException
	{		return true;
	}

	/**
	 * Checks if the key value of Business Entity exists in the directory
	 */
	public boolean isValidBusinessKey (String businessKey) throws UDDIException 
	{
		// Logged before validation, so a null or empty key is still logged.
		if (logger.isLoggable(Level.FINE))
			logger.fine("Searching for businessKey: "+businessKey);

		// Null or empty keys are rejected with 10210 before any cache lookup.
		if ((businessKey == null) || (businessKey.length() == 0))					
			throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),"BusinessKey"));
		
		try {      
			// Existence is decided by the cache; an LdapException from it is handled below.
			return backendCache.isValidBusinessKey(businessKey);
		}
		catch (LdapException e)
		{
			int errorCode = e.getLdapResultCode(); //get error code
			// Result code 32 means the key was not found and is reported as false, not as an
			// error; every other LDAP code becomes an exception.
			if (errorCode == 32) return false;
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"), "BusinessEntity", businessKey)); 
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			// A communication failure underneath the LDAP error gives code 101; any other
			// directory failure gives 10500.
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"), "BusinessEntity", businessKey));
				logger.warning(e.getMessage());
			}
			// CommandException carries no LDAP result code, so it always maps to the internal
			// server error.
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
		}		
		
	}

	/**
	 * Checks if the key value of Business Service exists in the directory
	 */
	public boolean isValidServiceKey (String serviceKey) throws UDDIException 
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine("Searching for serviceKey: "+serviceKey);

		// Same guard as for business keys; empty or null keys fail with 10210.
		if ((serviceKey == null) || (serviceKey.length() == 0))					
			throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),"ServiceKey"));

		
		try {      
			// Unlike isValidBusinessKey, no result code is turned into false here; a missing key
			// must be reported by the cache's return value, since any LdapException ends in an
			// exception.
			return backendCache.isValidServiceKey(serviceKey);
		}
		catch (LdapException e)
		{
			int errorCode = e.getLdapResultCode(); //get error code				
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"), "BusinessService", serviceKey)); 
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"), "BusinessService", serviceKey));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
		}		
		
	}

	/**
	 * Checks if the key value of Classification (tModel) exists in the directory
	 */
	public boolean isValidTModelKey (String tModelKey) throws UDDIException 
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine("Searching for tModelKey: "+tModelKey);

		if ((tModelKey == null) || (tModelKey.length() == 0))					
			throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),"TModelKey"));

		try {
			// A null DN from the lookup means no tModel has this key, so the method answers false.
			String tmodelDN = getTModelDN(tModelKey);
			if (tmodelDN == null) return false;
		}
		catch (LdapException e)
		{
			int errorCode = e.getLdapResultCode(); //get error code
			// Result code 32 is also treated as a missing tModel and answered with false.
			if (errorCode == 32) return false;
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"), "tModel", tModelKey)); 	
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"), "tModel", tModelKey));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
		}		
		
		// Reached only when a DN was found.
		return true;
	}

	/**
	 *  Checks if requested Business Entity is owned by logged principal
	 *  @param businessKey
	 */
	public boolean isOwnerOfEntity(String businessKey) throws UDDIException
	{
		// Validated first because the key is spliced straight into a DN.
		if ((businessKey == null) || (businessKey.length() == 0))					
			throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),"BusinessKey"));
		
		// The DN is built from the key without checking the cache, so a missing entry only shows
		// up as an LDAP error below.
		String businessDN = createBusinessEntityDN(businessKey);
		try{
				String ownerDN;
				try {
					// A NamingException while reading the owner has no result code and becomes the
					// internal server error directly, bypassing the logging below.
					ownerDN = getAuthorizedName(businessDN);
				} catch (NamingException e) {
					throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));					
				}
				// Ownership is a case-insensitive match of the stored owner name against the
				// connection's principal, e.g. owner CN=Admin and principal cn=admin compare
				// equal.
				if (ownerDN != null) 
					return ownerDN.equalsIgnoreCase(connection.getPrincipal());
					
			// An entry without an owner attribute is logged and treated as not owned, never as an
			// error.
			if (logger.isLoggable(Level.WARNING))
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Element_does_not_have_Attribute"), "BusinessEntity", businessKey, "AuthorizedName"));
			return false;
		}
		catch (LdapException e)
		{
			int errorCode = e.getLdapResultCode(); //get error code
			// Result code 32 means no entry for the built DN, so the key is reported invalid with
			// 10210.
			if (errorCode == 32) throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"), businessKey));
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_verify_ownership_with_key"), "BusinessEntity",businessKey));
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));		
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_verify_ownership_with_key"), "BusinessEntity",businessKey));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
		}
	}

	/**
	 *  Checks if requested service is owned by logged principal
	 *  @param serviceKey
	 */
	public boolean isOwnerOfService(String serviceKey) throws UDDIException
	{
		if ((serviceKey == null) || (serviceKey.length() == 0))					
			throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),"ServiceKey"));

		try{
			String portalName = null; 

			// Services marked deleted in the cache are rejected as invalid keys before any DN is
			// looked up.
			boolean isDeleted = backendCache.isKeyDeleted(serviceKey); 
			if (isDeleted) 	throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"), serviceKey));		

			String dn = null;
			// For a moved service the cached DN may be stale, so the DN is resolved through
			// getBusinessServiceDN; otherwise the cached DN is used.
			boolean isMoved = backendCache.isKeyMoved(serviceKey); 
			if (!isMoved)
			dn = backendCache.getDN(serviceKey, BackendCache.SERVICE);
			else
				dn = getBusinessServiceDN(serviceKey);
				
			// A null DN from either path means the key is unknown and is reported with 10210.
			if (dn == null) throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"), serviceKey));		
			// The owner is read from the parent business entry, not the service entry, since
			// ownership is held at business level.
			String parentDN = getParentDN(dn);
			try {
				portalName = getAuthorizedName(parentDN);
				} catch (NamingException e) {
					throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));										
				};

			// Same case-insensitive principal match as in isOwnerOfEntity.
			if (portalName != null) 
				return portalName.equalsIgnoreCase(connection.getPrincipal());
					
			if (logger.isLoggable(Level.WARNING))
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Element_of_Element_does_not_have_Attribute"), "BusinessEntity","BusinessService",serviceKey, "AuthorizedName"));
			return false;
		}
		catch (LdapException e)
		{
			// Unlike isOwnerOfEntity, result code 32 gets no special case here and ends as a
			// directory server error.
			int errorCode = e.getLdapResultCode(); //get error code
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_verify_ownership_with_key"), "BusinessService",serviceKey));
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));		
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_verify_ownership_with_key"), "BusinessService",serviceKey));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}
	
	/**
	 * Returns count of Business Services registered under Business Entity
	 */
	public int getCountOfServices(String businessKey) throws UDDIException 
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine("Searching for services under business: "+businessKey);

		try {      
			// The count comes from the cache; a business with no services yields whatever the
			// cache reports, and only an LdapException with code 32 marks the business key
			// invalid.
			return backendCache.getServicesCount(businessKey);
		}
		catch (LdapException e)
		{
			int errorCode = e.getLdapResultCode(); //get error code
			if (errorCode == 32) throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"), businessKey));
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Element_Under_Element_with_key_failed"), "BusinessServices", "BusinessEntity", businessKey)); 
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Element_Under_Element_with_key_failed"), "BusinessServices", "BusinessEntity", businessKey));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
		}		
		
	}

	/**
	 * Returns a list of Binding Keys registered under Business Service
	 */
	public List getBindingKeysForService(String serviceKey) throws UDDIException 
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine("Searching for binding under service: "+serviceKey);

		try {      
			// The cache supplies binding entry DNs; each is reduced to its key with getName,
			// keeping the cache's order.
			List bindingDNs = backendCache.getBindingDNs(serviceKey);
			// A fresh list is returned, so the caller can change it without touching the cache's
			// list.
			List bindingKeys = new LinkedList();

			Iterator iter = bindingDNs.iterator();
			while (iter.hasNext())
	        {
		     String bindingEntryDN = (String)iter.next();
		     // getName gives the value of the entry's leading name component, which is the binding
		     // key.
		     String bindingKey = getName(bindingEntryDN);
		     bindingKeys.add(bindingKey);
	        }
			
			return bindingKeys;
		}
		catch (LdapException e)
		{
			int errorCode = e.getLdapResultCode(); //get error code
			if (errorCode == 32) throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"), serviceKey));
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Element_Under_Element_with_key_failed"), "BindingTemplates", "BusinessService", serviceKey)); 
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Element_Under_Element_with_key_failed"), "BindingTemplates", "BusinessService", serviceKey));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
		}		
		
	}

	/**
	 * Gets the Business Entity's key value through the associated Business Service
	 * @return Returns Business Entity's key value
	 */
	public String getParentBusinessKeyForService(String serviceKey) throws UDDIException
	{
		try{      
			// Only the cache is consulted; unlike isOwnerOfService this does not check the deleted
			// or moved flags.
			String dn = backendCache.getDN(serviceKey, BackendCache.SERVICE);
			if (dn == null) throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"), serviceKey));
			// The business key is taken from the parent part of the cached DN, e.g.
			// uddiServiceKey=S1,uddiBusinessKey=B1,<context> gives B1.
			return getParentKey(dn);
		}
		catch (LdapException e)
		{
			int errorCode = e.getLdapResultCode(); //get error code

			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"), "BusinessService", serviceKey)); 		
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"), "BusinessService", serviceKey));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
		}
	}
	

	/**
	 * Creates a new Business Service in the directory
	 */
	public void createBusinessService(BusinessService businessService) throws UDDIException
	{

		// The entry is assembled in memory first; nothing is written until execute below.
		if (logger.isLoggable(Level.FINE))
			logger.fine("Creating Business service for user: "+connection.getPrincipal());
		
		CreateLdapEntry ldapEntry = new CreateLdapEntry();
		ldapEntry.addAttribute("objectClass", "uddiBusinessService");

		String serviceKeyVal = businessService.getServiceKey();
		String businessKeyVal = businessService.getBusinessKey();
			
		// The DN places the service under its business, e.g. service S1 and business B1 give
		// uddiServiceKey=S1,uddiBusinessKey=B1,<uddiDirContext>; the naming attribute
		// uddiServiceKey is not added explicitly, only uddiBusinessKey is.
		String serviceDN = "uddiServiceKey="+serviceKeyVal+","+"uddiBusinessKey"+"="+businessKeyVal+","+ uddiDirContext;
		ldapEntry.setName(serviceDN);

		ldapEntry.addAttribute("uddiBusinessKey", businessKeyVal);

		int elementSize = 0;

		// A service must carry at least one name; an empty list throws 10030 before any directory
		// call.
		List nameList = businessService.getNameList();
		elementSize = nameList.size();
		if (elementSize > 0)			
		{
			String[] nameArray = new String[elementSize];
			for (int i = 0; i < elementSize; i++)
			{
				Name name = (Name) nameList.get(i);	
				// Each UDDI value is stored as its string form, one attribute value per name, in
				// list order.
				nameArray[i] = name.getStringInstance();					
			}
			ldapEntry.addAttribute("uddiName", nameArray);
		}
		else
			throw new UDDIException(10030, Messages.getString("UDDI_MSG_Name_is_mandatory_attribute"));

		List descList = businessService.getDescriptionList();
		// Descriptions are optional; a null or empty list adds no uddiDescription attribute at
		// all.
		if (descList != null) 
		{
			elementSize = descList.size();
			if (elementSize > 0)			
			{
				String[] descArray = new String[elementSize];
				for (int i = 0; i < elementSize; i++)
				{
					Description desc = (Description) descList.get(i);
					descArray[i] = desc.getStringInstance();	
				}
				ldapEntry.addAttribute("uddiDescription", descArray);
			}
		}

		CategoryBag catBag = businessService.getCategoryBag();
		// The category bag is optional at two levels, the bag itself and its keyed reference list;
		// either being null or empty skips uddiCategoryBag.
		if (catBag != null) 
		{
			List krList = catBag.getKeyedReferencesList();
			if (krList != null) 
			{
				elementSize = krList.size();
				if (elementSize > 0)			
				{
					String[] krArray = new String[krList.size()];
					for (int j = 0; j < elementSize; j++)
					{
						KeyedReference kr = (KeyedReference) krList.get(j);
						krArray[j] = kr.getStringInstance();							
					}
					ldapEntry.addAttribute("uddiCategoryBag", krArray);
				}
			}
		}

				
		try{
			ldapEntry.setLdapConnection(updateConnection);
			// Only after the entry exists does the cache learn about it; a failed create leaves
			// the cache as it was.
			ldapEntry.execute();
			
			//update cache accordingly
			boolean isDeleted = backendCache.isKeyDeleted(serviceKeyVal);
			// If the key was marked deleted earlier, the cache is handed the attribute names
			// actually written so later modifies can choose between add, replace and remove;
			// otherwise null is passed.
			if (isDeleted)
				{
				  List existingAttrNames = new ArrayList();

				  Attributes attrs = ldapEntry.getAttributes();
				  NamingEnumeration enumNames = attrs.getIDs();
				  while (enumNames.hasMoreElements())
					existingAttrNames.add(enumNames.nextElement());

				  backendCache.addServiceDN(serviceDN, existingAttrNames);
				}
			else
				backendCache.addServiceDN(serviceDN, null);			
			
			//touch parent
			if (operationType==SAVE_SERVICE)
				touchServiceParent(serviceDN);
		}
		catch (LdapException e)
		{
			// A rights or missing-parent error is mapped here, after execute; a UDDIException from
			// touchServiceParent passes through untouched because it is not an LdapException.
			int errorCode = e.getLdapResultCode(); //get error code
				
			// Result code 32 during create points at the missing parent business, so the business
			// key is reported invalid.
			if (errorCode == 32) throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"), businessKeyVal));			
			// Result code 50 is reported as lacking rights over the business entity that would
			// hold the service.
			if (errorCode == 50)	throw new UDDIException(10140,MessageFormat.format(Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Entity___"), businessKeyVal));
				
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_create_element"),"BusinessService"));
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING))	{
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_create_element"),"BusinessService"));
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
		}
	}

	/**
	 * Creates a new Business Service + Aliases in the directory
	 */
	public void createServiceProjection(BusinessService businessService, String businessKeyValue) throws UDDIException
	{
		// businessKeyVal is the owner of the real service; businessKeyValue is the business that
		// receives the projection.
		String serviceKeyVal = businessService.getServiceKey();
		String businessKeyVal = businessService.getBusinessKey();

		// The placeholder goes first; if it fails, nothing has been written and the exception ends
		// the call.
		createPlaceHolderService(serviceKeyVal, businessKeyVal, businessKeyValue);
	
		try {
			// The alias is created only after the placeholder exists, because a failed alias must
			// roll back the placeholder.
			createAliasForProjection(serviceKeyVal, businessKeyVal,businessKeyValue);
			}
			catch (UDDIException e) 
			{ 
				// Rolls back the placeholder before rethrowing the original error;
				// deleteBusinessService finds the entries to remove by service key through the
				// cache, and the business key is only logged.
				deleteBusinessService(serviceKeyVal, businessKeyValue);
				throw e;								
			};

	}

	public void createPlaceHolderService(String serviceKeyVal, String businessKeyVal, String businessKeyValue) throws UDDIException
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine("Creating placeholder service for user: "+connection.getPrincipal());
		
		CreateLdapEntry ldapEntry = new CreateLdapEntry();
		ldapEntry.addAttribute("objectClass", "uddiBusinessService");

		ldapEntry.addAttribute("uddiServiceKey", serviceKeyVal);
		ldapEntry.addAttribute("uddiBusinessKey", businessKeyVal);
		// The placeholder carries a fixed name value, as uddiName is filled even though the real
		// names live on the projected service.
		ldapEntry.addAttribute("uddiName", "EN#placeHolder");

		String serviceDN = "uddiServiceKey="+serviceKeyVal+","+"uddiBusinessKey"+"="+businessKeyValue+","+ uddiDirContext;

		
		ldapEntry.setName(serviceDN);
		ldapEntry.addAttribute("uddiIsProjection","true");

		try{
			ldapEntry.setLdapConnection(updateConnection);
			ldapEntry.execute();
			// The cache entry is added only after a successful create.
			backendCache.addPlaceHolder(serviceDN, businessKeyVal);
		}
		catch (LdapException e)
		{
			int errorCode = e.getLdapResultCode(); //get error code
				
			// Code 32 means the projecting business entry is missing, so its key, not the owner's,
			// is reported.
			if (errorCode == 32) throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"), businessKeyValue));			
			if (errorCode == 50)	throw new UDDIException(10140,MessageFormat.format(Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Entity___"), businessKeyValue));
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_create_element"),"ServiceProjection"));
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_create_element"),"ServiceProjection"));
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
		}

	}

	/**
	 * Creates an alias entry under the projecting business that points at the real service entry.
	 * For S1 owned by B1 and projected into B2, the alias DN is
	 * uddiServiceKey=alias_S1,uddiBusinessKey=B2,<context> and aliasedObjectName is
	 * uddiServiceKey=S1,uddiBusinessKey=B1,<context>. The alias_ prefix keeps the alias from
	 * clashing with the placeholder, which has the same DN without the prefix.
	 */
	public void createAliasForProjection(String serviceKeyVal, String businessKeyVal, String businessKeyValue) throws UDDIException
	{

		if (logger.isLoggable(Level.FINE))
			logger.fine("Creating an alias for user: "+connection.getPrincipal());
		
		CreateLdapEntry ldapEntry = new CreateLdapEntry();
		// Clears any state the command object carries before attributes are added.
		ldapEntry.reset();//clear prev action
		ldapEntry.addAttribute("objectClass", "alias");

		String serviceDN = "uddiServiceKey="+serviceKeyVal+","+"uddiBusinessKey"+"="+businessKeyVal+","+ uddiDirContext;
		ldapEntry.addAttribute("aliasedObjectName", serviceDN);

		String serviceAliasDN = "uddiServiceKey=alias_"+serviceKeyVal+","+"uddiBusinessKey"+"="+businessKeyValue+","+uddiDirContext;
		ldapEntry.setName(serviceAliasDN);

		try {
			ldapEntry.setLdapConnection(updateConnection);
			ldapEntry.execute();
			// The cache is keyed by the placeholder DN (no alias_ prefix), which is the DN
			// deleteServiceProjection and updateServiceProjection later pass to hasAliasObject.
			String aliasDN = "uddiServiceKey="+serviceKeyVal+","+"uddiBusinessKey"+"="+businessKeyValue+","+uddiDirContext;
			backendCache.addProjAias(aliasDN, serviceDN);
		}
		catch (LdapException e)
		{
			int errorCode = e.getLdapResultCode(); //get error code
				
			// Code 32 means the projecting business does not exist.
			if (errorCode == 32) throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"), businessKeyValue));			
			if (errorCode == 50)	throw new UDDIException(10140,MessageFormat.format(Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Entity___"), businessKeyValue));
					
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_create_element"),"ServiceProjection"));
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_create_element"),"ServiceProjection"));
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
		}
		
	}


	/**
	 *  Modifies a Business Service 
	 */
	public void modifyBusinessService(BusinessService businessService) throws UDDIException
	{
		// Rebuilds the entry's names, descriptions and category bag from the given service in one
		// modify, using the cached attribute names to decide per attribute whether to add, replace
		// or remove.
		String serviceKeyVal = businessService.getServiceKey();
		if (logger.isLoggable(Level.FINE))
			logger.fine("Modifying Business service "+serviceKeyVal+" for user: "+connection.getPrincipal());
		
		String businessKeyVal = businessService.getBusinessKey();
		// The DN comes from the service's own business key, so the service must already be stored
		// under that business.
		String serviceDN = "uddiServiceKey="+serviceKeyVal+","+"uddiBusinessKey"+"="+businessKeyVal+","+ uddiDirContext;

         try{
			ModifyLdapEntry modifyLdapEntry = new ModifyLdapEntry();
			modifyLdapEntry.setLdapConnection(updateConnection);
			modifyLdapEntry.setName(serviceDN);

			String attrName;
			// Names of attributes the entry already has, from the cache; this list is edited in
			// step with the queued changes and written back after a successful execute.
			List existingAttrNames = backendCache.getExistingAttrNames(serviceKeyVal, BackendCache.SERVICE);
						
			int elementSize = 0;
			
			List nameList = businessService.getNameList();
			elementSize = nameList.size();
			// Names are always replaced, since every stored service has them; an empty list throws
			// 10030 from inside the try, and that UDDIException passes the catches below
			// unchanged.
			if (elementSize > 0) {				
				String[] nameArray = new String[elementSize];
				for (int i = 0; i < elementSize; i++)					
				{					
					Name name = (Name) nameList.get(i);
					nameArray[i] = name.getStringInstance();										
				}
				modifyLdapEntry.replaceAttribute("uddiName", nameArray);
			   }
			else
				throw new UDDIException(10030, Messages.getString("UDDI_MSG_Name_is_mandatory_attribute"));

			List descList = businessService.getDescriptionList();
			if (descList != null && descList.size() > 0) {
				elementSize = descList.size();
				String[] descArray = new String[elementSize];
				for (int i = 0; i < elementSize; i++)					
				{					
					Description desc = (Description) descList.get(i);
					descArray[i] = desc.getStringInstance();	
				}

				attrName = "uddiDescription";
				// Replace only works on an attribute that exists and add only on one that does
				// not, hence the check against the cached names; the added name is recorded so the
				// cache matches the entry.
				if (existingAttrNames.contains(attrName))
					modifyLdapEntry.replaceAttribute(attrName, descArray);
				else
				{
					modifyLdapEntry.addAttribute(attrName, descArray);
					existingAttrNames.add(attrName);
				}
				}
			else if (existingAttrNames.contains("uddiDescription"))
			{
					// An empty or null description list removes a stored uddiDescription, but only
					// if the cache says it is there.
					modifyLdapEntry.removeAttribute("uddiDescription");
					existingAttrNames.remove("uddiDescription");
			}
			
			CategoryBag catBag = businessService.getCategoryBag();
			if (catBag != null) {
				List krList = catBag.getKeyedReferencesList();
			 	// Same add-or-replace rule as descriptions, applied when the bag holds at least
			 	// one keyed reference.
			 	if (krList != null && krList.size() > 0) {
					elementSize = krList.size();
					String[] krArray = new String[krList.size()];										
					for (int j = 0; j < elementSize; j++) 										
					{
						KeyedReference kr = (KeyedReference) krList.get(j);
						krArray[j] = kr.getStringInstance();						
					
						}
					attrName = "uddiCategoryBag";
					if (existingAttrNames.contains(attrName))
						modifyLdapEntry.replaceAttribute(attrName, krArray);
					else
					{
						modifyLdapEntry.addAttribute(attrName, krArray);
						existingAttrNames.add(attrName);
					}
					}
				else if (existingAttrNames.contains("uddiCategoryBag"))
				{
						// A bag with no keyed references clears a stored category bag.
						modifyLdapEntry.removeAttribute("uddiCategoryBag");
						existingAttrNames.remove("uddiCategoryBag");
				}
				}
				else if (existingAttrNames.contains("uddiCategoryBag"))
				{
						// A missing bag also clears a stored category bag.
						modifyLdapEntry.removeAttribute("uddiCategoryBag");
						existingAttrNames.remove("uddiCategoryBag");
				}
					
				// All queued changes go out in one modify; if it fails, the edited name list is
				// not saved back to the cache.
				modifyLdapEntry.execute();
				// Written back only after success so the cache reflects the entry as now stored.
				backendCache.setExistingAttrNames(serviceKeyVal, BackendCache.SERVICE, existingAttrNames);
				
				//touch parent
				if (operationType==SAVE_SERVICE)
					touchServiceParent(serviceDN);
         }
         catch (LdapException e)
         {
			int errorCode = e.getLdapResultCode(); //get error code
			
			// Code 32 here means the service entry itself is missing.
			if (errorCode == 32) throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"), serviceKeyVal));						
			if (errorCode == 50)	throw new UDDIException(10140,MessageFormat.format(Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Service___"), serviceKeyVal));
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_modify_element_with_key"),"BusinessService",serviceKeyVal));
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
        }
        catch (CommandException e)
        {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_modify_element_with_key"),"BusinessService",serviceKeyVal));
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
        }
	}

	/**
	 * Moves a Business Service from the given business to the business set in the service:
	 * the old entry is deleted and the service is created again under its new business.
	 */
	public void moveBusinessService(BusinessService businessService, String businessKeyValue) throws UDDIException
	{
		// Moves a service out of businessKeyValue into the business named by businessService.
		// Steps run in a fixed order: read trustees and touch the old parent while the old entry
		// still exists, delete the old subtree, clear any placeholder at the new DN, create the
		// service under the new business, then copy trustees. A failure in a later step leaves the
		// earlier steps done.
		String serviceKeyVal = businessService.getServiceKey();
	
		if (logger.isLoggable(Level.FINE))
			logger.fine("Moving Service  "+serviceKeyVal+" from Business "+businessKeyValue);
		
		String serviceDN;
		Attribute portalTrustees = null;
			

		// The old DN uses the source business, e.g. S1 moving from B1 gives
		// uddiServiceKey=S1,uddiBusinessKey=B1,<context>.
		serviceDN = "uddiServiceKey="+serviceKeyVal+","+"uddiBusinessKey"+"="+businessKeyValue+","+ uddiDirContext;
		try{
			// Read before the delete, since the old entry's data is gone afterwards.
			portalTrustees = getTrusteesOfService(serviceDN);	
			// The old parent is touched while the old DN still resolves.
			touchServiceParent(serviceDN);
			// Removes the service and every DN the cache lists beneath it, then drops the key from
			// the cache.
			deleteEntry(serviceKeyVal, 1);
		}
		catch (LdapException e)
		{
			int errorCode = e.getLdapResultCode(); //get error code
			
			if (errorCode == 32) throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"), serviceKeyVal));						
			if (errorCode == 50)	throw new UDDIException(10140,MessageFormat.format(Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Service___"), serviceKeyVal));
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_delete_element_with_key"),"BusinessService",serviceKeyVal));
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
        }
        catch (CommandException e)
        {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_delete_element_with_key"),"BusinessService",serviceKeyVal));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
        }


		// check if there is another businessService placeholder with the same service key
		// so it does not conflict with almost same service at another businessKey
		String serviceDN_newPlaceHolder = "uddiServiceKey="+serviceKeyVal+","+"uddiBusinessKey"+"="+businessService.getBusinessKey()+","+ uddiDirContext;		       

		try {
		// Deletes only when the cache knows of a placeholder at the new DN, and removes the
		// projection record after the delete succeeds.
		if (backendCache.hasPlaceHolder(serviceDN_newPlaceHolder)) {
			DeleteLdapEntry ldapEntry = new DeleteLdapEntry(updateConnection);
			ldapEntry.setName(serviceDN_newPlaceHolder);
			ldapEntry.execute();
			backendCache.removeProjection(serviceDN_newPlaceHolder);	
			}
		}
		catch (LdapException e)  
		{
			int errorCode = e.getLdapResultCode(); //get error code
			
			// Code 32 is not special here, so a missing entry becomes a directory server error.
			if (errorCode == 50)	throw new UDDIException(10140,MessageFormat.format(Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Service___"), serviceKeyVal));
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"),"uddiBusinessService",serviceKeyVal));
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"),"uddiBusinessService",serviceKeyVal));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));					
		}		
					
		// Recreated under the new business; createBusinessService also touches the new parent when
		// operationType is SAVE_SERVICE.
		createBusinessService(businessService);
		// Trustees are copied only when the earlier read returned a value, which never happens
		// with the two hooks as defined in this class.
		if (portalTrustees!=null)modifyTrusteeOfService(serviceDN_newPlaceHolder, portalTrustees);
		
	}
	
	/**
	 * Returns null in this class, which makes moveBusinessService skip the trustee copy; any
	 * override runs before the old entry is deleted.
	 */
	protected Attribute getTrusteesOfService(String serviceDN) throws CommandException, UDDIException
	{
		return null;
	}
	/**
	 * Does nothing in this class; moveBusinessService calls it with the new service DN only when
	 * getTrusteesOfService returned non-null.
	 */
	protected void modifyTrusteeOfService(String serviceDN, Attribute portalTrustees ) throws UDDIException
	{
	
	}


	/**
	 * Deletes Business Service from the directory
	 */
	public void deleteBusinessService(String serviceKey, String businessKey) throws UDDIException
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine("Deleting service "+serviceKey+" under business "+businessKey);

		try{
			// Removal is driven by the service key through the cache's subtree DN list; the
			// business key is only used in the log message.
			deleteEntry(serviceKey, 1);
		}
		catch (LdapException e)
		{
			int errorCode = e.getLdapResultCode(); //get error code
			
			// Code 32 means a DN listed by the cache is no longer in the directory.
			if (errorCode == 32) throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"), serviceKey));						
			if (errorCode == 50)	throw new UDDIException(10140,MessageFormat.format(Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Service___"), serviceKey));
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_delete_element_with_key"),"BusinessService",serviceKey));
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING))	{
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_delete_element_with_key"),"BusinessService",serviceKey));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
		}

	}

	/**
	 * Deletes a Service Projection (placeholder and alias) from the directory
	 */
	public void deleteServiceProjection(String serviceKey, String businessKey) throws UDDIException
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine("Deleting service projection that points to the service" + serviceKey + " under business " + businessKey);

		// DN of the placeholder under the projecting business, e.g.
		// uddiServiceKey=S1,uddiBusinessKey=B2,<context>.
		String serviceDN = "uddiServiceKey="+serviceKey+","+"uddiBusinessKey"+"="+businessKey+","+ uddiDirContext;

		// One delete command is reused for both entries by changing its name between executes.
		DeleteLdapEntry deleteEntry = new DeleteLdapEntry(updateConnection);
		try {

			// Each entry is deleted only if the cache says it exists, so a projection with only
			// one of its two entries can still be removed.
			if (backendCache.hasPlaceHolder(serviceDN))
				{
				deleteEntry.setName(serviceDN);
				deleteEntry.execute();
				}

			if (backendCache.hasAliasObject(serviceDN))
				{
				// The alias DN adds the alias_ prefix to the service key, matching
				// createAliasForProjection.
				String aliasServiceDN = "uddiServiceKey=alias_"+serviceKey+","+"uddiBusinessKey"+"="+businessKey+","+ uddiDirContext;
				deleteEntry.setName(aliasServiceDN);
				deleteEntry.execute();
				}

			// Runs even when neither entry was known to the cache; it is skipped only if a delete
			// above throws.
			backendCache.removeProjection(serviceDN);	
			
		}
		catch (LdapException e)
		{
			int errorCode = e.getLdapResultCode(); //get error code
			
			if (errorCode == 32) throw new UDDIException(10210,MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"), serviceKey));						
			if (errorCode == 50)	throw new UDDIException(10140,MessageFormat.format(Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Service___"), serviceKey));
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_delete_element_with_key"),"BusinessService",serviceKey));
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING))	{
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_delete_element_with_key"),"BusinessService",serviceKey));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
		}
	}

	/**
	 * Updates a Service Projection in the directory     (this is actually an update on Aliased service projection)
	 */
	public void updateServiceProjection(BusinessService businessService, String businessKey) throws UDDIException
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine("Updating a Service Projection under Business "+businessKey);

		// Re-points a projection held by businessKey at the service's current owner, creating the
		// placeholder or alias if the cache does not know it.
		String serviceKeyVal = businessService.getServiceKey();


		//get updated info
		String businessKeyVal = businessService.getBusinessKey();
		// DN of the real service under its current owner.
		String serviceDN = "uddiServiceKey="+serviceKeyVal+","+"uddiBusinessKey"+"="+businessKeyVal+","+ uddiDirContext;
		// Placeholder DN under the projecting business; the cache tracks both placeholder and
		// alias under this DN.
		String serviceDN_newPlaceHolder = "uddiServiceKey="+serviceKeyVal+","+"uddiBusinessKey"+"="+businessKey+","+ uddiDirContext;
		// The alias DN, written with the alias_ prefix.
		String serviceAliasDN_newPlaceHolder = "uddiServiceKey=alias_"+serviceKeyVal+","+"uddiBusinessKey"+"="+businessKey+","+uddiDirContext;
		
		try{
		// An existing placeholder keeps its DN and only its recorded owner changes; otherwise a
		// new one is created.
		if (backendCache.hasPlaceHolder(serviceDN_newPlaceHolder)) {
			ModifyLdapEntry ldapEntry = new ModifyLdapEntry(updateConnection);
			ldapEntry.setName(serviceDN_newPlaceHolder);
			// The placeholder's uddiBusinessKey holds the owner, so replacing it re-points the
			// placeholder, e.g. from B1 to B3.
			ldapEntry.replaceAttribute("uddiBusinessKey", businessKeyVal);
			ldapEntry.execute();
			// The cache entry is refreshed with the new owner key.
			backendCache.addPlaceHolder(serviceDN_newPlaceHolder,businessKeyVal);
			}
		else
			createPlaceHolderService(serviceKeyVal, businessKeyVal, businessKey);
				
		// Placeholder first, alias second, matching creation order; errors from either create call
		// pass through as UDDIException.
		if (backendCache.hasAliasObject(serviceDN_newPlaceHolder)){
			ModifyLdapEntry ldapEntry = new ModifyLdapEntry(updateConnection);
			ldapEntry.reset();//clear prev action
			ldapEntry.setName(serviceAliasDN_newPlaceHolder);
			// Points the alias at the real service under its current owner.
			ldapEntry.replaceAttribute("aliasedObjectName", serviceDN);
			ldapEntry.execute();
			// Recorded under the placeholder DN, as in createAliasForProjection.
			backendCache.addProjAias(serviceDN_newPlaceHolder,serviceDN);
			}
		else
			createAliasForProjection(serviceKeyVal,businessKeyVal,businessKey);

		} 		
		catch (LdapException e)
      	{
			int errorCode = e.getLdapResultCode(); //get error code

			// Only result code 50 gets its own error; 32 falls through to the generic mapping.
			if (errorCode == 50)	throw new UDDIException(10140,MessageFormat.format(Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Service___"), serviceKeyVal));
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_modify_element_with_key"),"ServiceProjection",serviceKeyVal));
				logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof CommunicationException)
				throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
        }
        catch (CommandException e)
        {        	
			if (logger.isLoggable(Level.WARNING)) { 
			   logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_modify_element_with_key"),"ServiceProjection",serviceKeyVal));
			   logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
        }
	}

	/**
	 * Swaps in another cache object; the cast fails with ClassCastException if the handle is not a
	 * BackendCache.
	 */
	public void setBackendHandle(Object handle) throws UDDIException
	{
	    this.backendCache = (BackendCache) handle;
	}

	/**
	 * Returns the live cache, not a copy, so a second instance built with it sees the same state.
	 */
	public Object getBackendHandle()
	{
		return backendCache;
	}

	/**
	 * Deletes every DN the cache lists for the key and type, in list order, then drops the key
	 * from the cache. The cache's list order decides whether children go before their parent. If a
	 * delete fails partway, earlier entries are already gone and the cache is not updated.
	 */
	private void deleteEntry(String name, int objType) throws CommandException, UDDIException{		
		DeleteLdapEntry ldapEntry = new DeleteLdapEntry(updateConnection);
		// The caller passes the type number as given; this method only forwards it to the cache.
		List dnList = backendCache.getSubtreeDNs(name, objType);
		int numOfEntries = dnList.size();
		
		for (int i = 0; i < numOfEntries; i++){
			String entryDN = (String) dnList.get(i);
			ldapEntry.setName(entryDN);
			ldapEntry.execute();
		}
		// Reached only if every delete succeeded.
		backendCache.removeEntry(name, objType);				
	}

	/**
	 * Builds a BusinessService with its binding templates and their tModel instance infos from one
	 * subtree search under the service entry. Returns null when the search finds no entry of class
	 * uddiBusinessService, and throws 10210 when the key resolves to no DN or the service entry
	 * cannot be converted.
	 */
	public BusinessService getBusinessService(String serviceKey) throws UDDIException 
	{
		if (logger.isLoggable(Level.FINE))
				logger.fine("Reading business service: "+serviceKey);

			String bsDN = null;
			BusinessService bs = null;
			
			try 
			{
				// Resolves the DN first; a null result is an invalid key before any search runs.
				bsDN = getBusinessServiceDN(serviceKey);
				if (bsDN == null) throw new UDDIException(10210, MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"), serviceKey));  
			   //Create search parameters
			   search.reset(); //clear prev parameters
			   search.setName(bsDN);
			   //set filter to search for all objects
			   search.setFilter("objectclass=*");
			   //search the whole subtree below the entry
			   search.setSearchScope(2);
				search.setReturningAttributes(null);
				search.execute();
					
				Iterator iter = search.getSearchResults();
				List bindingKeys = null;
				List tmodelKeys = null;
				// Keyed by binding key for binding templates and by full DN for tModel instance
				// infos, so both kinds share one map.
				HashMap bsEntries = new HashMap();

				while (iter.hasNext())
		        {
			     SearchResult sr = (SearchResult) iter.next();
			     Attributes attrs = sr.getAttributes();
			     Attribute attr_objectClass = attrs.get("objectclass");

			     String entryDN = sr.getName();
			     
			     // Entries without an objectclass attribute are skipped.
			     if (attr_objectClass != null && attr_objectClass.size() > 0) 				    
			     {
				    int objectClassSize = attr_objectClass.size();				     
				    for (int indx = 0; indx < objectClassSize; indx++)
					{
					   String objectClass = (String)attr_objectClass.get(indx);
					   // The first matching class decides how an entry is read; break stops
					   // checking its other class values.
					   if (objectClass.equalsIgnoreCase("uddiBusinessService")) //Business Service
						{
							// Converted with false as second argument, whereas bindings below use
							// true.
							bs = BackendServiceUddi.createResponseBusinessService(sr, false);
							if (bs == null) throw new UDDIException(10210, MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"), serviceKey));  
							break;
						}
					   else if (objectClass.equalsIgnoreCase("uddiBindingTemplate"))	//binding
						{
							BindingTemplate bTemplate = BackendBindingUddi.createResponseBindingTemplate(sr, true);
							if (bTemplate != null) {
								if (bindingKeys == null) bindingKeys = new ArrayList();
								// The map key is the binding key from getName, while the list
								// keeps the full DN, so the DN is reduced again when templates are
								// added below.
								String bkey = getName(entryDN);
								bindingKeys.add(entryDN);
								bsEntries.put(bkey, bTemplate);
								}
							break;		
						}
					   else if (objectClass.equalsIgnoreCase("uddiTModelInstanceInfo"))	//tmodelInstance
						{
							TModelInstanceInfo tInfo = BackendBindingUddi.createResponseTModelInstanceInfo(sr);
							if (tInfo != null) {
								if (tmodelKeys == null) tmodelKeys = new ArrayList();
								tmodelKeys.add(entryDN);
								// tModel instance infos are stored under their own full DN, since
								// they are matched to a binding later by their parent key.
								bsEntries.put(entryDN, tInfo);
								}
							break;
						}								
					}
				}
			}

				// Templates are attached only after the whole search, because the results may list
				// tModel entries before the binding that holds them.
				if (bs != null) {
					//add binding templates if any
					if ( bindingKeys != null)
						{
							int sizeOfList = bindingKeys.size();
							// The BindingTemplates object is set on the service before it is
							// filled; templates are added in search result order.
							BindingTemplates bTemplates = new BindingTemplates();
							bs.setBindingTemplates(bTemplates);
							for (int i = 0; i < sizeOfList; i++) {
								String bDN = (String) bindingKeys.get(i);
								bTemplates.add((BindingTemplate)bsEntries.get(getName(bDN)));
							}

					// This block sits inside the binding check, so tModel infos are attached only
					// when at least one binding was found.
					if (tmodelKeys != null)
					{
							int sizeOftmodels = tmodelKeys.size();
							if (sizeOftmodels > 0)
							{
								for (int i = 0; i < sizeOftmodels; i++) {
									// Finds the owning binding through the parent key of the
									// tModel entry, e.g. a tModel entry directly under binding K1
									// yields K1, which is that binding's map key; infos with no
									// matching binding are dropped.
									BindingTemplate bt = (BindingTemplate) bsEntries.get(getParentKey((String)tmodelKeys.get(i)));
									if (bt != null)
									{
										TModelInstanceDetails tModelInstanceDetails = bt.getTModelInstanceDetails();
										// Details are created on first use so a binding with no
										// tModel entries keeps none.
										if (tModelInstanceDetails == null)
									 	{
									   		tModelInstanceDetails = new TModelInstanceDetails();
									   		bt.setTModelInstanceDetails(tModelInstanceDetails);
									 	}
										tModelInstanceDetails.add((TModelInstanceInfo)bsEntries.get((String)tmodelKeys.get(i)));
									}
								}
							}
						}
					}
				}
				//return the current object
				return bs;
			}
			catch (LdapException e)
			{
				int errorCode = e.getLdapResultCode(); //get error code
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"), "BusinessService", serviceKey)); 
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),new Integer(errorCode)));
					logger.warning(e.getMessage());
				}
				if (e.getRootCause() instanceof CommunicationException)
					throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error"));			
				throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error"));
			}
			catch (CommandException e)
			{
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"), "BusinessService", serviceKey));
					logger.warning(e.getMessage());
				}
				throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
			}
			catch (NamingException e)
			{
				// NamingException has no result code or root cause check here; it always maps to
				// the internal server error without logging.
				throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error"));			
			}			
	}

}
