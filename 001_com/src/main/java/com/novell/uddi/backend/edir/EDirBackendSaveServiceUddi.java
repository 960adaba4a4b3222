package com.novell.uddi.backend.edir;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.LdapException;
import com.novell.ecb.ldap.LdapModificationSet;
import com.novell.ecb.ldap.ModifyLdapEntry;
import com.novell.ecb.ldap.rights.NdsEntryRights;
import com.novell.uddi.backend.BackendCache;
import com.novell.uddi.backend.BackendSaveServiceUddi;
import com.novell.uddi.backend.BackendServiceUddi;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

import org.uddi4j.UDDIException;

/**
 * A JNDI-based UddiBackend implementation talking to
 * Novell eDirectory and implementing special save_service authorization checks.
 * 
 */
public class EDirBackendSaveServiceUddi extends BackendSaveServiceUddi {
	private static Logger logger = Logger.getLogger("com.novell.uddi.backend.eDir.BackendSaveServiceUddi");
	/**
	 * Constructor
	 * 
	 * @throws UDDIException
	 */
	public EDirBackendSaveServiceUddi(Connection connection, int mode) throws UDDIException {
		super(connection, mode);
	}

	/**
	 * Constructor
	 * 
	 * @throws UDDIException
	 */
	public EDirBackendSaveServiceUddi(Connection conn, int mode, Object handle) throws UDDIException {
		super(conn, mode, handle);
	}

