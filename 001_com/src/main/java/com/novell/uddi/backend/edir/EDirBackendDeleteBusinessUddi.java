package com.novell.uddi.backend.edir;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.LdapException;
import com.novell.uddi.backend.BackendDeleteBusinessUddi;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import org.uddi4j.UDDIException;

/**
 * This class contains the Directory specific methods to process UDDI
 * delete_business call.
 * 
 * @see com.novell.uddi.backend.BackendDeleteBusinessUddi
 * 
 */
public class EDirBackendDeleteBusinessUddi extends BackendDeleteBusinessUddi
{

	/**
	 * The logger name uses "eDir" while the package is "edir".
	 */
	private static Logger	logger	= Logger
											.getLogger("com.novell.uddi.backend.eDir.EDirBackendDeleteBusinessUddi");

    /**
     * This is the constructor which takes the {@code Connection}.  This
     * constructor lets delete_business requests pass along the specific
     * connection that this class can use.
     * 
     * @param con  This is the input {@code Connection} to be used for
     *             the requests.
     * @throws UDDIException  With the error found during processing.
     * 
     */
	public EDirBackendDeleteBusinessUddi(Connection con) 
		throws UDDIException
	{
		super(con);
	}


	/**
	 * Method checks if the caller has rights to publish in this registry.
	 * This checks access rights on the container entry in the registry.
	 * <p>	
	 * @see com.novell.uddi.backend.BackendDeleteBusinessUddi#isAuthorizedToPublishBusiness()
	 * 
	 */
	public boolean isAuthorizedToPublishBusiness() throws UDDIException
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
	 * Method checks if the caller has rights to unpublish the business
	 * specified. This checks access rights on the business entity entry that
	 * is specified.
	 * <p>	
	 * @see com.novell.uddi.backend.BackendDeleteBusinessUddi#isOwnerOfEntity(java.lang.String)
	 * 
	 */
	public boolean isOwnerOfEntity(String bizKey) throws UDDIException
	{
		if ((bizKey == null) || (bizKey.length() == 0))
		{
			throw new UDDIException(10210,
					MessageFormat.format(Messages
							.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
							new Object[] { "BusinessKey" }));
		}
		// The DN is built from the key with no lookup; a missing entry surfaces as an LDAP error
		// below.
		String dnStr = createBusinessEntityDN(bizKey);
		try
		{
			// Needs supervisor rights on the entity and a matching AuthorizedName.
			if (EDirUtils.getNdsRightsForEntry(dnStr, connection).hasSupervisor())
			{
				// Get the AuthorizedName attribute from the business entity
				String authName = getAuthorizedName(dnStr);
				if(authName != null)
					return  authName.equalsIgnoreCase(connection.getPrincipal());
				else
				{
					if (logger.isLoggable(Level.WARNING))
					{
						logger
								.warning(MessageFormat
										.format(
												Messages
														.getString("UDDI_MSG_Element_does_not_have_Attribute"),
												new Object[] {
														"BusinessEntity",
														bizKey,
														"AuthorizedName" }));
					}
					// Without an AuthorizedName nobody counts as owner.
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
			// LDAP result code 32: no such object
			if(retCode == 32)
			{
				throw new UDDIException(10210, MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"), new Object[] {bizKey} ));			
			}
			else
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger
							.warning(MessageFormat
									.format(
											Messages
													.getString("UDDI_MSG_Unable_to_read_rights_of_element_with_key"),
											new Object[]{"BusinesEntity", bizKey}));
					logger
							.warning(MessageFormat.format(Messages
									.getString("UDDI_MSG_ErrorCode_returned_is"),
									new Object[]{new Integer(retCode)}));
					logger.warning(e.getMessage());
				}
				if(e.getRootCause() instanceof javax.naming.CommunicationException)
				{
					throw new UDDIException(101, Messages.getString("UDDI_MSG_Directory_Communication_Error") );				
				}
				else
				{
				    throw new UDDIException(10500, Messages.getString("UDDI_MSG_Directory_Server_Error") );
				}    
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
										new Object[]{"BusinesEntity", bizKey}));
				logger.warning(e.getMessage());
			}
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error") );			
		}
		catch (NamingException e)
		{
			// A NamingException maps to an internal server error.
			throw new UDDIException(10500, Messages.getString("UDDI_MSG_Internal_Server_Error") );			
		}
	}

}
