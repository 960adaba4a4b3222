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

import javax.naming.CommunicationException;
import javax.naming.NamingException;

import org.uddi4j.UDDIException;

/**
 * Backend for the UDDI delete_service call; checks keys and ownership, then deletes a
 * BusinessService subtree and touches its parent business so it records the change.
 */
public class BackendDeleteServiceUddi extends BackendServiceUddi {
  private static Logger logger = Logger.getLogger(
                                 "com.novell.uddi.backend.BackendDeleteServiceUddi");
  /**
   * One delete command, bound to the update connection, is reused for every entry removed by
   * deleteSubtree.
   */
  private DeleteLdapEntry delete;

  /*  Constructor
   *  It is recommended to allow the exceptions in the Backend to propagate
   *  to the caller so that the Servlets can return appropriate SOAP errors
   */
  public BackendDeleteServiceUddi ( Connection connection )
         throws UDDIException {
    super ( connection );
    delete = new DeleteLdapEntry();
    try {
      // Binding happens here so a failure turns into a UDDI internal error at construction, not
      // halfway through a delete.
      delete.setLdapConnection(updateConnection);
    }
    catch (CommandException e) {
      // Should not occur.
      throw new UDDIException(10500,
                Messages.getString("UDDI_MSG_Internal_Server_Error"));
    }
  }