	/**
	 * Return <code>true</code> if the authenticated user is authorized to save a service instance.
	 * <p>
	 * If so eDirectory rights to the directory context are checked.
	 * This context should have an <code>inheritable</code> ACL granting any suitably
	 * qualified user the <code>Add</code> right to its child entries.
	 * 
	 * @return <code>true</code> if the authenticated user is authorized to save a service instance
	 * @throws org.uddi4j.UDDIException if this cannot be ascertained
	 */
	public boolean isAuthorizedToPublishService() throws UDDIException
	{
		try {
			// Add rights on the configured service context decide publishing; no per-entry check
			// is made here.
			NdsEntryRights rights = EDirUtils.getNdsRightsForEntry(uddiDirContext, connection);
			return rights.hasAdd();
		} catch (LdapException ex) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(
						Messages.getString("UDDI_MSG_Unable_to_read_ATTRIBUTE_from_ldap_server"),
						uddiDirContext));
				logger.warning(MessageFormat.format(
						Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
						new Integer(ex.getLdapResultCode())));
				logger.warning(ex.getMessage());
			}
			// A lost connection is reported as code 101 so callers can tell it apart from other
			// directory failures, which become 10500.
			if (ex.getRootCause() instanceof CommunicationException) {
				throw new UDDIException(101,
						Messages.getString("UDDI_MSG_Directory_Communication_Error"));
			} else {
				throw new UDDIException(10500,
						Messages.getString("UDDI_MSG_Directory_Server_Error"));
			}
		} catch (CommandException ex) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(
						Messages.getString("UDDI_MSG_Unable_to_read_ATTRIBUTE_from_ldap_server"),
						uddiDirContext));
				logger.warning(ex.getMessage());
			}
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}

	/**
	 * Return <code>true</code> if the current requester is the owner of the BusinessEntity
	 * with the given key.
	 * <p>
	 * Compare the value of the <code>AuthorizedName</code>
	 * attribute of the <code>BusinessEntity</code>'s container entry
	 * with the identity of the requester
	 * and ensure that the requestor has supervisor rights on the businessEntity entry.
	 * 
	 * @return <code>true</code> if the current requester is the owner of the BusinessEntity
	 * @throws UDDIException if the key is invalid or the rights cannot be read
	 */
	public boolean isOwnerOfEntity(String key) throws UDDIException
	{
		// An empty or null key is rejected before any DN is built, so no directory lookup is made
		// for it.
		if (key == null  ||  key.length() == 0) {
			throw new UDDIException(10210,
					MessageFormat.format(
							Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
							new Object[]{"BusinessKey"}));
		}
		String dn = createBusinessEntityDN(key);
		try {
			// Supervisor rights come first; without them the result is false even when
			// AuthorizedName matches the requester.
			NdsEntryRights rights = EDirUtils.getNdsRightsForEntry(dn, connection);
			if (rights.hasSupervisor()) {
				String owner = getAuthorizedName(dn);
				if (owner != null) {
					// The owner match ignores case, so "CN=Admin" and "cn=admin" count as the same
					// principal.
					return (owner.equalsIgnoreCase(connection.getPrincipal()));
				} else if(logger.isLoggable(Level.WARNING)) {
					logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_Element_does_not_have_Attribute"),
							new Object[]{"BusinessEntity", key, "AuthorizedName"}));
				}
			}
			return false;
		} catch (LdapException ex) {
			int result = ex.getLdapResultCode();
			// 32: no such object
			if (result == 32) {
				throw new UDDIException(10210,
						MessageFormat.format(
								Messages.getString("UDDI_MSG_Invalid_Business_Key___"),
								new Object[]{ key }));
			} else {
				if(logger.isLoggable(Level.WARNING)) {
					logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_Unable_to_read_rights_of_element_with_key"),
							new Object[] { "BusinessEntity", key }));
					logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
							new Integer(result)));
					logger.warning(ex.getMessage());
				}
				if (ex.getRootCause() instanceof CommunicationException) {
					throw new UDDIException(101,
							Messages.getString("UDDI_MSG_Directory_Communication_Error"));
				} else {
					throw new UDDIException(10500,
							Messages.getString("UDDI_MSG_Directory_Server_Error"));
				}
			}
		} catch (CommandException ex) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(
						Messages.getString("UDDI_MSG_Unable_to_read_rights_of_element_with_key"),
						new Object[] { "BusinessEntity", key }));
				logger.warning(ex.getMessage());
			}
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		} catch (NamingException ex)
		{
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}

	/**
	 * Return <code>true</code> if the current requester is the owner of the BusinessService
	 * with the given key.
	 * <p>
	 * Compare the value of the <code>AuthorizedName</code>
	 * attribute of the parent's container entry
	 * with the identity of the requester
	 * and ensure that the requestor has supervisor rights on the businessService entry.
	 * 
	 * @return <code>true</code> if the current requester is the owner of the BusinessService
	 * @throws UDDIException if the key is invalid or the rights cannot be read
	 */
	public boolean isOwnerOfService(String key) throws UDDIException
	{
		if (key == null  ||  key.length() == 0) {
			throw new UDDIException(10210,
					MessageFormat.format(
							Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
							new Object[]{"ServiceKey"}));
		}
		try {
			BackendCache cache = (BackendCache)getBackendHandle();
			String dn = null;
			// A moved key is resolved through getBusinessServiceDN; otherwise the cached DN under
			// type 1 is used.
			boolean moved = cache.isKeyMoved(key);
			if (moved) {
				dn = getBusinessServiceDN(key);
			} else {
				Object obj = cache.getDN(key, 1);
				if (obj != null) {
					dn = (String)obj;
				}
			}
			// Both lookup paths can leave dn null, and that case is reported as an invalid service
			// key.
			if (dn == null) {
				throw new UDDIException(10210,
						MessageFormat.format(
								Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
								new Object[] { key }));
			}
			NdsEntryRights rights = EDirUtils.getNdsRightsForEntry(dn, connection);
			if (rights.hasSupervisor()) {
				// Ownership is taken from the parent business entity's AuthorizedName, while the
				// supervisor check applies to the service entry itself.
				String owner = getAuthorizedName(getParentDN(dn));
				if (owner != null) {
					return (owner.equalsIgnoreCase(connection.getPrincipal()));
				} else if(logger.isLoggable(Level.WARNING)) {
					logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_Element_of_Element_does_not_have_Attribute"),
							new Object[]{"BusinessEntity", "BusinessService", key, "AuthorizedName"}));
				}
			}
			return false;
		} catch (LdapException ex) {
			// Unlike the entity and tModel checks, code 32 gets no special case here, because an
			// unknown key has already been rejected from the cache lookup.
			int result = ex.getLdapResultCode();
			if(logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(
						Messages.getString("UDDI_MSG_Unable_to_read_rights_of_element_with_key"),
						new Object[] { "BusinessService", key }));
				logger.warning(MessageFormat.format(
						Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
						new Integer(result)));
				logger.warning(ex.getMessage());
			}
			if (ex.getRootCause() instanceof CommunicationException) {
				throw new UDDIException(101,
						Messages.getString("UDDI_MSG_Directory_Communication_Error"));
			} else {
				throw new UDDIException(10500,
						Messages.getString("UDDI_MSG_Directory_Server_Error"));
			}
		} catch (CommandException ex) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(
						Messages.getString("UDDI_MSG_Unable_to_read_rights_of_element_with_key"),
						new Object[] { "BusinessService", key }));
				logger.warning(ex.getMessage());
			}
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		} catch (NamingException ex) {
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}

	/**
	 * Read the ACL attribute of the given service entry.
	 * 
	 * @return the ACL attribute, or <code>null</code> if the entry was not found
	 * @throws CommandException
	 * @throws UDDIException
	 */
	protected Attribute getTrusteesOfService(String businessKey) throws CommandException, UDDIException
	{
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Reading ACL of Service " + getName(businessKey));
		}
		BackendCache cache = (BackendCache)getBackendHandle();
		// The parameter is a DN; getName reduces it to the service key used for cache lookups and
		// the search filter.
		String key = getName(businessKey);
		boolean moved = cache.isKeyMoved(key);
		String dn = businessKey;
		// For a moved key the given DN is searched as is; otherwise the cached DN replaces it.
		if(! moved) {
			Object obj = cache.getDN(key, 1);
			if (obj == null)
			{
				throw new UDDIException(10210,
						MessageFormat.format(
								Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
								new Object[] { key }));
			}
			dn = (String)obj;
		}
		// The search object is shared, so it is reset before reuse to clear settings from an
		// earlier query.
		search.reset();
		search.setName(dn);
		search.setFilter(BackendServiceUddi.getServiceKeyFilter(key));
		// Scope 0 reads only the named entry, and the key filter makes sure it is the service with
		// that key.
		search.setSearchScope(0);
		search.setReturningAttributes(new String[]{ "ACL" });
		search.execute();
		Iterator result = search.getSearchResults();
		Attribute acl = null;
		// No match leaves acl null; only the first result is used.
		if (result.hasNext()) {
			SearchResult sr = (SearchResult)result.next();
			Attributes attrs = sr.getAttributes();
			acl = attrs.get("ACL");
		}
		return acl;
	}

	/**
	 * Add the given ACL values to the given service entry.
	 * 
	 * @throws UDDIException
	 */
	protected void modifyTrusteeOfService(String businessKey, Attribute acl) throws UDDIException {
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Setting ACL of Service " + getName(businessKey));
		}
		try {
			ModifyLdapEntry entry = new ModifyLdapEntry();
			entry.setLdapConnection(updateConnection);
			entry.setName(businessKey);
			LdapModificationSet mods = new LdapModificationSet();
			// ADD_ATTRIBUTE adds values to the existing ACL instead of replacing it, so earlier
			// trustees are kept.
			mods.add(DirContext.ADD_ATTRIBUTE, acl);
			entry.setModificationSet(mods);
			entry.execute();
		} catch (LdapException ex) {
			int result = ex.getLdapResultCode();
			// 32: no such object
			if (result == 32) {
				throw new UDDIException(10210,
						MessageFormat.format(
								Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
								new Object[]{getName(businessKey)}));
			} else {
				if(logger.isLoggable(Level.WARNING)) {
					logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_Unable_to_modify_DS_Object"),
							"BusinessService ACLs"));
					logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
							new Integer(result)));
					logger.warning(ex.getMessage());
				}
				if (ex.getRootCause() instanceof CommunicationException) {
					throw new UDDIException(101,
							Messages.getString("UDDI_MSG_Directory_Communication_Error"));
				} else {
					throw new UDDIException(10500,
							Messages.getString("UDDI_MSG_Directory_Server_Error"));
				}
			}
		} catch (CommandException ex) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(
						Messages.getString("UDDI_MSG_Unable_to_modify_DS_Object"),
						"BusinessService ACLs"));
				logger.warning(ex.getMessage());
			}
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}
}
