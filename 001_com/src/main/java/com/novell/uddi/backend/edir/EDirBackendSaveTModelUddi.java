package com.novell.uddi.backend.edir;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.CreateLdapEntry;
import com.novell.ecb.ldap.LdapException;
import com.novell.ecb.ldap.rights.NdsEntryRights;
import com.novell.uddi.backend.BackendSaveTModelUddi;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingException;

import org.uddi4j.UDDIException;

/**
 * A JNDI-based backend talking to Novell eDirectory and
 * implementing special save_tModel authorization checks.
 * 
 */
public class EDirBackendSaveTModelUddi extends BackendSaveTModelUddi {
	private static Logger logger = Logger.getLogger("com.novell.uddi.backend.eDir.EDirBackendSaveTModelUddi");
	/**
	 * Constructor
	 * 
	 * @throws UDDIException
	 */
	public EDirBackendSaveTModelUddi(Connection conn) throws UDDIException {
		super(conn);
	}

	/**
	 * Return <code>true</code> if the authenticated user is authorized to save a TModel instance.
	 * <p>
	 * If so eDirectory rights to the tModel context are checked.
	 * This context should have an <code>inheritable</code> ACL granting any suitably
	 * qualified user the <code>Add</code> right to its child entries.
	 * 
	 * @return <code>true</code> if the authenticated user is authorized to save a TModel instance
	 * @throws org.uddi4j.UDDIException if this cannot be ascertained
	 */
	public boolean isAuthorizedToPublishTModel() throws UDDIException
	{
		try {
			// Add rights on the tModel context decide who may publish tModels.
			NdsEntryRights rights = EDirUtils.getNdsRightsForEntry(uddiTModelContext, connection);
			return rights.hasAdd();
		} catch (LdapException ex) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat.format(
						Messages.getString("UDDI_MSG_Unable_to_read_rights_of_DS_Object"),
						uddiTModelContext));
				logger.warning(MessageFormat.format(
						Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
						new Integer(ex.getLdapResultCode())));
				logger.warning(ex.getMessage());
			}
			// Communication failures map to 101 and all other LDAP failures to 10500, as in the
			// service checks.
			if (ex.getRootCause() instanceof CommunicationException) {
				throw new UDDIException(101,
						Messages.getString("UDDI_MSG_Directory_Communication_Error"));
			} else {
				throw new UDDIException(10500,
						Messages.getString("UDDI_MSG_Directory_Server_Error"));
			}
		} catch (CommandException ex) {
			// These warnings are written without the isLoggable guard the other handlers use, so
			// the messages are formatted even when WARNING is disabled.
			logger.warning(MessageFormat.format(
					Messages.getString("UDDI_MSG_Unable_to_read_rights_of_DS_Object"),
					uddiTModelContext));
			logger.warning(ex.getMessage());
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}

	/**
	 * Return <code>true</code> if the current requester is the owner of the TModel
	 * with the given key.
	 * <p>
	 * Compare the value of the <code>AuthorizedName</code>
	 * attribute of the TModel's container entry
	 * with the identity of the requester
	 * and ensure that the requestor has supervisor rights on the tModel entry.
	 * 
	 * @return <code>true</code> if the current requester is the owner of the TModel
	 * @throws UDDIException if the key is invalid or the rights cannot be read
	 */
	public boolean isOwnerOfTModel(String key) throws UDDIException
	{
		if (key == null  ||  key.length() == 0) {
			throw new UDDIException(10210,
					MessageFormat.format(
							Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
							new Object[]{"TModelKey"}));
		}

		String dn = createTModelDN(key);
		try {
			NdsEntryRights rights = EDirUtils.getNdsRightsForEntry(dn, connection);
			// Both supervisor rights on the tModel entry and a case-insensitive AuthorizedName
			// match are needed; failing either gives false.
			if (rights.hasSupervisor()) {
				String owner = getAuthorizedName(dn);
				if (owner != null) {
					return (owner.equalsIgnoreCase(connection.getPrincipal()));
				} else if(logger.isLoggable(Level.WARNING)) {
					logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_Element_does_not_have_Attribute"),
							new Object[]{"tModel", key, "AuthorizedName"}));
				}
			}
			return false;
		} catch (LdapException ex) {
			int result = ex.getLdapResultCode();
			// 32: no such object
			if (result == 32) {
				throw new UDDIException(10210,
						MessageFormat.format(
								Messages.getString("UDDI_MSG_Invalid_tModel_Key___"),
								new Object[] { key }));
			} else {
				if(logger.isLoggable(Level.WARNING)) {
					logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_Unable_to_read_rights_of_element_with_key"),
							new Object[]{ "tModel", key}));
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
						new Object[]{ "tModel", key}));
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
	 * Add the ACL values granting rights on the new tModel entry.
	 */
	protected void addAuthorizationAttributes(CreateLdapEntry entry)
	{
		// Both values use the subtree scope, so the granted entry rights and all-attribute rights
		// are inherited below the new tModel entry.
		entry.addAttribute("ACL",
				new String[] {
			"17#subtree#[Inheritance Mask]#[Entry Rights]",
			"35#subtree#[Inheritance Mask]#[All Attributes Rights]"
		});
	}
}
