package com.novell.uddi.backend.edir;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.LdapException;
import com.novell.uddi.backend.BackendCache;
import com.novell.uddi.backend.BackendSaveBindingUddi;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingException;

import org.uddi4j.UDDIException;

/**
 * An eDirectory backend class for the save_binding UDDI API.
 */
public class EDirBackendSaveBindingUddi extends BackendSaveBindingUddi
{

  /**
   * The "eDir" spelling differs from the package name. Logging configuration must match this
   * string.
   */
  private static Logger logger = Logger.
      getLogger("com.novell.uddi.backend.eDir.EDirBackendSaveBindingUddi");

  public EDirBackendSaveBindingUddi( Connection conn, int op )
      throws UDDIException
  {
    super( conn, op );
  }

  public EDirBackendSaveBindingUddi( Connection conn, int op, Object parent )
      throws UDDIException
  {
    super( conn, op, parent );
  }

  /**
   * Is Current Authorized Name authorized to publish bindings.
   *
   * @return <code>true</code> if you  have rights to add attributes on the
   * Public branch in the directory..
   * @throws UDDIException if there was a problem communicating with the
   * directory server.
   */
  @Override
  public boolean isAuthorizedToPublishBinding() throws UDDIException
  {
    // The publish check reads rights on uddiDirContext, not on any particular business or service.
    // Having Add there is enough.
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
        logger.warning(
            MessageFormat.format(
            Messages.getString(
            "UDDI_MSG_Unable_to_read_ATTRIBUTE_from_ldap_server" ),
            uddiDirContext ) );
        logger.warning(
            MessageFormat.format(
            Messages.getString( "UDDI_MSG_ErrorCode_returned_is" ),
            new Integer( ex.getLdapResultCode() ) ) );
        logger.warning( ex.getMessage() );
      }

