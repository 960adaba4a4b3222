package com.novell.uddi.backend.edir;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.LdapException;
import com.novell.uddi.backend.BackendDeleteServiceUddi;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import org.uddi4j.UDDIException;

/**
 * This class contains the Directory specific methods to process UDDI
 * delete_service call.
 * 
 * @see com.novell.uddi.backend.BackendDeleteServiceUddi
 * 
 */
public class EDirBackendDeleteServiceUddi extends BackendDeleteServiceUddi
{

	/**
	 * The logger name uses "eDir" while the package is "edir".
	 */
	private static Logger		logger			= Logger
														.getLogger("com.novell.uddi.backend.eDir.EDirBackendDeleteServiceUddi");


    /**
     * This is the constructor which takes the {@code Connection}.  This
     * constructor lets delete_service requests pass along the specific
     * connection that this class can use.
     * 
     * @param con  This is the input {@code Connection} to be used for
     *             the requests.
     * @throws UDDIException
     * 
     */
	public EDirBackendDeleteServiceUddi(Connection con) throws UDDIException
	{
		super(con);
	}

	/**
	 * Method checks if the caller has rights to unpublish a service
	 * from this registry. This checks access rights on the container
	 * entry in the registry.
	 * <p>	
	 * @see com.novell.uddi.backend.BackendDeleteServiceUddi#isAuthorizedToPublishService()
	 * 
	 */
	public boolean isAuthorizedToPublishService() throws UDDIException
	{

		try
		{
			// Requires the add right on the registry container entry.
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
	 * Method checks if the caller has rights to unpublish the service
	 * specified. This checks access rights on the entry that is
	 * specified.
	 * <p>	
	 * @see com.novell.uddi.backend.BackendDeleteServiceUddi#isOwnerOfService(java.lang.String)
	 * 
	 */
	public boolean isOwnerOfService(String serviceKey) throws UDDIException
	{

		if ((serviceKey == null) || (serviceKey.length() == 0))
		{
			throw new UDDIException(10210,
					MessageFormat.format(Messages
							.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
							new Object[] { "ServiceKey" }));
		}
		// Reuses a DN cached in entryFDN from an earlier lookup of this key.
		String serviceDN = (String) entryFDN.get(serviceKey);
		try
		{
			if (serviceDN == null)
			{
				serviceDN = getBusinessServiceDN(serviceKey);
				if (serviceDN == null)
				{
					// An unknown service key reports 10210 and is not cached.
					throw new UDDIException(10210,
							MessageFormat
									.format(
											Messages
													.getString("UDDI_MSG_Invalid_Service_Key___"),
											new Object[] { serviceKey }));
				}
				entryFDN.put(serviceKey, serviceDN);
			}
			// Needs supervisor rights on the service and a matching owner name on its business.
			if (EDirUtils.getNdsRightsForEntry(serviceDN,
					connection).hasSupervisor())
			{
				// Get the AuthorizedName attribute from the containing entity of
				// the service
				String entityDN = getParentDN(serviceDN);
				// A service is a direct child of its business entity, so a single parent step
				// reaches the owner.
				String authName = getAuthorizedName(entityDN);
				if(authName != null)
				{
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
														"BusinessService",
														serviceKey,
														"AuthorizedName" }));
					}
					// A business without AuthorizedName is treated as not owned.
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
										new Object[]{"BusinessService", serviceKey}));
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
										new Object[]{"BusinessService", serviceKey}));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages
					.getString("UDDI_MSG_Internal_Server_Error"));
		}
		catch (NamingException e)
		{
			// A NamingException maps to an internal server error.
			throw new UDDIException(10500, Messages
					.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}
}
