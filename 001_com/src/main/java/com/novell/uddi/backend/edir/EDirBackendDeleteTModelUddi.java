package com.novell.uddi.backend.edir;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.LdapException;
import com.novell.uddi.backend.BackendDeleteTModelUddi;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingException;

import org.uddi4j.UDDIException;

/**
 * An eDirectory backend class for the delete_tModel UDDI API.
 */
public class EDirBackendDeleteTModelUddi extends BackendDeleteTModelUddi
{

  /**
   * The logger name is spelled "eDir" while the package is "edir". Logging configuration has to
   * use the spelling given here.
   */
  private static Logger logger = Logger.
      getLogger("com.novell.uddi.backend.eDir.EDirBackendDeleteTModelUddi");

  /**
   * Initializes.
   */
  public EDirBackendDeleteTModelUddi( Connection conn ) throws UDDIException
  {
    super( conn );
  }

  /**
   * Is Current Authorized Name authorized to publish tModels.
   *
   * @return <code>true</code> if you  have rights to add attributes on the
   * Public branch in the directory..
   * @throws UDDIException if there was a problem communicating with the
   * directory server.
   */
  @Override
  public boolean isAuthorizedToPublishTModel() throws UDDIException
  {
    // Only the Add right on the tModel context is checked. No other right grants publishing, so
    // without it the method falls through and returns false.
    try
    {
      // try to read rights that you have on the object.
      if ( EDirUtils.getNdsRightsForEntry( uddiTModelContext, connection )
          .hasAdd() )
        return true;
    }
    catch ( LdapException ex )
    {
      if ( logger.isLoggable( Level.WARNING ) )
      {
        logger.warning(
            MessageFormat.format(
            Messages.getString( "UDDI_MSG_Unable_to_read_rights_of_DS_Object" ),
            uddiTModelContext ) );
        logger.warning(
            MessageFormat.format(
            Messages.getString( "UDDI_MSG_ErrorCode_returned_is" ),
            new Integer( ex.getLdapResultCode() ) ) );
        logger.warning( ex.getMessage() );
      }

      // A lost connection maps to error 101 and any other directory failure maps to 10500. Callers
      // can tell the two apart only by that number.
      if ( ex.getRootCause() instanceof CommunicationException )
        throw new UDDIException(
            101,
            Messages.getString( "UDDI_MSG_Directory_Communication_Error" ) );
      else
        throw new UDDIException(
            10500,
            Messages.getString( "UDDI_MSG_Directory_Server_Error" ) );
    }
    catch ( CommandException e )
    {
      // This branch logs without checking whether WARNING is enabled. The logger still filters the
      // message itself, so the effect is the same.
      logger.warning(
          MessageFormat.format(
          Messages.getString( "UDDI_MSG_Unable_to_read_rights_of_DS_Object" ),
          uddiTModelContext ) );
      logger.warning( e.getMessage() );
      throw new UDDIException(
          10500,
          Messages.getString( "UDDI_MSG_Internal_Server_Error" ) );
    }
    // Reached only when the rights read succeeded but Add was missing. Lacking the right is an
    // answer, not an error.
    return false;
  }

  /**
   * Is specified Authorized Name the owner of specified tModel.
   *
   * @param key the key of the entity that is being queried for ownership.
   * @return <code>true</code> if you have supervisor rights to the entry of 
   *  interest and its authorized name equals the AuthrizedName..
   * @throws UDDIException if there was a problem communicating with the
   * directory server.
   */
  @Override
  public boolean isOwnerOfTModel( String key ) throws UDDIException
  {
    // Null and empty keys are rejected before any directory access, so createTModelDN never sees
    // them.
    if ( key == null || key.length() == 0 )
      throw new UDDIException(
          10210,
          MessageFormat.format(
          Messages.getString( "UDDI_MSG_A_valid_Key_must_be_specified" ),
          "TModelKey" ) );

    // The DN is built from the key alone. Whether the entry exists is learned only from the rights
    // read below, which fails with result code 32.
    String dn = createTModelDN( key );
    try
    {
      // try to read rights that you have on the object.
      if ( EDirUtils.getNdsRightsForEntry( dn, connection ).hasSupervisor() )
      {
        // check if the current authorized name is the owner
        String authName = getAuthorizedName( dn );
        // An entry without an authorized name is logged and treated as not owned. It never raises
        // an error.
        if ( authName != null )
        {
          // The comparison ignores case, so a principal differing from the stored name only in
          // letter case still counts as the owner.
          if ( authName.equalsIgnoreCase( connection.getPrincipal() ) )
            return true;
        }
        else
          logger.warning(
              MessageFormat.format(
              Messages.getString(
              "UDDI_MSG_Element_does_not_have_Attribute" ),
              "tModel", key, "AuthorizedName" ) );
      }
    }
    catch ( LdapException ex )
    {
      // Only "no such object" becomes an invalid-key error. Every other LDAP code, including
      // insufficient access, is treated as a directory fault.
      int errorCode = ex.getLdapResultCode();
      // no such object
      if ( errorCode == 32 )
      {
        throw new UDDIException(
            10210,
            MessageFormat.format(
            Messages.getString( "UDDI_MSG_Invalid_tModel_Key___" ), key ) );
      }
      if ( logger.isLoggable( Level.WARNING ) )
      {
        logger.warning(
            MessageFormat.format(
            Messages.getString(
            "UDDI_MSG_Unable_to_read_rights_of_element_with_key" ),
            "tModel", key ) );
        logger.warning(
            MessageFormat.format(
            Messages.getString( "UDDI_MSG_ErrorCode_returned_is" ),
            new Integer( errorCode ) ) );
        logger.warning( ex.getMessage() );
      }
      if ( ex.getRootCause() instanceof CommunicationException )
        throw new UDDIException(
            101,
            Messages.getString( "UDDI_MSG_Directory_Communication_Error" ) );
      else
        throw new UDDIException(
            10500,
            Messages.getString( "UDDI_MSG_Directory_Server_Error" ) );
    }
    catch ( CommandException ex )
    {
      if ( logger.isLoggable( Level.WARNING ) )
      {
        logger.warning(
            MessageFormat.format(
            Messages.getString(
            "UDDI_MSG_Unable_to_read_rights_of_element_with_key" ),
            "tModel", key ) );
        logger.warning( ex.getMessage() );
      }
      throw new UDDIException(
          10500,
          Messages.getString( "UDDI_MSG_Internal_Server_Error" ) );
    }
    catch ( NamingException ex )
    {
      // A NamingException is not logged here. The caller sees only the generic internal error.
      throw new UDDIException(
          10500,
          Messages.getString( "UDDI_MSG_Internal_Server_Error" ) );
    }
    // Reached when Supervisor is missing, the name is absent, or the name belongs to someone else.
    return false;
  }
}
