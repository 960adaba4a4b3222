package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.CreateLdapEntry;
import com.novell.ecb.ldap.DeleteLdapEntry;
import com.novell.ecb.ldap.LdapException;
import com.novell.ecb.ldap.ModifyLdapEntry;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.OverviewDoc;
import org.uddi4j.datatype.OverviewURL;
import org.uddi4j.datatype.binding.AccessPoint;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.HostingRedirector;
import org.uddi4j.datatype.binding.InstanceDetails;
import org.uddi4j.datatype.binding.InstanceParms;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;

/**
 * Publishing backend for binding templates. Writes go through updateConnection, and a BackendCache
 * keeps the DNs and attribute names of entries touched during one save. Throughout, kind code 1 is
 * passed for business services, 2 for binding templates and 3 for tModelInstanceInfo entries.
 */
public class BackendSaveBindingUddi extends BackendBindingUddi
{

   private BackendCache backendCache;
   private static Logger logger =
      Logger.getLogger(
         "com.novell.uddi.backend.BackendSaveBindingUddi");
   /**
    * Only the value 2 makes create and modify touch the parent service and business entity.
    */
   private int operationType = 0;

   /**
    * Shares an existing cache, passed as handle, so several backends in one operation see the same
    * DNs and deletions. The handle must be a BackendCache or the cast throws ClassCastException.
    */
   public BackendSaveBindingUddi(
      Connection connection,
      int operationType,
      Object    handle)
      throws UDDIException
   {
      super(connection);
      this.operationType = operationType;
      backendCache       = (BackendCache)handle;
   }

   /**
    * Starts with a fresh cache of its own for this connection and operation type.
    */
   public BackendSaveBindingUddi(
      Connection connection,
      int operationType)
      throws UDDIException
   {
      super(connection);
      this.operationType = operationType;
      backendCache       = new BackendCache(connection, operationType);
   }