  /* After deleting elements the containers need to be notified as well. */
  private void touchServiceParent (String serviceDN)
               throws CommandException, UDDIException {
    ModifyLdapEntry modify = new ModifyLdapEntry();
    try {
      modify.setLdapConnection(updateConnection);
      // The parent of a service entry is its owning BusinessEntity; the change is written there,
      // not on the service.
      String parentDN = getParentDN(serviceDN);
      modify.setName(parentDN);
      // Rewriting uddiOperator with the same value is only a way to force a modify, so the
      // parent's timestamp moves.
      modify.replaceAttribute("uddiOperator", config.getOperatorsName());
      modify.execute();
    }
    catch (LdapException e1) {
      int result = e1.getLdapResultCode();
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(new StringBuffer().append("Modification of the timestamp of containers of BusinessService ")
                    .append(getName(serviceDN))
                    .append("returned: ")
                    .append(result).append(" ")
                    .append(e1.getMessage()).toString());
      }
      // A failed touch is logged and otherwise ignored so the delete can still go ahead; only a
      // lost connection stops it.
      if (e1.getRootCause() instanceof CommunicationException) {
        throw new UDDIException(101,
                  Messages.getString("UDDI_MSG_Directory_Communication_Error"));
      }
    }
  }

  /* Is the schema based UDDI security enabled? */
  public boolean isAuthorizedToPublishService() throws UDDIException {
    // For now we are going to not perform this check, but be sure to check
    // all the invoking methods
    return true;
  }

  /*  Are we securely able to verify serviceKey is valid or not.
   *  If valid then might as well cache it now
   *  return true if the service key exists otherwise false
   */
  public boolean isValidServiceKey(String serviceKey) throws UDDIException {
    // The key is logged before the empty check, so null and empty keys also show up in the trace.
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("Searching for serviceKey: " + serviceKey);

    // It would be nice to have the search return any xxKey info and not just
    // DNs but then we would have to find a way to securely cache the information
    // once we have returned to the client.
    if ( serviceKey == null || serviceKey.length() == 0 )
      throw new UDDIException ( 10210,
                                MessageFormat.format(Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
                                "ServiceKey") );

    String serviceDN = null;
    try {
      // A null DN means no BusinessService has this key; that is reported as false, not as an
      // error.
      serviceDN = getBusinessServiceDN(serviceKey);
      if (serviceDN == null)
          return false;
    } catch ( LdapException e ) {
      int result = e.getLdapResultCode();
      if ( logger.isLoggable(Level.WARNING) ) {
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                       "BusinessService", serviceKey));
        logger.warning( MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                        new Integer(result)));
        logger.warning( e.getMessage() );
      }
      // A lost directory connection maps to code 101; every other LDAP failure maps to 10500.
      if(e.getRootCause() instanceof CommunicationException)
        throw new UDDIException ( 101,
                                  Messages.getString("UDDI_MSG_Directory_Communication_Error") );
      throw new UDDIException ( 10500,
                                Messages.getString("UDDI_MSG_Directory_Server_Error") );
    } catch ( CommandException e1 ) {
      if ( logger.isLoggable(Level.WARNING) ) {
        logger.warning( MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                        "BusinessService", serviceKey) );
        logger.warning( e1.getMessage() );
      }
      throw new UDDIException ( 10500,
                                Messages.getString("UDDI_MSG_Internal_Server_Error") );
    }
    // We save the fully distinguished name here so that when we need to
    // actually delete the BusinessService entry we don't do two searches.
    entryFDN.put(serviceKey, serviceDN);
    // The DN is cached by key only when the key resolves, so entryFDN never holds a null value.
    return true;
  }

  /* Does this user own this service?
   */
  public boolean isOwnerOfService(String serviceKey) throws UDDIException {
    if ( serviceKey == null || serviceKey.length() == 0 )
    throw new UDDIException ( 10210,
                             MessageFormat.format(Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
                             "ServiceKey"));

    // The DN cached by isValidServiceKey is reused when present, which avoids a second search.
    String serviceDN = (String)entryFDN.get(serviceKey);
    try {
      if ( serviceDN == null ) {
        // Without a cached DN the search runs here, and an unknown key throws 10210 instead of
        // returning false.
        serviceDN = getBusinessServiceDN(serviceKey);
        if ( serviceDN == null ) {
          throw new UDDIException ( 10210,
                MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
                serviceKey) );
        }
        entryFDN.put(serviceKey, serviceDN);
      }
      String parentDN = getParentDN(serviceDN);
      // Ownership comes from the AuthorizedName of the parent business, because a service has no
      // owner of its own.
      String ownerName = getAuthorizedName(parentDN);
      if (ownerName != null)
        return ownerName.equalsIgnoreCase(connection.getPrincipal());
      if ( logger.isLoggable(Level.WARNING) ) {
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Element_of_Element_does_not_have_Attribute"),
                       "BusinessEntity", "BusinessService", serviceKey, "AuthorizedName") );
      }
      // A business with no AuthorizedName gives false, so the caller denies the change.
      return false;
    } catch ( LdapException e2 ) {
      int result = e2.getLdapResultCode();
      if ( logger.isLoggable(Level.WARNING) ) {
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_verify_ownership_with_key"),
                       "BusinessService", serviceKey) );
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                       new Integer(result)) );
        logger.warning( e2.getMessage() );
      }
      if(e2.getRootCause() instanceof CommunicationException)
          throw new UDDIException (101,
                                   Messages.getString("UDDI_MSG_Directory_Communication_Error") );
      throw new UDDIException( 10500,
                               Messages.getString("UDDI_MSG_Directory_Server_Error") );
    } catch ( CommandException e2 ) {
      if ( logger.isLoggable(Level.WARNING) ) {
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_verify_ownership_with_key"),
                      "BusinessService", serviceKey) );
        logger.warning( e2.getMessage() );
      }
      throw new UDDIException( 10500,
                              Messages.getString("UDDI_MSG_Internal_Server_Error") );
    } catch (NamingException e1) {
      // Should not occur since the DN will have a value.
      throw new UDDIException( 10500,
                              Messages.getString("UDDI_MSG_Internal_Server_Error") );
    }
  }

  /*  DeleteService
   *  Deletes a BusinessService subtree and notifies the containing business.
   */
  public void deleteBusinessService ( String serviceKey )
              throws UDDIException {
    if (logger.isLoggable(Level.FINE))
      logger.fine("Deleting service: " + serviceKey);

    // A key that was checked earlier has its DN in the cache; otherwise it is looked up here.
    String serviceDN = (String)entryFDN.get(serviceKey);
    try {
      if ( serviceDN == null ) {
        serviceDN = getBusinessServiceDN(serviceKey);
        if ( serviceDN == null ) {
          throw new UDDIException( 10210,
                MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
                serviceKey) );
        }
      }

      // Notify the business container that a service(s) has been deleted.
      touchServiceParent(serviceDN);
      delete.setLdapConnection(updateConnection);
      deleteSubtree(serviceDN, delete);
    } catch ( LdapException e ) {
      int result = e.getLdapResultCode();
      // Result 32 (no such object) means the entry went away after the lookup, so the key is
      // reported as invalid.
      if (result == 32)
        throw new UDDIException ( 10210,
                MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
                serviceKey) );
      // Result 50 (insufficient access rights) is reported as a rights error on the service, code
      // 10140.
      if (result == 50)
        throw new UDDIException ( 10140,
                MessageFormat.format(Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Service___"),
                serviceKey) );
      if ( logger.isLoggable(Level.WARNING) ) {
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_delete_element_with_key"),
                       "BusinessService", serviceKey) );
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                       new Integer(result)) );
        logger.warning( e.getMessage() );
      }
      if(e.getRootCause() instanceof CommunicationException)
        throw new UDDIException ( 101,
                                  Messages.getString("UDDI_MSG_Directory_Communication_Error") );
      throw new UDDIException ( 10500,
                                Messages.getString("UDDI_MSG_Directory_Server_Error") );
    } catch ( CommandException e1 ) {
      if ( logger.isLoggable(Level.WARNING) ) {
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_delete_element_with_key"),
                       "BusinessService", serviceKey) );
        logger.warning( e1.getMessage() );
      }
      throw new UDDIException ( 10500,
                                Messages.getString("UDDI_MSG_Internal_Server_Error") );
    }
    // The cache entry is cleared only after a successful delete; on any exception above it stays
    // in place.
    entryFDN.remove(serviceKey);
  }
}
