/*
 * Deletes UDDI binding templates stored as LDAP entries, and answers the validity and ownership
 * checks made on a binding key. A binding key is resolved to its directory DN by a search. The
 * result is cached in the inherited entryFDN map, so isValidBindingKey, isOwnerOfBinding and
 * deleteBindingTemplate can reuse it, and a successful delete removes the key from the map again.
 * Before the binding's subtree is removed, the enclosing service entry and business entry are
 * rewritten so the directory records a change on each. LDAP and command failures are logged and
 * turned into UDDIException values, and a lost directory connection is reported as code 101.
 */
package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.DeleteLdapEntry;
import com.novell.ecb.ldap.LdapException;
import com.novell.ecb.ldap.ModifyLdapEntry;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.uddi4j.UDDIException;

public class BackendDeleteBindingUddi extends BackendBindingUddi
{
    private static Logger logger =
       Logger.getLogger("com.novell.uddi.backend.BackendDeleteBindingUddi");

    /**
     * A single delete command is created with the instance and reused by every
     * deleteBindingTemplate call. Its connection is set in the constructor and set again before
     * each delete.
     */
    private DeleteLdapEntry delete = new DeleteLdapEntry();

    public BackendDeleteBindingUddi(Connection aConnection)
      throws UDDIException
    {
        super(aConnection);

        try
        {
            delete.setLdapConnection(updateConnection);
        }
        catch (CommandException e)
        {
            // Without an update connection the object cannot delete anything, so the failure is
            // logged at SEVERE and surfaced as code 10500 with the internal-error message.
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
     * Replaces one attribute on the service entry above the binding and one on the entry above
     * that, so both containers record a modification. LDAP failures are logged at FINE and
     * otherwise swallowed, so a failed touch does not stop the delete; only a root cause of
     * CommunicationException is rethrown, as code 101. CommandExceptions not caught here propagate
     * to the caller.
     */
    private void touchBindingParents(String bindingTemplateDN)
      throws CommandException, UDDIException
    {
        ModifyLdapEntry modify = new ModifyLdapEntry();

        String serviceDN = getParentDN(bindingTemplateDN);

        try
        {
            // Touch the BusinessService
            modify.setLdapConnection(updateConnection);
            modify.setName(serviceDN);
            // The replacement value is derived from the service DN by getParentKey, and replacing
            // it is what makes the directory register a change on the service entry.
            modify.replaceAttribute("uddiBusinessKey", getParentKey(serviceDN));

            modify.execute();

            // Touch the BusinessEntity and set the operator to this backend.
            modify.getModificationSet().removeElementAt(0);

            modify.setName(getParentDN(serviceDN));
            modify.replaceAttribute("uddiOperator", config.getOperatorsName());

            modify.execute();
        }
        catch (LdapException e)
        {
            int errorCode = e.getLdapResultCode();

            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("Modification of the timestamp of containers of " +
                          "BindingTemplate " + getName(bindingTemplateDN) +
                          "returned: " + errorCode + " " + e.getMessage());
            }

            if (e.getRootCause() instanceof javax.naming.CommunicationException)
                throw new UDDIException(101,
                    Messages.getString(
                      "UDDI_MSG_Directory_Communication_Error"));
        }
    }

    /**
     * Grants publishing unconditionally, with no directory lookup.
     */
    public boolean isAuthorizedToPublishBinding() throws UDDIException
    {
        return true;
    }

    /**
     * Returns true only when a search finds the binding's DN, and caches that DN in entryFDN under
     * the key so later ownership and delete calls skip the search. A null or empty key is rejected
     * with code 10210 before any search is made, while a key with no entry yields false rather
     * than an exception.
     */
    public boolean isValidBindingKey(String bindingKey)
      throws UDDIException
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Searching for bindingKey: " + bindingKey);
        }

        if (bindingKey == null || bindingKey.length() == 0)
        {
            throw new UDDIException(10210,
            MessageFormat.format(
                 Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
                 new Object[] {"BindingKey"}));
        }

