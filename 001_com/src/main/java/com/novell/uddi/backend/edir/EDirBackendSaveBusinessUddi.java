package com.novell.uddi.backend.edir;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.CreateLdapEntry;
import com.novell.ecb.ldap.LdapException;
import com.novell.uddi.backend.BackendSaveBusinessUddi;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingException;

import org.uddi4j.UDDIException;

/**
 * An eDirectory backend class for the save_business UDDI API.
 */
public class EDirBackendSaveBusinessUddi extends BackendSaveBusinessUddi
{

  /**
   * The logger name uses "eDir", which differs from the package spelling.
   */
  private static Logger logger = Logger.
     getLogger("com.novell.uddi.backend.eDir.EDirBackendSaveBusinessUddi");

  /**
   * Initializes.
   */
  public EDirBackendSaveBusinessUddi( Connection conn ) throws UDDIException
  {
    super( conn );
  }

  /**
   * Is Current Authorized Name authorized to publish businesses.
   *
   * @return <code>true</code> if you  have rights to add attributes on the 
   * Public branch in the directory..
   * @throws UDDIException if there was a problem communicating with the
   * directory server.
   */
  @Override
  public boolean isAuthorizedToPublishBusiness() throws UDDIException
  {
    // Publishing a business requires the Add right on uddiDirContext. Any other outcome of a
    // successful read returns false.
    try
    {
      // try to read rights that you have on the object.
      if ( EDirUtils.getNdsRightsForEntry( uddiDirContext, connection )
          .hasAdd() )
        return true;
    }
    catch ( LdapException ex )
    {
      if ( logger.isLoggable( Level.WARNING ) )
      {
        logger.warning( MessageFormat.format(
            Messages.getString( "UDDI_MSG_Unable_to_read_ATTRIBUTE_from_ldap_server" ),
            uddiDirContext ) );
        logger.warning( MessageFormat.format(
            Messages.getString( "UDDI_MSG_ErrorCode_returned_is" ),
            new Integer( ex.getLdapResultCode() ) ) );
        logger.warning( ex.getMessage() );
      }

      // Error 101 signals a lost directory connection, and 10500 covers all other directory
      // failures.
      if ( ex.getRootCause() instanceof CommunicationException )
        throw new UDDIException( 101,
            Messages.getString( "UDDI_MSG_Directory_Communication_Error" ) );
      else
        throw new UDDIException( 10500,
            Messages.getString( "UDDI_MSG_Directory_Server_Error" ) );
    }
    catch ( CommandException e )
    {
      if ( logger.isLoggable( Level.WARNING ) )
      {
        logger.warning( MessageFormat.format(
            Messages.getString( "UDDI_MSG_Unable_to_read_ATTRIBUTE_from_ldap_server" ),
            uddiDirContext ) );

        logger.warning( e.getMessage() );
      }
      throw new UDDIException( 10500,
          Messages.getString( "UDDI_MSG_Internal_Server_Error" ) );
    }
    // Reached only when the rights read succeeded without Add.
    return false;
  }

  /**
   * Is specified Authorized Name the owner of specified entity.
   *
   * @param key the key of the entity that is being queried for ownership.
   * @return <code>true</code> if you have supervisor rights to the entry of 
   *  interest and its authorized name equals the AuthrizedName..
   * @throws UDDIException if there was a problem communicating with the
   * directory server.
   */
  @Override
  public boolean isOwnerOfEntity( String key ) throws UDDIException
  {
    // Empty and null keys are rejected before a DN is built from them.
    if ( key == null || key.length() == 0 )
      throw new UDDIException( 10210,
          MessageFormat.format(
          Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
          "BusinessKey" ) );

    // The DN comes from the key alone. A nonexistent business shows up as LDAP code 32 from the
    // rights read.
    String dn = createBusinessEntityDN( key );
    try
    {
      // try to read rights that you have on the object.
      // check if supervisor and if he's the owner business entity.
      if ( EDirUtils.getNdsRightsForEntry( dn, connection ).hasSupervisor() )
      {
        // check if the current authorized name is the owner
        String authName = getAuthorizedName( dn );
        // A missing authorized name is logged and counts as not owned.
        if ( authName != null )
        {
          // Ownership needs both the Supervisor right and a case-insensitive name match.
          if ( authName.equalsIgnoreCase( connection.getPrincipal() ) )
            return true;
        }
        else
          logger.warning( MessageFormat.format(
              Messages.getString( "UDDI_MSG_Element_does_not_have_Attribute" ),
              "BusinessEntity", key, "AuthorizedName" ) );
      }
    }
    catch ( LdapException ex )
    {
      // Code 32 becomes an invalid-key error and code 50 returns false quietly. Other codes are
      // logged and raised as directory errors.
      int errorCode = ex.getLdapResultCode();
      // no such object
      if ( errorCode == 32 )
        throw new UDDIException( 10210, MessageFormat.format(
            Messages.getString( "UDDI_MSG_Invalid_Business_Key___" ), key ) );

      // insufficient access rights: not the owner
      if ( errorCode == 50 )
        return false;

      if ( logger.isLoggable( Level.WARNING ) )
      {
        logger.warning( MessageFormat.format(
            Messages.getString( "UDDI_MSG_Unable_to_read_rights_of_element_with_key" ),
            "BusinessEntity", key ) );
        logger.warning( MessageFormat.format(
            Messages.getString( "UDDI_MSG_ErrorCode_returned_is" ),
            new Integer( errorCode ) ) );
        logger.warning( ex.getMessage() );
      }
      if ( ex.getRootCause() instanceof CommunicationException )
        throw new UDDIException( 101,
            Messages.getString( "UDDI_MSG_Directory_Communication_Error" ) );
      else
        throw new UDDIException( 10500,
            Messages.getString( "UDDI_MSG_Directory_Server_Error" ) );
    }
    catch ( CommandException ex )
    {
      if ( logger.isLoggable( Level.WARNING ) )
      {
        logger.warning( MessageFormat.format(
            Messages.getString( "UDDI_MSG_Unable_to_read_rights_of_element_with_key" ),
            "BusinessEntity", key ) );
        logger.warning( ex.getMessage() );
      }
      throw new UDDIException( 10500,
          Messages.getString( "UDDI_MSG_Internal_Server_Error" ) );
    }
    catch ( NamingException ex )
    {
      // A NamingException is not logged before being mapped to an internal error.
      throw new UDDIException( 10500,
          Messages.getString( "UDDI_MSG_Internal_Server_Error" ) );
    }

    // Reached when the Supervisor right or a matching authorized name is missing.
    return false;
  }

  /**
   * Adds the ACL attribute required by eDir to the entry.
   *
   * @param entry the ldap entry to add to ldap server
   */
  @Override
  protected void addAuthorizationAttributes( CreateLdapEntry entry )
  {
    // Both values are passed as one array, so the entry is created with the two ACL values
    // together.
    entry.addAttribute( "ACL", new String[] 
      {
        "17#subtree#[Inheritance Mask]#[Entry Rights]",
        "35#subtree#[Inheritance Mask]#[All Attributes Rights]" 
      } );
  }
}