   /**
    * Touches the parents of a binding: the uddiBusinessKey attribute of the
    * immediate parent business service and the uddiOperator attribute of the
    * grandparent business entity are rewritten.
    * <dl>
    * <dt>Input</dt>
    * <dd>String DN of the binding template</dd>
    * <dt>Output</dt>
    * <dd>None</dd>
    * <dt>Throws</dt>
    * <dd>LDAP errors are logged and ignored, except a lost directory
    *     connection, which throws UDDIException 101.  Other command
    *     errors are passed on as CommandException.
    * </dl>
    */
   private void touchBindingParents(String dn)
      throws CommandException, UDDIException
   {
      //
      // This function is called from
      //  createBindingTemplate
      //  modifyBindingTemplate
      //  moveBindingTemplate
      //
      // Update the parent businessService
      // Then update the parent businessEntity
      //
      ModifyLdapEntry comm_modifyServices = new ModifyLdapEntry();
      // The parent of a binding DN is its business service. The parent of that is the business
      // entity.
      String parentDN = getParentDN(dn);

      try
      {
         // One command object is reused for both modifies, first on the service and then on the
         // entity.
         comm_modifyServices.setLdapConnection(updateConnection);
         comm_modifyServices.setName(parentDN);

         // Set uddiBusinessKey attribute
         String uddiBusinessKey = getParentKey(parentDN);
         // The value written is the service's own parent key, that is, the key of its business
         // entity.
         comm_modifyServices.replaceAttribute("uddiBusinessKey", uddiBusinessKey);

         // Execute the modify command
         comm_modifyServices.execute();

         // Drops the uddiBusinessKey replacement so the second execute sends only uddiOperator to
         // the entity. Without this the entity would also get a uddiBusinessKey change.
         comm_modifyServices.getModificationSet().removeElementAt(0);

         // The grandparent of the binding, which is the business entity.
         comm_modifyServices.setName(getParentDN(parentDN));
         comm_modifyServices.replaceAttribute("uddiOperator",config.getOperatorsName());
         comm_modifyServices.execute();
      }
      catch (LdapException e)
      {
         // Process any errors
         int errCode = e.getLdapResultCode();
         // Failures here are only logged. The save goes on unless the directory connection itself
         // is lost.
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("Modification of the timestamp of Binding Template " + getName(dn) 
                        + " returned: " + errCode + " " + e.getMessage());
         }

         // Directory connection problem?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));
      }
   }

   /**
    * Always allows publishing the binding template.
    * Override this method to check a policy.
    */
   public boolean isAuthorizedToPublishBinding() throws UDDIException
   {
      // Subclasses may override this to enforce a publishing policy. Returning true lets every
      // caller publish.
      return true;
   }

   /**
    * Is the passed service key for an existing business service?
    * Returns true where a value exists else false. Key is a required
    * attribute hence the error message for a missing key.
    */
   public boolean isValidServiceKey(String serviceKey) throws UDDIException
   {
      if (logger.isLoggable(Level.FINE))
      {
         logger.fine("Searching for serviceKey: " + serviceKey);
      }

      // A null or empty key is rejected before any directory lookup, with UDDI error 10210.
      if ((serviceKey == null) || (serviceKey.length() == 0))
         throw new UDDIException(
            10210,
            MessageFormat.format(
               Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
               new Object[] { "ServiceKey" }));

      // LDAP errors other than a lost connection become 10500. Any other command failure becomes
      // 10500 with the internal-error text.
      try
      {
         // Let the backend cache decide whether the serviceKey is valid
         return backendCache.isValidServiceKey(serviceKey);
      }
      catch (LdapException e)
      {
         int errCode = e.getLdapResultCode();
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                  new Object[] { "BusinessService", serviceKey }));
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Couldn't contact directory server?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                  new Object[] { "BusinessService", serviceKey }));
            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }
   }

   /**
    * Same contract as isValidServiceKey, applied to binding keys (cache kind 2).
    */
   public boolean isValidBindingKey(String bindingKey) throws UDDIException
   {
      if (logger.isLoggable(Level.FINE))
      {
         logger.fine("Searching for bindingKey: " + bindingKey);
      }

      if ((bindingKey == null) || (bindingKey.length() == 0))
         throw new UDDIException(
            10210,
            MessageFormat.format(
               Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
               new Object[] { "BindingKey" }));

      try
      {
         // Let the backend cache decide whether the bindingKey is valid
         return backendCache.isValidBindingKey(bindingKey);
      }
      catch (LdapException e)
      {
         int errCode = e.getLdapResultCode();
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                  new Object[] { "BindingTemplate", bindingKey }));
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Couldn't contact directory server?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                  new Object[] { "BindingTemplate", bindingKey }));
            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }
   }

   /**
    * Unlike the other validators, this one reads the directory directly and does not use the
    * cache.
    */
   public boolean isValidTModelKey(String tModelKey) throws UDDIException
   {
      if (logger.isLoggable(Level.FINE))
      {
         logger.fine("Searching for tModelKey: " + tModelKey);
      }

      if ((tModelKey == null) || (tModelKey.length() == 0))
         throw new UDDIException(
            10210,
            MessageFormat.format(
               Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
               new Object[] { "TModelKey" }));

      // Read the DN from the ldap directory.
      try
      {
         String tModelDN = getTModelDN(tModelKey);
         if (tModelDN != null)
            return true;
         return false;
      }
      catch (LdapException e)
      {
         int errCode = e.getLdapResultCode();
         // No such object
         if (errCode == 32)
            return false;
            
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                  new Object[] { "tModel", tModelKey }));
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Couldn't contact directory server?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                  new Object[] { "tModel", tModelKey }));
            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }
   }

   /**
    * Ownership is decided by comparing the authorizedName on the business entity that holds the
    * service with the connection principal, ignoring case.
    */
   public boolean isOwnerOfService(String ServiceKey) throws UDDIException
   {
      if ((ServiceKey == null) || (ServiceKey.length() == 0))
         throw new UDDIException(
            10210,
            MessageFormat.format(
               Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
               new Object[] { "ServiceKey" }));

      try
      {
         String serviceDN = null;

         // Verify that the serviceKey is not deleted during save_*
         if (backendCache.isKeyDeleted(ServiceKey))
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
                  new Object[] { ServiceKey }));

         // Get the DN for the movedKey or the existingKey
         if (backendCache.isKeyMoved(ServiceKey))
            serviceDN = getBusinessServiceDN(ServiceKey);
         else
            serviceDN = backendCache.getDN(ServiceKey, BackendCache.SERVICE);

         if (serviceDN == null)
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
                  new Object[] { ServiceKey }));

         // Read the authorizedName of this Object's Parent DN
         String authName = getAuthorizedName(getParentDN(serviceDN)); 
         // A missing authorizedName is logged and treated as not owned.
         if (authName != null)
            return authName.equalsIgnoreCase(connection.getPrincipal());

         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Element_of_Element_does_not_have_Attribute"),
                  new Object[] {
                     "BusinessEntity",
                     "BusinessService",
                     ServiceKey,
                     "AuthorizedName" }));
         }

         return false;
      }
      catch (LdapException e)
      {
         int errCode = e.getLdapResultCode();

         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Unable_to_verify_ownership_with_key"),
                  new Object[] { "BusinessService", ServiceKey }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));

            logger.warning(e.getMessage());
         }

         // Couldn't contact directory server?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         // Print out error Messages
         logger.warning(
            MessageFormat.format(
               Messages.getString(
                  "UDDI_MSG_Unable_to_verify_ownership_with_key"),
               new Object[] { "BusinessService", ServiceKey }));

         logger.warning(e.getMessage());

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }
      catch (NamingException e)
      {
         // The exception text here is the message key itself, not a translated message.
         throw new UDDIException(
            10500,
            "UDDI_MSG_Internal_Server_Error");
      }
   }

   /**
    * Same as isOwnerOfService, but authorizedName is read two levels up: binding to service to
    * entity.
    */
   public boolean isOwnerOfBinding(String bindingKey) throws UDDIException
   {
      if ((bindingKey == null) || (bindingKey.length() == 0))
         throw new UDDIException(
            10210,
            MessageFormat.format(
               Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
               new Object[] { "BindingKey" }));

      try
      {
         String bindingDN = null;

         // Verify that the bindingKey is not deleted during save_*
         if (backendCache.isKeyDeleted(bindingKey))
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
                  new Object[] { bindingKey }));

         // Get the DN for the movedKey or the existingKey
         if (backendCache.isKeyMoved(bindingKey))
            bindingDN = getBindingTemplateDN(bindingKey);
         else
            bindingDN = backendCache.getDN(bindingKey, BackendCache.BINDING);

         if (bindingDN == null)
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
                  new Object[] { bindingKey }));

         // Read the authorizedName of this Object's grandParent DN
         String authName = getAuthorizedName(getParentDN(getParentDN(bindingDN)));

         if (authName != null)
            return authName.equalsIgnoreCase(connection.getPrincipal());

         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Element_of_Element_does_not_have_Attribute"),
                  new Object[] {
                     "BusinessEntity",
                     "BindingTemplate",
                     bindingKey,
                     "AuthorizedName" }));
         }

         return false;
      }
      catch (LdapException e)
      {
         int errCode = e.getLdapResultCode();

         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Unable_to_verify_ownership_with_key"),
                  new Object[] { "BindingTemplate", bindingKey }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));

            logger.warning(e.getMessage());
         }

         // Couldn't contact directory server?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         // Print out error Messages 
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Unable_to_verify_ownership_with_key"),
                  new Object[] { "BindingTemplate", bindingKey }));

            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }
      catch (NamingException e)
      {
         // The exception text here is the message key itself, not a translated message.
         throw new UDDIException(
            10500,
            "UDDI_MSG_Internal_Server_Error");
      }
   }

   /**
    * LDAP noSuchObject (32) for the service is reported as an invalid service key, 10210.
    */
   public int getCountOfBindings(String serviceKey) throws UDDIException
   {
      if (logger.isLoggable(Level.FINE))
         logger.fine("Searching for bindings under service: " + serviceKey);

      try
      {
         return backendCache.getBindingsCount(serviceKey); 
      }
      catch (LdapException e)
      {
         int errCode = e.getLdapResultCode();
         // No such object
         if (errCode == 32)
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
                  new Object[] { serviceKey }));

         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Search_For_Element_Under_Element_with_key_failed"),
                  new Object[] { "BindingTemplates", "BusinessService", serviceKey }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Couldn't contact directory server?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Search_For_Element_Under_Element_with_key_failed"),
                  new Object[] { "BindingTemplates", "BusinessService", serviceKey }));
            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }
   }

   public String getParentServiceKeyForBinding(String bindingTemplateKey)
      throws UDDIException
   {
      try
      {
         // Only the cached DN is consulted. A key with no cached DN is reported as invalid.
         String bindingDN = backendCache.getDN(bindingTemplateKey, BackendCache.BINDING);
         if (bindingDN == null)
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
                  new Object[] { bindingTemplateKey }));

         // The parent entry of a binding is its service, so the parent key is the service key.
         return getParentKey(bindingDN);
      }
      catch (LdapException e)
      {
         int errCode = e.getLdapResultCode();

         if (logger.isLoggable(Level.WARNING))
         {
            // Print out error Messages
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                  new Object[] { "BindingTemplate", bindingTemplateKey }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Couldn't contact directory server?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                  new Object[] { "BindingTemplate", bindingTemplateKey }));

            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }
   }

   /**
    * Answers from the attribute names cached for the binding, without reading its value.
    */
   public boolean isBindingHostingRedirector(String bindingTemplateKey)
      throws UDDIException
   {
      if (logger.isLoggable(Level.FINE))
         logger.fine(
            "Checking if binding with key : " + bindingTemplateKey
            + " contains a hosting redirector");

      try
      {
         // The returned list is used only for a membership test, so it is not modified here.
         List existingList = backendCache.getExistingAttrNames(bindingTemplateKey, BackendCache.BINDING);

         return (existingList.contains("uddiHostingRedirector") ? true : false);
      }
      catch (LdapException e)
      {
         int errCode = e.getLdapResultCode();

         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                  new Object[] { "BindingTemplate", bindingTemplateKey }));
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Couldn't contact directory server?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                  new Object[] { "BindingTemplate", bindingTemplateKey }));
            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }
   }

   /**
    * Creates the binding entry under its service, updates the cache, optionally touches the
    * parents, then creates each tModelInstanceInfo child. Children are created after the binding
    * because their DNs sit under it.
    */
   public void createBindingTemplate(BindingTemplate bindingTemplate)
      throws UDDIException
   {
      if (logger.isLoggable(Level.FINE))
         logger.fine(
            "Creating BindingTemplate for user: "
            + connection.getPrincipal());

      // Create a new CreateLdapEntry command
      CreateLdapEntry comm_createBinding = new CreateLdapEntry();

      // Add the objectClass attribute to the Object
      comm_createBinding.addAttribute("objectClass", "uddiBindingTemplate");

      // The binding key must already be assigned. It becomes the RDN, so a null key would produce
      // the text "uddiBindingKey=null".
      String bindingKey = bindingTemplate.getBindingKey();
      String serviceKey = bindingTemplate.getServiceKey();

      // Look up the DN of the parent service
      String serviceDN = null;
      try
      {
         // Get the DN for the existingKey
         serviceDN = backendCache.getDN(serviceKey, BackendCache.SERVICE);

         if (serviceDN == null)
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
                  new Object[] { serviceKey }));
      }
      catch (LdapException e)
      {
         int errCode = e.getLdapResultCode();
         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                  new Object[] { "BusinessService", serviceKey }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Couldn't contact directory server?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                  new Object[] { "BusinessService", serviceKey }));

            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }

      // Build the Distinguished Name from the Object's key
      String dn =
         new StringBuffer().append(
            "uddiBindingKey").append(
            "=").append(
            bindingKey).append(
            ",").append(
            serviceDN).toString();
      comm_createBinding.setName(dn);

      // Set uddiServiceKey attribute
      comm_createBinding.addAttribute("uddiServiceKey", serviceKey);

      // The description is an multi-valued array of strings
      List descriptionList = bindingTemplate.getDescriptionList();
      // An empty description list writes no attribute, because an empty multi-valued attribute
      // cannot be added.
      if ((descriptionList != null) && (descriptionList.size() > 0))
      {
         String[] descriptions = new String[descriptionList.size()];
         for (int i = 0, len = descriptionList.size(); i < len; i++)
         {
            descriptions[i] = ((Description)descriptionList.get(i)).getStringInstance();
         }

         // Set Description attribute values
         comm_createBinding.addAttribute("uddiDescription", descriptions);
      }

      // AccessPoint is a single string
      AccessPoint ap = bindingTemplate.getAccessPoint();
      if (ap != null)
      {
         // Set AccessPoint attribute
         comm_createBinding.addAttribute(
            "uddiAccessPoint",
            ap.getStringInstance());
      }

      // HostingRedirector is a complex structure
      HostingRedirector hr = bindingTemplate.getHostingRedirector();
      // Only the redirector's binding key is stored. The rest of the structure is not kept.
      if (hr != null)
      {
         comm_createBinding.addAttribute(
            "uddiHostingRedirector",
            hr.getBindingKey());
      }

      try
      {
         // Execute the create command
         comm_createBinding.setLdapConnection(updateConnection);
         comm_createBinding.execute();

         // A key deleted earlier in this save, for example by moveBindingTemplate, has stale or
         // absent cache data. Its attribute names are therefore recorded fresh from what was just
         // written.
         boolean isKeyExisting = true;
         // If the bindingKey was deleted before (e.g. while moving),
         // initialize the cache with DN and attribute names,
         // else just add the DN.
         if (backendCache.isKeyDeleted(bindingKey))
            isKeyExisting = false;

         // The attribute IDs are read back from the create command so that later modifies choose
         // add or replace correctly.
         if (!isKeyExisting)
         {
            // Record the names of the attributes just written
            List existingList = new ArrayList();

            //Store attributes in cache
            NamingEnumeration en = comm_createBinding.getAttributes().getIDs();
            for (; en.hasMoreElements(); )
               existingList.add(en.nextElement());

            // Add this DN to the existing set
            backendCache.addBindingDN(dn, existingList);
         }
         else
            // Just add the dn
            backendCache.addBindingDN(dn, null);

         // Modify the parent service and business attributes
         if (operationType == SAVE_BINDING)
            touchBindingParents(dn);

         // Handle the TModelInstanceInfos embedded in the bindingTemplate
         TModelInstanceDetails tmid = bindingTemplate.getTModelInstanceDetails();
         // The flag is passed down so each child also gets its attribute names cached when the
         // binding was recreated.
         if ((tmid != null) && (tmid.size() > 0))
         {
            List list = tmid.getTModelInstanceInfoList();
            int len = list.size();
            for (int i = 0; i < len; i++)
               createTmodelInstanceInfo(dn, ((TModelInstanceInfo)list.get(i)), isKeyExisting);
         }
      }
      catch (LdapException e)
      {
         // Process any errors
         int errCode = e.getLdapResultCode();

         // No such object
         if (errCode == 32)
         {
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
                  new Object[] { getParentKey(dn)}));
         }

         // Insufficient access rights
         if (errCode == 50)
            throw new UDDIException(
               10140,
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Service___"),
                  new Object[] { getParentKey(dn)}));

         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Unable_to_create_element"),
                  new Object[] { "BindingTemplate" }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Directory connection problem?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Unable_to_create_element"),
                  new Object[] { "BindingTemplate" }));

            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }
   }

   /**
    * Creates one tModelInstanceInfo entry under the binding DN given as parentDN. If the entry
    * already exists, it is modified instead.
    */
   private void createTmodelInstanceInfo(
      String parentDN,
      TModelInstanceInfo tmodelInstanceInfo,
      boolean isKeyExisting) throws UDDIException
   {
      if (logger.isLoggable(Level.FINE))
         logger.fine(
            "Creating TModelInstanceInfo for user: "
            + connection.getPrincipal());

      // Create a new CreateLdapEntry command
      CreateLdapEntry comm_createTmodelInstanceInfo = new CreateLdapEntry();

      // Add the objectClass attribute to the Object
      comm_createTmodelInstanceInfo.addAttribute(
         "objectClass",
         "uddiTModelInstanceInfo");

      String tmKey = tmodelInstanceInfo.getTModelKey();
      // The tModelKey forms the RDN, so a null key is refused before anything is written.
      if (tmKey == null)
      {
         throw new UDDIException(
            10210,
            Messages.getString("UDDI_MSG_tModelKey_is_not_provided_in_tModelInstanceInfo"));
      }
      // Build the Distinguished Name from the Object's key
      String dn =
         new StringBuffer().append(
            "uddiTModelKey").append(
            "=").append(
            tmKey).append(
            ",").append(
            parentDN).toString();
      comm_createTmodelInstanceInfo.setName(dn);

      // The description is an multi-valued array of strings
      List descriptionList   = tmodelInstanceInfo.getDescriptionList();
      // This method assumes getDescriptionList never returns null here. The binding code path
      // checks for null, but this one does not.
      int  descriptionLength = descriptionList.size();
      if (descriptionLength > 0)
      {
         String[] descriptions = new String[descriptionLength];
         for (int i = 0; i < descriptionLength; i++)
            descriptions[i] = ((Description)descriptionList.get(i)).getStringInstance();

         // Set Description attribute values
         comm_createTmodelInstanceInfo.addAttribute("uddiDescription", descriptions);
      }

      // InstanceDetails elements are an optional structure
      InstanceDetails id = tmodelInstanceInfo.getInstanceDetails();
      if (id != null)
      {
         // InstanceDetails Description is an multi-valued array of strings
         List idescriptionList = id.getDescriptionList();
         descriptionLength     = idescriptionList.size();
         if (descriptionLength > 0)
         {
            String[] descriptions = new String[descriptionLength];

            for (int i = 0; i < descriptionLength; i++)
               descriptions[i] =
                  ((Description)idescriptionList.get(i)).getStringInstance();

            // Set InstanceDetails Description attribute values
            comm_createTmodelInstanceInfo.addAttribute("uddiInstanceDescription", descriptions);
         }

         // OverviewDoc elements are an optional structure
         OverviewDoc od = id.getOverviewDoc();
         if (od != null)
         {
            // OverviewDoc Description is an multi-valued array of strings
            List odescriptionList = od.getDescriptionList();
            descriptionLength     = odescriptionList.size();
            if (descriptionLength > 0)
            {
               String[] descriptions = new String[descriptionLength];

               for (int i = 0; i < descriptionLength; i++)
                  descriptions[i] = ((Description)odescriptionList.get(i)).getStringInstance();

               // Set OverviewDoc attribute values
               comm_createTmodelInstanceInfo.addAttribute("uddiOverviewDescription", descriptions);
            }

            // OverviewURL elements are an optional structure
            OverviewURL ovrURL = od.getOverviewURL();
            // A URL element whose text is null writes nothing.
            if (ovrURL != null)
            {
               // OverviewURL attribute value
               String overViewURL = ovrURL.getText();

               if (overViewURL != null)
                  comm_createTmodelInstanceInfo.addAttribute("uddiOverviewURL", overViewURL);
            }
         }

         // InstanceParms is an optional parameter
         InstanceParms ip = id.getInstanceParms();
         if (ip != null)
         {
            // Instance Parameters values
            String instanceParms = ip.getText();
            comm_createTmodelInstanceInfo.addAttribute(
               "uddiInstanceParms",
               instanceParms);
         }
      }

      try
      {
         // Execute the create command
         comm_createTmodelInstanceInfo.setLdapConnection(updateConnection);
         comm_createTmodelInstanceInfo.execute();

         // Add this DN to the existing set
         if (!isKeyExisting)
         {
            // Get all existing attributes from the CreateLdapEntry command
            List existingList = new ArrayList();
            NamingEnumeration tmEn =
               comm_createTmodelInstanceInfo.getAttributes().getIDs();
            for (; tmEn.hasMoreElements(); )
               existingList.add(tmEn.nextElement());
            backendCache.addTMInfoDN(dn, existingList);
         }
         else
            // Just add the dn
            backendCache.addTMInfoDN(dn, null);
      }
      catch (LdapException e)
      {
         // Process any errors
         int errCode = e.getLdapResultCode();

         // Entry already exists: modify it instead
         if (errCode == 68)
         {
            modifyTmodelInstanceInfo(parentDN, tmodelInstanceInfo);
            return;
         }

         // No such object
         if (errCode == 32)
         {
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
                  new Object[] { getName(parentDN)}));
         }

         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Unable_to_create_element"),
                  new Object[] { "TModelInstanceInfo" }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Directory connection problem?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Unable_to_create_element"),
                  new Object[] { "TModelInstanceInfo" }));

            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }
   }

   /**
    * Get the list of tModel keys of the TModelInstanceInfos under the binding.
    */
   private List getTModelInfosForBinding(String bindingDN)
      throws UDDIException
   {
      if (logger.isLoggable(Level.FINE))
         logger.fine(
            "Searching for TModelInstanceInfo under binding: " + getName(bindingDN));

      try
      {
         String bindingKey = getName(bindingDN);
         List dnList = backendCache.getTMInfosDNs(bindingKey);

         List keyList = new ArrayList(dnList.size());

         for (int i = 0, len = dnList.size(); i < len; i++)
         {
            String key = getName((String)dnList.get(i));
            keyList.add(key);
         }

         return keyList;
      }
      catch (LdapException e)
      {
         int errCode = e.getLdapResultCode();
         // Entry doesn't exist?
         if (errCode == 32)
         {
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
                  new Object[] { getName(bindingDN)}));
         }

         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Entity_Failed"),
                  new Object[] { "TModelInstanceInfo" }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Couldn't contact directory server?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Entity_Failed"),
                  new Object[] { "TModelInstanceInfo" }));

            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }
   }

   /**
    * Updates the binding's own attributes in one modify, then reconciles its tModelInstanceInfo
    * children. The children step runs outside the first try, so a failure there leaves the binding
    * attributes already changed.
    */
   public void modifyBindingTemplate(BindingTemplate bindingTemplate)
      throws UDDIException
   {
      String bindingKey = bindingTemplate.getBindingKey();
      if (logger.isLoggable(Level.FINE))
         logger.fine(
            "Modifying Binding Template "
            + bindingKey
            + " for user: "
            + connection.getPrincipal());

      // Look up the DN of the binding
      String bindingDN = null;
      try
      {
         // Only the cached DN is used. An unknown key is reported as 10210.
         bindingDN = backendCache.getDN(bindingKey, BackendCache.BINDING);

         if (bindingDN == null)
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
                  new Object[] { bindingKey }));
      }
      catch (LdapException e)
      {
         int errCode = e.getLdapResultCode();
         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                  new Object[] { "BindingTemplate", bindingKey }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Couldn't contact directory server?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
                  new Object[] { "BindingTemplate", bindingKey }));

            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }

      // Create a new ModifyLdapEntry command
      ModifyLdapEntry comm_modifyBinding = new ModifyLdapEntry();

      try
      {
         comm_modifyBinding.setLdapConnection(updateConnection);
         comm_modifyBinding.setName(bindingDN);

         // Lookup the existing attribute names for the dn 
         List existingNameList = backendCache.getExistingAttrNames(bindingKey, BackendCache.BINDING);

         /**
          ***********  Handle bindingTemplate attributes ******************
          **/
         // The description is an multi-valued array of strings
         List descriptionList   = bindingTemplate.getDescriptionList();
         int  descriptionLength = 0;
         if (descriptionList != null)
            descriptionLength = descriptionList.size();

         // Set the description to new value(s) or remove the attribute
         if (descriptionLength > 0)
         {
            String[] descriptions = new String[descriptionLength];
            for (int i = 0; i < descriptionLength; i++)
               descriptions[i] = ((Description)descriptionList.get(i)).getStringInstance();

            // If the descrption attribute is already existing, modify the attribute
            if (existingNameList.contains("uddiDescription"))
               comm_modifyBinding.replaceAttribute("uddiDescription", descriptions);
            else
            {
               // Else add the attribute and the corresponding value
               comm_modifyBinding.addAttribute("uddiDescription", descriptions);
               // The cached name list is kept in step with the pending change. It is stored only
               // after execute succeeds, so a failed modify leaves the cache as it was.
               existingNameList.add("uddiDescription");
            }
         }

         // Remove the attribute description, whose value may not pass the schema requirement
         else  if (existingNameList.contains("uddiDescription"))
         {
            // Remove the attribute, if the attribute is already existing on server
            comm_modifyBinding.removeAttribute("uddiDescription");
            existingNameList.remove("uddiDescription");
         }
         // If neither description attribute in server nor new description value,
         // Then just do nothing.

         // AccessPoint is a single string
         AccessPoint ap = bindingTemplate.getAccessPoint();

         // Set the accessPoint to new value(s) or remove the attribute
         if (ap != null)
         {
            // If the accessPoint attribute is already existing, modify the attribute
            if (existingNameList.contains("uddiAccessPoint"))
               comm_modifyBinding.replaceAttribute("uddiAccessPoint", ap.getStringInstance());
            else
            {
               // Else add the attribute and the corresponding value
               comm_modifyBinding.addAttribute("uddiAccessPoint", ap.getStringInstance());
               existingNameList.add("uddiAccessPoint");
            }
         }
         // Remove the attribute accessPoint, whose value may not pass the schema requirement
         else if (existingNameList.contains("uddiAccessPoint"))
         {
            // Remove the attribute, if the attribute is already existing on server
            comm_modifyBinding.removeAttribute("uddiAccessPoint");
            existingNameList.remove("uddiAccessPoint");
         }
         // If neither accessPoint attribute in server nor new accessPoint value,
         // Then just do nothing.

         // HostingRedirector is a complex structure but LDAParized to single string
         HostingRedirector hr = bindingTemplate.getHostingRedirector();

         // Set the hostingRedirector to new value(s) or remove the attribute
         if (hr != null)
         {
            // If the hostingRedirector attribute is already existing, modify the attribute
            if (existingNameList.contains("uddiHostingRedirector"))
               comm_modifyBinding.replaceAttribute("uddiHostingRedirector", hr.getBindingKey());
            else
            {
               // Else add the attribute and the corresponding value
               comm_modifyBinding.addAttribute("uddiHostingRedirector", hr.getBindingKey());
               existingNameList.add("uddiHostingRedirector");
            }
         }
         // Remove the attribute hostingRedirector, whose value may not pass the schema requirement
         else if (existingNameList.contains("uddiHostingRedirector"))
         {
            // Remove the attribute, if the attribute is already existing on server
            comm_modifyBinding.removeAttribute("uddiHostingRedirector");
            existingNameList.remove("uddiHostingRedirector");
         }
         // If neither hostingRedirector attribute in server nor new hostingRedirector value,
         // Then just do nothing.

         // Execute the modify command
         comm_modifyBinding.execute();

         // Store the updated attribute names in the cache.
         backendCache.setExistingAttrNames(bindingKey, BackendCache.BINDING, existingNameList);

         /**
          *************** Modify the parent service attributes ****************
          **/
         if (operationType == SAVE_BINDING)
            touchBindingParents(bindingDN);
      }
      catch (LdapException e)
      {
         // Process any errors
         int errCode = e.getLdapResultCode();

         // No such object
         if (errCode == 32)
         {
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
                  new Object[] { bindingKey}));
         }

         // Insufficient access rights
         if (errCode == 50)
            throw new UDDIException(
               10140,
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_The_user_has_insufficient_rights_over_the_Binding_Template___"),
                  new Object[] { bindingKey}));

         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Unable_to_modify_element_with_key"),
                  new Object[] { "BindingTemplate", bindingKey }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Directory connection problem?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Unable_to_modify_element_with_key"),
                  new Object[] { "BindingTemplate", bindingKey }));

            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }

      // Handle the embedded TModelInstanceInfos
      List oldList;
      ArrayList newList;
      TModelInstanceDetails td;

      /*********  Handle tmodelInstanceInfo attributes *********/
      oldList = getTModelInfosForBinding(bindingDN);
      newList = new ArrayList();

      td = bindingTemplate.getTModelInstanceDetails();
      if ((td != null) && (td.size() > 0))
      {
         List list = td.getTModelInstanceInfoList();
         int len = list.size();
         for (int i = 0; i < len; i++)
         {
            // Make a list of the new TModelInfoKeys
            String tModelKey =
               ((TModelInstanceInfo)list.get(i)).getTModelKey();

            // Update this TModelInstanceInfo.
            // If the tModelInfo was in the old list then update it
            // else, create it
            if (!oldList.contains(tModelKey))
               createTmodelInstanceInfo(
                  bindingDN,
                  (TModelInstanceInfo)list.get(i), false);
            else
               modifyTmodelInstanceInfo(
                  bindingDN,
                  (TModelInstanceInfo)list.get(i));

            // Add the key to the newList
            newList.add(tModelKey);
         }
      }

      // Now delete all remaining TModelInfos
      ArrayList removeList = new ArrayList();
      // Any old key missing from the request is deleted. An empty or absent TModelInstanceDetails
      // therefore removes every child.
      for (int i = 0, len = oldList.size(); i < len; i++)
      {
         if (!newList.contains(oldList.get(i)))
            removeList.add(
               new StringBuffer().append("uddiTModelKey").append("=").append(
                  oldList.get(i)).append(
                  ",").append(bindingDN).toString());
      }
      if (removeList.size() > 0)
         deleteTModelInstanceInfos(removeList);
   }

   /**
    * Rewrites one tModelInstanceInfo entry so its attributes match the request. Any optional part
    * the request leaves out is removed from the entry.
    */
   private void modifyTmodelInstanceInfo(
      String parentDN,
      TModelInstanceInfo tmodelInstanceInfo)
      throws UDDIException
   {
      if (logger.isLoggable(Level.FINE))
      {
         logger.fine(
            "Modifying TModelInstanceInfo under Binding template "
            + parentDN + " for user: " + connection.getPrincipal());
      }

      String tkey = tmodelInstanceInfo.getTModelKey();
      String dn;
      dn =
         new StringBuffer().append(
            "uddiTModelKey").append(
            "=").append(
            tkey).append(
            ",").append(
            parentDN).toString();

      // Create a new ModifyLdapEntry command
      ModifyLdapEntry comm_modifyTmodelInstanceInfo;

      comm_modifyTmodelInstanceInfo = new ModifyLdapEntry();
      try
      {
         comm_modifyTmodelInstanceInfo.setLdapConnection(updateConnection);

         // Unlike bindings, this entry's cached names are keyed by its full DN.
         List existingNameList = backendCache.getExistingAttrNames(dn, BackendCache.TMODELINSTANCEINFO);
         comm_modifyTmodelInstanceInfo.setName(dn);

         /*******   Handle TModelInstanceInfo attributes *******/
         // The description is an multi-valued array of strings
         List descriptionList   = tmodelInstanceInfo.getDescriptionList();
         // This assumes the description list is never null.
         int  descriptionLength = descriptionList.size();

         // Set the description to new value(s) or remove the attribute
         if (descriptionLength > 0)
         {
            String[] descriptions = new String[descriptionLength];
            for (int i = 0; i < descriptionLength; i++)
               descriptions[i] = ((Description)descriptionList.get(i)).getStringInstance();

            // set the attribute name to the attribute name list
            if (existingNameList.contains("uddiDescription"))
               comm_modifyTmodelInstanceInfo.replaceAttribute("uddiDescription", descriptions);
            else
            {
               // Else add the attribute and the corresponding value
               comm_modifyTmodelInstanceInfo.addAttribute("uddiDescription", descriptions);
               existingNameList.add("uddiDescription");
            }
         }
         // Remove the attribute description, whose value may not pass the schema requirement
         else  if (existingNameList.contains("uddiDescription"))
         {
            // Remove the attribute, if the attribute is already existing on server
            comm_modifyTmodelInstanceInfo.removeAttribute("uddiDescription");
            existingNameList.remove("uddiDescription");
         }
         // If neither description attribute in server nor new description value,
         // Then just do nothing.

         InstanceDetails id = tmodelInstanceInfo.getInstanceDetails();
         if (id != null)
         {
            // Instance Details Description is an multi-valued array of strings
            List idescriptionList = id.getDescriptionList();

            descriptionLength = idescriptionList.size();

            // Set the description to new value(s) or remove the attribute
            if (descriptionLength > 0)
            {
               String[] descriptions = new String[descriptionLength];
               for (int i = 0; i < descriptionLength; i++)
                  descriptions[i] = ((Description)idescriptionList.get(i)).getStringInstance();

               // set the attribute name to the attribute name list
               if (existingNameList.contains("uddiInstanceDescription"))
                  comm_modifyTmodelInstanceInfo.replaceAttribute("uddiInstanceDescription", descriptions);
               else
               {
                  // Else add the attribute and the corresponding value
                  comm_modifyTmodelInstanceInfo.addAttribute("uddiInstanceDescription", descriptions);
                  existingNameList.add("uddiInstanceDescription");
               }
            }
            // Remove the attribute description, whose value may not pass the schema requirement
            else if (existingNameList.contains("uddiInstanceDescription"))
            {
               // Remove the attribute, if the attribute is already existing on server
               comm_modifyTmodelInstanceInfo.removeAttribute("uddiInstanceDescription");
               existingNameList.remove("uddiInstanceDescription");
            }
            // If neither instance description attribute in server nor new value,
            // Then just do nothing.

            // OverviewDoc elements are an optional structure
            OverviewDoc od = id.getOverviewDoc();
            if (od != null)
            {
               // OverviewDoc Description is a multi-valued array of Strings
               List odescriptionList = od.getDescriptionList();
               descriptionLength     = odescriptionList.size();

               // Set the overview description to new value(s) or remove the attribute
               if (descriptionLength > 0)
               {
                  String[] descriptions = new String[descriptionLength];
                  for (int i = 0; i < descriptionLength; i++)
                     descriptions[i] = (
                        (Description)odescriptionList.get(
                           i)).getStringInstance();

                  // Set OverviewDoc attribute values to the attribute value list
                  if (existingNameList.contains("uddiOverviewDescription"))
                     comm_modifyTmodelInstanceInfo.replaceAttribute(
                        "uddiOverviewDescription",
                        descriptions);
                  else
                  {
                     // Else add the attribute and the corresponding value
                     comm_modifyTmodelInstanceInfo.addAttribute(
                        "uddiOverviewDescription",
                        descriptions);
                     existingNameList.add("uddiOverviewDescription");
                  }
               }
               // Remove the attribute overview description, whose value may not pass the schema requirement
               else if (existingNameList.contains("uddiOverviewDescription"))
               {
                  // Remove the attribute, if the attribute is already existing on server
                  comm_modifyTmodelInstanceInfo.removeAttribute("uddiOverviewDescription");
                  existingNameList.remove("uddiOverviewDescription");
               }
               // If neither overview description attribute in server nor new value,
               // Then just do nothing.

               // OverviewURL elements are an optional structure
               OverviewURL ovrURL = od.getOverviewURL();
               if (ovrURL != null)
               {
                  // OverviewURL attribute value
                  String overViewURL = ovrURL.getText();

                  // Set the overview URL to new value(s) or remove the attribute
                  if (overViewURL != null)
                  {
                     // If the overviewURL attribute is already existing, modify the attribute
                     if (existingNameList.contains("uddiOverviewURL"))
                        comm_modifyTmodelInstanceInfo.replaceAttribute("uddiOverviewURL", overViewURL);
                     else
                     {
                        // Else add the attribute and the corresponding value
                        comm_modifyTmodelInstanceInfo.addAttribute("uddiOverviewURL", overViewURL);
                        existingNameList.add("uddiOverviewURL");
                     }
                  }
                  // Remove the attribute overview URL, whose value may not pass the schema requirement
                  else if (existingNameList.contains("uddiOverviewURL"))
                  {
                     // Remove the attribute, if the attribute is already existing on server
                     comm_modifyTmodelInstanceInfo.removeAttribute("uddiOverviewURL");
                     existingNameList.remove("uddiOverviewURL");
                  }
                  // If neither overview URL attribute in server nor new value,
                  // Then just do nothing.
               }
               // Remove the attribute overview URL, whose value may not pass the schema requirement
               else if (existingNameList.contains("uddiOverviewURL"))
               {
                  // Remove the attribute, if the attribute is already existing on server
                  comm_modifyTmodelInstanceInfo.removeAttribute("uddiOverviewURL");
                  existingNameList.remove("uddiOverviewURL");
               }
               // If neither overview URL attribute in server nor new value,
               // Then just do nothing.
            }
            // Remove the attribute overview description, whose value may not pass the schema requirement
            else
            {
               if (existingNameList.contains("uddiOverviewDescription"))
               {
                  // Remove the attribute, if the attribute is already existing on server
                  comm_modifyTmodelInstanceInfo.removeAttribute("uddiOverviewDescription");
                  existingNameList.remove("uddiOverviewDescription");
               }

               // Remove the attribute overview URL, whose value may not pass the schema requirement
               if (existingNameList.contains("uddiOverviewURL"))
               {
                  // Remove the attribute, if the attribute is already existing on server
                  comm_modifyTmodelInstanceInfo.removeAttribute("uddiOverviewURL");
                  existingNameList.remove("uddiOverviewURL");
               }
            }

            // InstanceParms is an optional parameter
            InstanceParms ip = id.getInstanceParms();

            if (ip != null)
            {
               // Instance Parameters values
               String instanceParms = ip.getText();

               // If the instanceParm attribute is already existing, modify the attribute
               if (existingNameList.contains("uddiInstanceParms"))
                  comm_modifyTmodelInstanceInfo.replaceAttribute("uddiInstanceParms", instanceParms);
               else
               {
                  // Else add the attribute and the corresponding value
                  comm_modifyTmodelInstanceInfo.addAttribute("uddiInstanceParms", instanceParms);
                  existingNameList.add("uddiInstanceParms");
               }
            }
            // Remove the attribute instance parm, whose value may not pass the schema requirement
            else if (existingNameList.contains("uddiInstanceParms"))
            {
               // Remove the attribute, if the attribute is already existing on server
               comm_modifyTmodelInstanceInfo.removeAttribute("uddiInstanceParms");
               existingNameList.remove("uddiInstanceParms");
            }
            // If neither instance parm attribute in server nor new value,
            // Then just do nothing.
         }
         // Remove the attribute instance description, whose value may not pass the schema requirement
         else
         {
            if (existingNameList.contains("uddiInstanceDescription"))
            {
               // Remove the attribute, if the attribute is already existing on server
               comm_modifyTmodelInstanceInfo.removeAttribute("uddiInstanceDescription");
               existingNameList.remove("uddiInstanceDescription");
            }

            // Remove the attribute overview description, whose value may not pass the schema requirement
            if (existingNameList.contains("uddiOverviewDescription"))
            {
               // Remove the attribute, if the attribute is already existing on server
               comm_modifyTmodelInstanceInfo.removeAttribute("uddiOverviewDescription");
               existingNameList.remove("uddiOverviewDescription");
            }

            if (existingNameList.contains("uddiOverviewURL"))
            {
               // Remove the attribute, if the attribute is already existing on server
               comm_modifyTmodelInstanceInfo.removeAttribute("uddiOverviewURL");
               existingNameList.remove("uddiOverviewURL");
            }

            // Remove the attribute instance parm, whose value may not pass the schema requirement
            if (existingNameList.contains("uddiInstanceParms"))
            {
               // Remove the attribute, if the attribute is already existing on server
               comm_modifyTmodelInstanceInfo.removeAttribute("uddiInstanceParms");
               existingNameList.remove("uddiInstanceParms");
            }
         }

         // Execute the modify command
         comm_modifyTmodelInstanceInfo.execute();
         // The cache is written only after a successful execute.
         backendCache.setExistingAttrNames(dn, BackendCache.TMODELINSTANCEINFO, existingNameList);
      }
      catch (LdapException e)
      {
         // Process any errors
         int errCode = e.getLdapResultCode();

         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Unable_to_modify_element_under_element_with_key"),
                  new Object[] { "TModelInstanceInfo", "BindingTemplate", getName(parentDN)}));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ElementKey_is"),
                  new Object[] {"TModelInstanceInfo", tkey }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Directory connection problem?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Unable_to_modify_element_under_element_with_key"),
                  new Object[] { "TModelInstanceInfo", "BindingTemplate", getName(parentDN) }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ElementKey_is"),
                  new Object[] {"TModelInstanceInfo", tkey }));
            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }
   }

   /**
    * Deletes each DN in list order and drops it from the cache as it goes. The first failure stops
    * the loop, and entries already deleted stay deleted. infoDN names the failing entry in the
    * log.
    */
   private void deleteTModelInstanceInfos(List existingList)
      throws UDDIException
   {
      if (logger.isLoggable(Level.FINE))
         logger.fine(
            "Deleting TModelInstanceInfo for user: "
            + connection.getPrincipal());

      String infoDN = null;
      try
      {
         // Create a new DeleteLdapEntry command
         DeleteLdapEntry comm_deleteTmodelInstanceInfo = new DeleteLdapEntry();

         comm_deleteTmodelInstanceInfo.setLdapConnection(updateConnection);
         for (int i = 0, len = existingList.size(); i < len; i++)
         {
            infoDN = (String)existingList.get(i);
            comm_deleteTmodelInstanceInfo.setName(infoDN);

            // Execute the Ldap operation
            comm_deleteTmodelInstanceInfo.execute();

            // Remove this DN from the cache
            backendCache.removeEntry(infoDN, BackendCache.TMODELINSTANCEINFO);
         }
      }
      catch (LdapException e)
      {
         // Process any errors
         int errCode = e.getLdapResultCode();

         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Unable_to_delete_element_under_element_with_key"),
                  new Object[] { "TModelInstanceInfo", "BindingTemplate", getParentKey(infoDN)}));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ElementKey_is"),
                  new Object[] {"TModelInstanceInfo", getName(infoDN) }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Directory connection problem?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Unable_to_delete_element_under_element_with_key"),
                  new Object[] {"TModelInstanceInfo", "BindingTemplate", getParentKey(infoDN) }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ElementKey_is"),
                  new Object[] {"TModelInstanceInfo", getName(infoDN)}));
            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }
   }

   /**
    * A move is a delete followed by a create under the service named in the template. Each step
    * depends on the one before it, so the order must be kept.
    */
   public void moveBindingTemplate(
      BindingTemplate bindingTemplate,
      String oldServiceKey)
      throws UDDIException
   {
      String bindingKey = bindingTemplate.getBindingKey();
      if (logger.isLoggable(Level.FINE))
         logger.fine(
            "Moving Binding "
            + bindingKey
            + " from Service "
            + oldServiceKey);

      try
      {
         // Get the DN
         String bindingDN = backendCache.getDN(bindingKey, BackendCache.BINDING);
         if (bindingDN == null)
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
                  new Object[] { bindingKey }));

         // The old parents are touched while the binding still sits under them, because after the
         // delete the old DN is gone. This runs whatever the operation type.
         touchBindingParents(bindingDN);
         // Trustees are read before the delete, since the entry holding them is about to be
         // removed.
         Attribute trustees = getTrusteesOfBinding(bindingDN);

         // Delete the bindingTemplate
         deleteEntry(bindingKey, 2);

         // Create the bindingTemplate
         createBindingTemplate(bindingTemplate);

         // Copy the trustees to the recreated binding
         if (trustees != null)
         {
            String serviceKey = bindingTemplate.getServiceKey();
            String serviceDN = backendCache.getDN(serviceKey, BackendCache.SERVICE);
            if (serviceDN == null)
               throw new UDDIException(
                  10210,
                  MessageFormat.format(
                     Messages.getString("UDDI_MSG_Invalid_Service_Key___"),
                     new Object[] { serviceKey}));

            // Build DN
            bindingDN =
               new StringBuffer().append("uddiBindingKey").append(
                  "=").append(
                  bindingKey).append(
                  ",").append(
                  serviceDN).toString();
            modifyTrusteeOfBinding(bindingDN, trustees);
         }
      }
      catch (LdapException e)
      {
         // Process any errors
         int errCode = e.getLdapResultCode();

         // No such object
         if (errCode == 32)
         {
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
                  new Object[] { bindingKey}));
         }

         // Insufficient access rights
         if (errCode == 50)
            throw new UDDIException(
               10140,
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_The_user_has_insufficient_rights_over_the_Binding_Template___"),
                  new Object[] { bindingKey}));

         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Unable_to_delete_element_with_key"),
                  new Object[] { "BindingTemplate", bindingKey }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Directory connection problem?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Unable_to_delete_element_with_key"),
                  new Object[] { "BindingTemplate", bindingKey }));

            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }
   }

   public void deleteBindingTemplate(String bindingKey) throws UDDIException
   {
      if (logger.isLoggable(Level.FINE))
         logger.fine("Deleting Binding Template " + bindingKey);

      try
      {
         // Get the DN
         String bindingDN = backendCache.getDN(bindingKey, BackendCache.BINDING);
         // If the cache has no DN, the directory is searched by key instead.
         if (bindingDN == null)
            bindingDN = getBindingTemplateDN(bindingKey);

         if (bindingDN == null)
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
                  new Object[] { bindingKey }));

         deleteEntry(bindingKey, 2);
      }
      catch (LdapException e)
      {
         // Process any errors
         int errCode = e.getLdapResultCode();

         // No such object
         if (errCode == 32)
         {
            throw new UDDIException(
               10210,
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_Invalid_Binding_Key___"),
                  new Object[] { bindingKey}));
         }

         // Insufficient access rights
         if (errCode == 50)
            throw new UDDIException(
               10140,
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_The_user_has_insufficient_rights_over_the_Binding_Template___"),
                  new Object[] { bindingKey}));

         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Unable_to_delete_element_with_key"),
                  new Object[] { "BindingTemplate", bindingKey }));

            logger.warning(
               MessageFormat.format(
                  Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                  new Object[] { new Integer(errCode)}));
            logger.warning(e.getMessage());
         }

         // Directory connection problem?
         if (e.getRootCause() instanceof CommunicationException)
            throw new UDDIException(
               101,
               Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         // Couldn't handle error.so return internal error
         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
      catch (CommandException e)
      {
         // Print out error Messages
         if (logger.isLoggable(Level.WARNING))
         {
            logger.warning(
               MessageFormat.format(
                  Messages.getString(
                     "UDDI_MSG_Unable_to_delete_element_with_key"),
                  new Object[] { "BindingTemplate", bindingKey }));

            logger.warning(e.getMessage());
         }

         throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Internal_Server_Error"));
      }

   }

   /**
    * The default returns null, so a move copies no trustees. Subclasses may override this.
    */
   protected Attribute getTrusteesOfBinding(String bindingDN)
      throws CommandException, UDDIException
   {
      return null;
   }

   /**
    * The default does nothing. A subclass that returns trustees should also apply them here.
    */
   protected void modifyTrusteeOfBinding(
      String bindingDN,
      Attribute myTrustees)
      throws UDDIException
   {
   }

   /**
    * Replaces the cache so this backend shares state with another. The handle must be a
    * BackendCache.
    */
   public void setBackendHandle(Object handle) throws UDDIException
   {
      backendCache = (BackendCache)handle;
   }

   public java.lang.Object getBackendHandle()
   {
      return backendCache;
   }

   /**
    * Deletes the entry for key together with everything beneath it. LDAP removes only leaf
    * entries, so the cache must list children before their parent. A failure stops the loop, and
    * the cache entry for the key is then left in place.
    */
   private void deleteEntry(String key, int operation)
      throws CommandException, UDDIException
   {
      // Delete all children and the parent
      DeleteLdapEntry dentries = new DeleteLdapEntry(updateConnection);

      List dnList = backendCache.getSubtreeDNs(key, operation);
      for (int i = 0, len = dnList.size(); i < len; i++)
      {
         dentries.setName((String)dnList.get(i));
         dentries.execute();
      }

      // Remove this key and it's children's dns from the cache.
      backendCache.removeEntry(key, operation);
   }

}