      // Error 101 is kept for communication failures so that callers can retry. All other LDAP
      // failures become 10500.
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
      if ( logger.isLoggable( Level.WARNING ) )
      {
        logger.warning(
            MessageFormat.format(
            Messages.getString(
            "UDDI_MSG_Unable_to_read_ATTRIBUTE_from_ldap_server" ),
            uddiDirContext ) );
        logger.warning( e.getMessage() );
      }
      throw new UDDIException(
          10500,
          Messages.getString( "UDDI_MSG_Internal_Server_Error" ) );
    }
    // Reached only after a successful rights read that showed no Add right.
    return false;
  }

  /**
   * Is specified Authorized Name the owner of specified service.
   *
   * @param key the key of the entity that is being queried for ownership.
   * @return <code>true</code> if you have supervisor rights to the entry of 
   *  interest and its authorized name equals the AuthrizedName..
   * @throws UDDIException if there was a problem communicating with the
   * directory server.
   */
  @Override
  public boolean isOwnerOfService( String key ) throws UDDIException
  {
    // The key is validated before the cache is consulted, so the cache lookups never receive a
    // null or empty key.
    if ( key == null || key.length() == 0 )
      throw new UDDIException(
          10210,
          MessageFormat.format(
          Messages.getString( "UDDI_MSG_A_valid_Key_must_be_specified" ),
          "ServiceKey" ) );

    // The authorized name is read from the businessEntity, the parent of
    // the businessService.
    try
    {
      // if businessService has moved, get the other dn
      String serviceDN = null;
      // getBackendHandle must return a BackendCache here. Any other handle type makes this cast
      // throw ClassCastException, which none of the catch blocks handle.
      BackendCache cache = ( BackendCache ) getBackendHandle();
      // A moved key is not resolved through the cache. Its DN is computed separately instead.
      if ( cache.isKeyMoved( key ) )
        serviceDN = getBusinessServiceDN( key );
      else
        serviceDN = cache.getDN( key, 1 );

      // check if the serviceKey is valid
      if ( serviceDN == null )
        throw new UDDIException(
            10210,
            MessageFormat.format(
            Messages.getString( "UDDI_MSG_Invalid_Service_Key___" ), key ) );

      // try to read rights that you have on the object.
      if ( EDirUtils.getNdsRightsForEntry( serviceDN, connection )
          .hasSupervisor() )
      {
        // check if the current authorized name is the owner of businessEntity
        String authName = getAuthorizedName( getParentDN( serviceDN ) );
        // The Supervisor right is checked on the service entry, but ownership is read from its
        // parent. Both must hold for the method to return true.
        if ( authName != null )
        {
          // Comparison ignores case, matching the other ownership checks in this backend.
          if ( authName.equalsIgnoreCase( connection.getPrincipal() ) )
            return true;
        }
        else
          logger.warning(
              MessageFormat.format(
              Messages.getString(
              "UDDI_MSG_Element_of_Element_does_not_have_Attribute" ),
              "BusinessEntity", "BusinessService", key, "AuthorizedName" ) );
      }
    }
    catch ( LdapException ex )
    {
      // Unlike the tModel and business checks, no LDAP code is singled out here. A missing entry
      // surfaces as a directory server error, not an invalid key.
      int errorCode = ex.getLdapResultCode();
      if ( logger.isLoggable( Level.WARNING ) )
      {
        logger.warning(
            MessageFormat.format(
            Messages.getString(
            "UDDI_MSG_Unable_to_read_rights_of_element_with_key" ),
            "BusinessService", key ) );
        logger.warning(
            MessageFormat.format(
            Messages.getString( "UDDI_MSG_ErrorCode_returned_is" ),
            new Integer( errorCode ) ) );
        logger.warning( ex.getMessage() );
      }
      // Communication failures map to 101 and everything else maps to 10500.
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
            "BusinessService", key ) );
        logger.warning( ex.getMessage() );
      }
      throw new UDDIException(
          10500,
          Messages.getString( "UDDI_MSG_Internal_Server_Error" ) );
    }
    catch ( NamingException ex )
    {
      // A NamingException is rethrown without being logged.
      throw new UDDIException(
          10500,
          Messages.getString( "UDDI_MSG_Internal_Server_Error" ) );
    }
    // Reached when the Supervisor right or a matching authorized name is absent.
    return false;
  }

  /**
   * Is specified Authorized Name the owner of specified binding.
   *
   * @param key the key of the entity that is being queried for ownership.
   * @return <code>true</code> if you have supervisor rights to the entry of 
   *  interest and its authorized name equals the AuthrizedName..
   * @throws UDDIException if there was a problem communicating with the
   * directory server.
   */
  @Override
  public boolean isOwnerOfBinding( String key ) throws UDDIException
  {
    // The key is validated first, so the cache and DN helpers never see null or empty input.
    if ( key == null || key.length() == 0 )
      throw new UDDIException(
          10210,
          MessageFormat.format(
          Messages.getString( "UDDI_MSG_A_valid_Key_must_be_specified" ),
          "BindingKey" ) );

    // The authorized name is read from the businessEntity, the grandparent
    // of the bindingTemplate.
    try
    {
      // if bindingTemplate has moved, get the other dn
      String bindingDN = null;
      // The cast assumes the backend handle is a BackendCache. Any other type throws
      // ClassCastException, which is not caught below.
      BackendCache cache = ( BackendCache ) getBackendHandle();
      // Moved bindings bypass the cache lookup and get their DN from getBindingTemplateDN.
      if ( cache.isKeyMoved( key ) )
        bindingDN = getBindingTemplateDN( key );
      else
        bindingDN = cache.getDN( key, 2 );

      // check if the bindingKey is valid
      if ( bindingDN == null )
        throw new UDDIException(
            10210,
            MessageFormat.format(
            Messages.getString( "UDDI_MSG_Invalid_Binding_Key___" ), key ) );

      // try to read rights that you have on the object.
      if ( EDirUtils.getNdsRightsForEntry( bindingDN, connection )
          .hasSupervisor() )
      {
        // check if the current authorized name is the owner of businessEntity
        String authName =
          getAuthorizedName( getParentDN( getParentDN( bindingDN ) ) );
        // Two getParentDN steps lead from the binding to its business entity. Removing one would
        // read the service's authorized name instead.
        if ( authName != null )
        {
          // A case-insensitive match with the connection principal is required. Supervisor rights
          // alone are not enough.
          if ( authName.equalsIgnoreCase( connection.getPrincipal() ) )
            return true;
        }
        else
          logger.warning(
              MessageFormat.format(
              Messages.getString(
              "UDDI_MSG_Element_of_Element_does_not_have_Attribute" ),
              "BusinessEntity", "BindingTemplate", key, "AuthorizedName" ) );
      }
    }
    catch ( LdapException ex )
    {
      // No result code gets special handling here. A missing binding entry becomes a 10500 server
      // error.
      int errorCode = ex.getLdapResultCode();
      if ( logger.isLoggable( Level.WARNING ) )
      {
        logger.warning(
            MessageFormat.format(
            Messages.getString(
            "UDDI_MSG_Unable_to_read_rights_of_element_with_key" ),
            "BindingTemplate", key ) );
        logger.warning(
            MessageFormat.format(
            Messages.getString( "UDDI_MSG_ErrorCode_returned_is" ),
            new Integer( errorCode ) ) );
        logger.warning( ex.getMessage() );
      }
      // Only a communication root cause maps to 101.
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
            "BindingTemplate", key ) );
        logger.warning( ex.getMessage() );
      }
      throw new UDDIException(
          10500,
          Messages.getString( "UDDI_MSG_Internal_Server_Error" ) );
    }
    catch ( NamingException ex )
    {
      // The NamingException is dropped without logging, and the caller sees a generic internal
      // error.
      throw new UDDIException(
          10500,
          Messages.getString( "UDDI_MSG_Internal_Server_Error" ) );
    }
    // Reached when the rights or the authorized name do not confirm ownership.
    return false;
  }
}
