/*
 * Hides UDDI tModels in an LDAP directory instead of deleting them, and offers the key and
 * ownership checks that callers run first. isValidTModelKey looks the DN up with getTModelDN,
 * while isOwnerOfTModel and hideTModel build the DN straight from the key with createTModelDN.
 * Directory failures become UDDIExceptions: 10210 for a missing or unknown key, 10140 for
 * insufficient rights, 101 when the root cause is a CommunicationException, and 10500 for other
 * directory or command errors. One ModifyLdapEntry, created in the constructor, is reused by every
 * hideTModel call.
 */
package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.LdapException;
import com.novell.ecb.ldap.ModifyLdapEntry;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingException;

import org.uddi4j.UDDIException;

public class BackendDeleteTModelUddi extends BackendTModelUddi {
  private static Logger logger = Logger.getLogger(
                                 "com.novell.uddi.backend.BackendDeleteTModelUddi");
  /**
   * Shared by every hideTModel call on this instance; each call sets its connection, name and
   * attribute again before executing.
   */
  private ModifyLdapEntry modify;

  /*  Constructor
   *  Connects to the UDDI Directory
   *  It is recommended to allow the exceptions in the Backend to propagate
   *  to the caller so that the Servlets can return appropriate SOAP errors
   */
  public BackendDeleteTModelUddi ( Connection connection )
         throws UDDIException {
    // The superclass must set updateConnection before the modify command is bound to it below.
    super( connection );

    modify = new ModifyLdapEntry();
    try {
      modify.setLdapConnection(updateConnection);
    }
    catch (CommandException e) {
      // Should not occur.
      throw new UDDIException(10500,
                        Messages.getString("UDDI_MSG_Internal_Server_Error"));
    }
  }

  /* Is the schema based UDDI security enabled? */
  public boolean isAuthorizedToPublishTModel ()
                 throws UDDIException {
    // For now we are going to not perform this check, but be sure to check
    // all the invoking methods
    return true;
  }

