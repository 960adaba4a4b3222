package com.novell.uddi.backend.edir;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.LdapException;
import com.novell.uddi.backend.BackendDeleteBindingUddi;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import org.uddi4j.UDDIException;

/**
 * This class contains the Directory specific methods to process UDDI
 * delete_binding call.
 * 
 * @see com.novell.uddi.backend.BackendDeleteBindingUddi
 * 
 */
public class EDirBackendDeleteBindingUddi extends BackendDeleteBindingUddi
{

	/**
	 * The logger name uses "eDir" although the package is "edir", so logging settings must target
	 * that name.
	 */
	private static Logger		logger			= Logger
														.getLogger("com.novell.uddi.backend.eDir.EDirBackendDeleteBindingUddi");


    /**
     * This is the constructor which takes the {@code Connection}.  This
     * constructor lets delete_binding requests pass along the specific
     * connection that this class can use.
     * 
     * @param con  This is the input {@code Connection} to be used for
     *             the requests.
     * @throws UDDIException
     * 
     */
	public EDirBackendDeleteBindingUddi(Connection con) throws UDDIException
	{
		super(con);
	}


	/**
	 * Method checks if the caller has rights to publish binding for this
	 * registry. This checks access rights on the container entry in the
	 * registry.
	 * <p>	
	 * @see com.novell.uddi.backend.BackendDeleteBindingUddi#isAuthorizedToPublishBinding()
	 * 
	 */
	public boolean isAuthorizedToPublishBinding() throws UDDIException
	{

		try
		{
			// Publishing is allowed only when the caller has the add right on the registry
			// container entry.
			return EDirUtils.getNdsRightsForEntry(uddiDirContext,
					connection).hasAdd();
		}
		catch (LdapException e)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger
						.warning(MessageFormat
								.format(
										Messages
												.getString("UDDI_MSG_Unable_to_read_ATTRIBUTE_from_ldap_server"),
										new Object[] { uddiDirContext }));
				logger
						.warning(MessageFormat.format(Messages
								.getString("UDDI_MSG_ErrorCode_returned_is"),
								new Object[] { new Integer(e
										.getLdapResultCode()) }));
				logger.warning(e.getMessage());
			}
			// A lost connection maps to error 101, any other directory failure to 10500.
			if (e.getRootCause() instanceof javax.naming.CommunicationException)
			{
				throw new UDDIException(101,
						Messages
								.getString("UDDI_MSG_Directory_Communication_Error"));
			}
			else
			{
				throw new UDDIException(10500, Messages
						.getString("UDDI_MSG_Directory_Server_Error"));
			}
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger
						.warning(MessageFormat
								.format(
										Messages
												.getString("UDDI_MSG_Unable_to_read_ATTRIBUTE_from_ldap_server"),
										new Object[] { uddiDirContext }));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages
					.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}

	/**
	 * Method checks if the caller has rights to unpublish the binding
	 * specified. This checks access rights on the binding entry that is
	 * specified.
	 * <p>	
	 * @see com.novell.uddi.backend.BackendDeleteBindingUddi#isOwnerOfBinding(java.lang.String)
	 * 
	 */
	public boolean isOwnerOfBinding(String bindingKey) throws UDDIException
	{

		// An empty or null key is rejected with 10210 before any directory lookup.
		if ((bindingKey == null) || (bindingKey.length() == 0))
		{
			throw new UDDIException(10210,
					MessageFormat.format(Messages
							.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
							new Object[] { "BindingKey" }));
		}
		// entryFDN caches key to DN, so a repeat check for the same key skips the search.
		String bindingDN = (String) entryFDN.get(bindingKey);
		try
		{
			if (bindingDN == null)
			{
				bindingDN = getBindingTemplateDN(bindingKey);
				if (bindingDN == null)
				{
					// An unknown key reports 10210 and is never cached.
					throw new UDDIException(10210,
							MessageFormat
									.format(
											Messages
													.getString("UDDI_MSG_Invalid_Binding_Key___"),
											new Object[] { bindingKey }));
				}
				entryFDN.put(bindingKey, bindingDN);
			}
			// Supervisor rights alone are not enough; the caller must also match the
			// AuthorizedName below.
			if (EDirUtils.getNdsRightsForEntry(bindingDN,
					connection).hasSupervisor())
			{
				// Get the AuthorizedName attribute from the containing entity of
				// the service
				String entityDN = getParentDN(bindingDN);
				// A binding sits two levels under its business entity, in a service, so the parent
				// is taken twice.
				entityDN = getParentDN(entityDN);
				String authName = getAuthorizedName(entityDN);
				if (authName != null)
				{
					// The principal is matched case-insensitively against the stored name.
					return authName.equalsIgnoreCase(connection.getPrincipal());
				}
				else
				{
					if (logger.isLoggable(Level.WARNING))
					{
						logger
								.warning(MessageFormat
										.format(
												Messages
														.getString("UDDI_MSG_Element_of_Element_does_not_have_Attribute"),
												new Object[] {
														"BusinessEntity",
														"BindingTemplate",
														bindingKey,
														"AuthorizedName" }));
					}
					// A business without AuthorizedName is treated as not owned, so deletion is
					// refused.
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		catch (LdapException e)
		{
			int retCode = e.getLdapResultCode();
			if (logger.isLoggable(Level.WARNING))
			{
				logger
						.warning(MessageFormat
								.format(
										Messages
												.getString("UDDI_MSG_Unable_to_read_rights_of_element_with_key"),
										new Object[]{"BindingTemplate", bindingKey}));
				logger
				.warning(MessageFormat.format(Messages
						.getString("UDDI_MSG_ErrorCode_returned_is"),
						new Object[] { new Integer(retCode) }));
				logger.warning(e.getMessage());
			}
			if (e.getRootCause() instanceof javax.naming.CommunicationException)
			{
				throw new UDDIException(101, Messages
						.getString("UDDI_MSG_Directory_Communication_Error"));
			}
			else
			{
				throw new UDDIException(10500, Messages
						.getString("UDDI_MSG_Directory_Server_Error"));
			}
		}
		catch (CommandException e)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger
						.warning(MessageFormat
								.format(
										Messages
												.getString("UDDI_MSG_Unable_to_read_rights_of_element_with_key"),
										new Object[]{"BindingTemplate", bindingKey}));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages
					.getString("UDDI_MSG_Internal_Server_Error"));
		}
		catch (NamingException e)
		{
			// A NamingException from the DN lookup or parent parsing maps to an internal error.
			throw new UDDIException(10500, Messages
					.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}
}
