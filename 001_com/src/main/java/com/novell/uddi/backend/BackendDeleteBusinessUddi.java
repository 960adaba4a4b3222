/*
 * Deletes UDDI business entities stored as LDAP entries, and performs the key validity and
 * ownership checks made on a business key. Unlike the binding handling, it keeps no DN cache. The
 * validity check searches for the key, while the ownership check and the delete build the entity
 * DN directly with createBusinessEntityDN and let the directory report a missing entry as LDAP
 * result 32. Failures are logged and converted to UDDIException codes, and communication failures
 * are reported as 101.
 */
package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.DeleteLdapEntry;
import com.novell.ecb.ldap.LdapException;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.uddi4j.UDDIException;

public class BackendDeleteBusinessUddi extends BackendBusinessUddi
{
    private static Logger logger =
      Logger.getLogger("com.novell.uddi.backend.BackendDeleteBusinessUddi");

    /**
     * This delete command is created in the constructor and reused by each deleteBusinessEntity
     * call.
     */
    private DeleteLdapEntry delete;

    public BackendDeleteBusinessUddi(Connection aConnection)
      throws UDDIException
    {
        super(aConnection);

        try
        {
            this.delete = new DeleteLdapEntry();
            this.delete.setLdapConnection(updateConnection);
        }
        catch (CommandException e)
        {
            // Failure to attach the update connection is logged at SEVERE and reported as 10500
            // with the internal-error message.
            if (logger.isLoggable(Level.SEVERE))
            {
                logger.severe(Messages.getString("UDDI_MSG_Unable_To_Set_LDAP_Connection"));
                logger.severe(e.getMessage());
            }

            throw new UDDIException(10500,
              Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
    }

    /**
     * Grants publishing unconditionally, with no directory lookup.
     */
    public boolean isAuthorizedToPublishBusiness() throws UDDIException
    {
        return true;
    }

    /**
     * Returns true when a search finds the business entity's DN. A null or empty key throws 10210.
     * A key with no entry yields false, whether the search returns null or fails with LDAP result
     * 32.
     */
    public boolean isValidBusinessKey(String businessKey)
      throws UDDIException
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Searching for businessKey: " + businessKey);
        }

        if (businessKey == null || businessKey.length() == 0)
        {
            throw new UDDIException(10210,
            MessageFormat.format(
                 Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
                 new Object[] {"BusinessKey"}));
        }

        try
        {
            return (getBusinessEntityDN(businessKey) != null);
        }
        catch (LdapException e)
        {
            int errorCode = e.getLdapResultCode();

            // LDAP result 32: no such object
            if (errorCode == 32)
            {
                return false;
            }

            // Any other LDAP error is logged, then mapped to 101 or 10500 depending on whether its
            // root cause is a communication failure.
            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString(
                      "UDDI_MSG_Search_For_Key_Failed"),
                      new Object[] {"BusinessEntity", businessKey}));
                logger.warning(MessageFormat.format(Messages.getString(
                      "UDDI_MSG_ErrorCode_returned_is"),
                      new Object[] {new Integer(errorCode)}));
                logger.warning(e.getMessage());
            }

            if (e.getRootCause() instanceof javax.naming.CommunicationException)
                throw new UDDIException(101,
                    Messages.getString(
                    "UDDI_MSG_Directory_Communication_Error"));
            throw new UDDIException(10500,
                Messages.getString("UDDI_MSG_Directory_Server_Error"));
        }
        catch (CommandException e)
        {
            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString(
                    "UDDI_MSG_Search_For_Key_Failed"),
                    new Object[] {"BusinessEntity", businessKey}));
                logger.warning(e.getMessage());
            }

            throw new UDDIException(10500,
                Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
    }

    /**
     * Compares the entity's authorized name with the connection principal, ignoring case. Because
     * the DN is built from the key rather than found by a search, a missing entity surfaces as
     * LDAP result 32 from getAuthorizedName and becomes 10210. An entity without an authorized
     * name logs a warning and returns false.
     */
    public boolean isOwnerOfEntity(String businessKey) throws UDDIException
    {
        if (businessKey == null || businessKey.length() == 0)
        {
            throw new UDDIException(10210,
            MessageFormat.format(
                 Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
                 new Object[] {"BusinessKey"}));
        }

        // The DN is built outside the try block, so none of the LDAP error mapping below applies
        // to this step.
        String dn = this.createBusinessEntityDN(businessKey);

        try
        {
            String authorizedName = getAuthorizedName(dn);

            if (authorizedName != null)
            {
                String principal = connection.getPrincipal();

                // A null principal makes equalsIgnoreCase return false, so such a connection never
                // counts as the owner.
                return authorizedName.equalsIgnoreCase(principal);
            }

            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString(
                    "UDDI_MSG_Element_does_not_have_Attribute"),
                    new Object[] {"BusinessEntity",
                                  businessKey, "AuthorizedName"}));
            }

            return false;
        }
        catch (LdapException e)
        {
            int errorCode = e.getLdapResultCode();

            // LDAP result 32: no such object
            if (errorCode == 32)
            {
                throw new UDDIException(10210,
                    MessageFormat.format(Messages.getString(
                        "UDDI_MSG_Invalid_Business_Key___"),
                        new Object[] {businessKey}));
            }

            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString(
                    "UDDI_MSG_Unable_to_verify_ownership_with_key"),
                    new Object[] {"BusinessEntity", businessKey}));
                logger.warning(MessageFormat.format(Messages.getString(
                    "UDDI_MSG_ErrorCode_returned_is"),
                    new Object[] {new Integer(errorCode)}));
                logger.warning(e.getMessage());
            }

            if (e.getRootCause() instanceof javax.naming.CommunicationException)
                throw new UDDIException(101,
                    Messages.getString(
                    "UDDI_MSG_Directory_Communication_Error"));
            throw new UDDIException(10500,
                Messages.getString("UDDI_MSG_Directory_Server_Error"));
        }
        catch (CommandException e)
        {
            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString(
                    "UDDI_MSG_Unable_to_verify_ownership_with_key"),
                    new Object[] {"BusinessEntity", businessKey}));
                logger.warning(e.getMessage());
            }

            throw new UDDIException(10500,
                Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
        catch (javax.naming.NamingException e)
        {
            // Other naming failures are mapped to 10500 without being logged.
            throw new UDDIException(10500,
                Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
    }

    /**
     * Removes the entity's whole subtree, using a DN built from the key with no prior search and
     * no parent touch. Results 32 and 50 map to 10210 and 10140 without logging. Other LDAP errors
     * are logged and mapped to 101 or 10500, and command errors are mapped to 10500.
     */
    public void deleteBusinessEntity(String businessKey)
      throws UDDIException
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Deleting business: " + businessKey);
        }

        String dn = this.createBusinessEntityDN(businessKey);

        try
        {
            // The connection is reapplied to the shared command before each delete.
            this.delete.setLdapConnection(updateConnection);
            deleteSubtree(dn, this.delete);
        }
        catch (LdapException e)
        {
            int errorCode = e.getLdapResultCode();

            // LDAP result 32: no such object
            if (errorCode == 32)
            {
                throw new UDDIException(10210,
                    MessageFormat.format(Messages.getString(
                        "UDDI_MSG_Invalid_Business_Key___"),
                        new Object[] {businessKey}));
            }
            // LDAP result 50: insufficient access rights
            else if (errorCode == 50)
            {
                throw new UDDIException(10140,
                    MessageFormat.format(Messages.getString(
                    "UDDI_MSG_The_user_has_insufficient_rights_over_" +
                    "the_Business_Entity___"),
                    new Object[] {businessKey}));
            }

            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString(
                    "UDDI_MSG_Unable_to_delete_element_with_key"),
                    new Object[] {"BusinessEntity", businessKey}));
                logger.warning(MessageFormat.format(Messages.getString(
                    "UDDI_MSG_ErrorCode_returned_is"),
                    new Object[] {new Integer(errorCode)}));
                logger.warning(e.getMessage());
            }

            if (e.getRootCause() instanceof javax.naming.CommunicationException)
                throw new UDDIException(101,
                    Messages.getString(
                    "UDDI_MSG_Directory_Communication_Error"));
            throw new UDDIException(10500,
                Messages.getString("UDDI_MSG_Directory_Server_Error"));
        }
        catch (CommandException e)
        {
            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString(
                    "UDDI_MSG_Unable_to_delete_element_with_key"),
                    new Object[] {"BusinessEntity", businessKey}));
                logger.warning(e.getMessage());
            }

            throw new UDDIException(10500,
                Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
    }
}