        try
        {
            String dn = getBindingTemplateDN(bindingKey);

            if (dn == null)
            {
                return false;
            }
            else
            {
                entryFDN.put(bindingKey, dn);
                return true;
            }
        }
        catch (LdapException e)
        {
            int errorCode = e.getLdapResultCode();

            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString(
                    "UDDI_MSG_Search_For_Key_Failed"),
                    new Object[] {"BindingTemplate", bindingKey}));
                logger.warning(MessageFormat.format(Messages.getString(
                    "UDDI_MSG_ErrorCode_returned_is"),
                    new Object[] {new Integer(errorCode)}));
                logger.warning(e.getMessage());
            }

            // The root cause decides the code: a communication failure gives 101, and any other
            // LDAP error gives 10500 with the directory-server message.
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
                    new Object[] {"BindingTemplate", bindingKey}));
                logger.warning(e.getMessage());
            }

            throw new UDDIException(10500,
                Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
    }

    /**
     * Takes the binding DN from the cache, or from a search when it is not cached, and walks two
     * levels up to the business entity. It then compares that entity's authorized name with the
     * connection principal, ignoring case, so "Admin" and "admin" match. An unknown key throws
     * 10210, unlike isValidBindingKey, which returns false. A missing authorized name logs a
     * warning and returns false.
     */
    public boolean isOwnerOfBinding(String bindingKey) throws UDDIException
    {
        if (bindingKey == null || bindingKey.length() == 0)
        {
            throw new UDDIException(10210,
            MessageFormat.format(
                 Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
                 new Object[] {"BindingKey"}));
        }

        try
        {
            String dn = (String) entryFDN.get(bindingKey);

            if (dn == null)
            {
                dn = getBindingTemplateDN(bindingKey);

                if (dn == null)
                {
                    throw new UDDIException(10210,
                        MessageFormat.format(Messages.getString(
                        "UDDI_MSG_Invalid_Binding_Key___"),
                        new Object[] {bindingKey}));
                }
                else
                {
                    // The searched DN is cached so that a following deleteBindingTemplate call can
                    // reuse it.
                    entryFDN.put(bindingKey, dn);
                }
            }

            // The binding's parent is the service entry and the service's parent is the business
            // entity, whose authorized name decides ownership.
            String businessEntityDN = getParentDN(getParentDN(dn));

            String authorizedName = getAuthorizedName(businessEntityDN);

            if (authorizedName != null)
            {
                String principal = connection.getPrincipal();

                // A null principal makes equalsIgnoreCase return false, so a connection without a
                // principal is never treated as the owner.
                return authorizedName.equalsIgnoreCase(principal);
            }

            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString(
                    "UDDI_MSG_Element_of_Element_does_not_have_Attribute"),
                    new Object[] {"BusinessEntity", "BindingTemplate",
                                  bindingKey, "AuthorizedName"}));
            }

            return false;
        }
        catch (LdapException e)
        {
            int errorCode = e.getLdapResultCode();

            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString(
                    "UDDI_MSG_Unable_to_verify_ownership_with_key"),
                    new Object[] {"BindingTemplate", bindingKey}));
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
                    new Object[] {"BindingTemplate", bindingKey}));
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
     * Deletes the binding's entry subtree after touching its service and business parents. The DN
     * comes from the cache filled by an earlier validity or ownership check, or else from a fresh
     * search. LDAP results 32 and 50 map to 10210 and 10140 before any logging; other LDAP errors
     * are logged and map to 101 or 10500.
     */
    public void deleteBindingTemplate(String bindingKey)
      throws UDDIException
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Deleting binding: " + bindingKey);
        }

        String dn = (String) entryFDN.get(bindingKey);

        try
        {
            if (dn == null)
            {
                dn = getBindingTemplateDN(bindingKey);

                if (dn == null)
                {
                    throw new UDDIException(10210,
                        MessageFormat.format(Messages.getString(
                        "UDDI_MSG_Invalid_Binding_Key___"),
                        new Object[] {bindingKey}));
                }
            }

            // The parents are touched first, so a communication failure there aborts with 101
            // before anything is removed.
            touchBindingParents(dn);
            // The connection is set again on the shared delete command before each use.
            delete.setLdapConnection(updateConnection);
            deleteSubtree(dn, delete);
        }
        catch (LdapException e)
        {
            int errorCode = e.getLdapResultCode();

            // LDAP result 32: no such object
            if (errorCode == 32)
            {
                throw new UDDIException(10210,
                    MessageFormat.format(Messages.getString(
                        "UDDI_MSG_Invalid_Binding_Key___"),
                        new Object[] {bindingKey}));
            }
            // LDAP result 50: insufficient access rights
            else if (errorCode == 50)
            {
                throw new UDDIException(10140,
                    MessageFormat.format(Messages.getString(
                    "UDDI_MSG_The_user_has_insufficient_rights_over_" +
                    "the_Binding_Template___"),
                    new Object[] {bindingKey}));
            }

            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString(
                    "UDDI_MSG_Unable_to_delete_element_with_key"),
                    new Object[] {"BindingTemplate", bindingKey}));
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
                    new Object[] {"BindingTemplate", bindingKey}));
                logger.warning(e.getMessage());
            }

            throw new UDDIException(10500,
                Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }

        // This line is reached only after a successful delete. Every failure path throws first,
        // which leaves the cached DN in place.
        entryFDN.remove(bindingKey);
    }

}