  /*  Are we securely able to verify tModelKey is valid or not.
   *  return true if the tModel key exists otherwise false
   */
  public boolean isValidTModelKey(String tmodelKey)
         throws UDDIException {
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("Searching for tModelKey: " + tmodelKey);

    // A null or empty key is rejected with 10210 before any directory access, so the search never
    // runs with a blank key.
    if ( tmodelKey == null || tmodelKey.length() == 0 )
      throw new UDDIException ( 10210 ,
                                MessageFormat.format(Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
                                "TModelKey") );

    String tmodelDN = null;
    try {
      tmodelDN = getTModelDN(tmodelKey);
      // A null DN from the lookup means no entry matched, which is reported as false rather than
      // as an error.
      if (tmodelDN == null)
        return false;
    } catch ( LdapException e ) {
      int result = e.getLdapResultCode();
      // LDAP result 32 (noSuchObject) also means the key does not exist, so it gives false instead
      // of an exception.
      if ( result == 32 ) {
        return false;
      }

      if ( logger.isLoggable(Level.WARNING) ) {
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                       "tModel", tmodelKey) );
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                       new Integer(result)) );
        logger.warning( e.getMessage() );
      }
      // A lost directory connection gets 101 so callers can tell an outage from other directory
      // errors, which fall through to 10500.
      if(e.getRootCause() instanceof CommunicationException)
        throw new UDDIException ( 101,
                                  Messages.getString("UDDI_MSG_Directory_Communication_Error") );
          throw new UDDIException ( 10500,
                                    Messages.getString("UDDI_MSG_Directory_Server_Error") );
    } catch (CommandException e1) {
        if ( logger.isLoggable(Level.WARNING) ) {
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                      "tModel", tmodelKey) );
        logger.warning( e1.getMessage() );
      }
      throw new UDDIException ( 10500,
                                Messages.getString("UDDI_MSG_Internal_Server_Error") );
    }
    return true;
  }

  /* Does this user own this tModel?
   *
   */
  public boolean isOwnerOfTModel( String tmodelKey ) throws UDDIException {
    if ( tmodelKey == null || tmodelKey.length() == 0 )
      throw new UDDIException ( 10210,
                                MessageFormat.format(Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
                                "TModelKey"));

    // No search happens here; the DN is built from the key, so a tModel that does not exist only
    // shows up as LDAP result 32 from getAuthorizedName.
    String tmodelDN = createTModelDN(tmodelKey);
    try {
      String ownerName = getAuthorizedName(tmodelDN);
      // Ownership is a case-insensitive match of the stored authorized name against the connection
      // principal, so "Admin" and "admin" count as the same owner.
      if (ownerName != null)
        return ownerName.equalsIgnoreCase(connection.getPrincipal());
      if ( logger.isLoggable(Level.WARNING) ) {
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Element_does_not_have_Attribute"),
                      "tModel", tmodelKey, "AuthorizedName"));
      }
      // An entry without an authorized name is treated as not owned by the caller.
      return false;
    } catch(LdapException e2) {
      int result = e2.getLdapResultCode();
      // Result 32 means the DN derived from the key has no entry, so the key is reported as
      // invalid with 10210.
      if ( result == 32 )
        throw new UDDIException(10210,
                    MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_tModel_Key___"),
                    tmodelKey));
      if ( logger.isLoggable(Level.WARNING) ) {
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_verify_ownership_with_key"),
                      "tModel", tmodelKey));
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                      new Integer(result)) );
        logger.warning( e2.getMessage() );
      }
      if(e2.getRootCause() instanceof CommunicationException)
        throw new UDDIException (101,
                                 Messages.getString("UDDI_MSG_Directory_Communication_Error"));
      throw new UDDIException(10500,
                              Messages.getString("UDDI_MSG_Directory_Server_Error") );
    } catch (CommandException e3) {
      if ( logger.isLoggable(Level.WARNING) ) {
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_verify_ownership_with_key"),
                      "tModel", tmodelKey));
        logger.warning( e3.getMessage() );
      }
      throw new UDDIException( 10500,
                               Messages.getString("UDDI_MSG_Internal_Server_Error") );
    } catch (NamingException e1) {
      // Will not occur since DN will have a value.
      throw new UDDIException( 10500,
                               Messages.getString("UDDI_MSG_Internal_Server_Error") );
    }
  }

  //////////////////////////////////////////////////////////////////////////
  /////////////////   UDDI methods
  //////////////////////////////////////////////////////////////////////////

  /* Marks the tModel as hidden instead of removing it. */
  public void hideTModel ( String tmodelKey ) throws UDDIException {
    if (logger.isLoggable(Level.FINE))
      logger.fine("Hiding TModel: " + tmodelKey);

    // The DN is derived from the key, as in isOwnerOfTModel, so an unknown key fails at execute
    // with result 32 rather than before it.
    String tmodelDN = createTModelDN(tmodelKey);
    try {
      // The shared command is bound to updateConnection again on every call, before its target and
      // change are set.
      modify.setLdapConnection(updateConnection);
      modify.setName(tmodelDN);
      // The entry stays in the directory; only uddiIsHidden is replaced with "true".
      modify.replaceAttribute("uddiIsHidden", "true");
      modify.execute();
    } catch (LdapException e) {
      int result = e.getLdapResultCode();
      // Result 32 (noSuchObject) means no tModel sits at the derived DN, which maps to the
      // invalid-key error 10210.
      if (result == 32)
        throw new UDDIException( 10210,
                    MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_tModel_Key___"),
                    tmodelKey));
      // Result 50 (insufficientAccessRights) means the bound user may not modify this entry, which
      // maps to 10140.
      if (result == 50)
        throw new UDDIException( 10140,
                    MessageFormat.format(Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_TModel___"),
                    tmodelKey));
      if ( logger.isLoggable(Level.WARNING) ) {
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_modify_element_with_key"),
                       "tModel", tmodelKey) );
        logger.warning( MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                        new Integer(result)) );
        logger.warning( e.getMessage() );
      }
      if(e.getRootCause() instanceof CommunicationException)
        throw new UDDIException (101,
                                 Messages.getString("UDDI_MSG_Directory_Communication_Error") );
      // Every other LDAP result that is not a communication failure becomes the generic directory
      // server error 10500.
      throw new UDDIException ( 10500,
                                Messages.getString("UDDI_MSG_Directory_Server_Error") );
    } catch (CommandException e1) {
      if ( logger.isLoggable(Level.WARNING) ) {
        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_modify_element_with_key"),
                       "tModel", tmodelKey) );
        logger.warning( e1.getMessage() );
      }
      // Command-layer failures that are not LDAP errors are reported as an internal server error
      // rather than a directory error.
      throw new UDDIException ( 10500,
                                Messages.getString("UDDI_MSG_Internal_Server_Error") );
    }
  }
}
