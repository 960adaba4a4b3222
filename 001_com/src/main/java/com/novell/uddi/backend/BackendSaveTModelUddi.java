/*
 * Stores UDDI tModels as LDAP entries one level below uddiTModelContext, each named by an escaped
 * uddiTModelKey RDN, and answers the queries a save needs: whether a key exists, whether the
 * connection's principal owns it, and how many visible or which hidden tModels that principal
 * owns. createTModel writes every attribute at once through a CreateLdapEntry, while modifyTModel
 * first reads the entry's current attribute names so that each attribute can be replaced, added or
 * removed. The search command, connection, updateConnection and context are inherited fields
 * shared by all methods, and the search is reset before each use so earlier settings do not carry
 * over. Directory failures are logged and turned into UDDIException, with a communication root
 * cause reported apart from other server errors.
 */
package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.CreateLdapEntry;
import com.novell.ecb.ldap.LdapException;
import com.novell.ecb.ldap.ModifyLdapEntry;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.IdentifierBag;
import org.uddi4j.datatype.KeyedReference;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.OverviewDoc;
import org.uddi4j.datatype.OverviewURL;
import org.uddi4j.datatype.tmodel.TModel;

/**
 * An implementation of the UDDI Save_tModel API that saves data directly into
 * a back-end LDAP directory.
 */
public class BackendSaveTModelUddi extends BackendTModelUddi {
  
  /**
   * One logger for the whole class; FINE messages are guarded by isLoggable so the strings are not
   * built when that level is off.
   */
  private static Logger logger = Logger.getLogger(
      "com.novell.uddi.backend.BackendSaveTModelUddi");

  /**
   * Constructs a BackendSaveTModelUddi using the specified Connection 
   * for its operation.
   * 
   * @param connection The connection for the register.
   * @throws UDDIException if an unexpected error occurs
   */
  public BackendSaveTModelUddi(Connection connection) throws UDDIException {
    // The superclass keeps the connection that the principal checks below read, together with the
    // search command, updateConnection and uddiTModelContext used by every method.
    super(connection);
  }

  /**
   * Checks the DirectoryProvider to see if the specified
   * TModel is a valid one.  
   * 
   * @param tModelKey The key for the TModel.
   * @return <code>true</code> if the key
   * belongs to a TModel, and <code>false</code> otherwise.
   * @throws UDDIException if an unexpected error occurs
   */
  public boolean isValidTModelKey(String tModelKey) throws UDDIException {

    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Searching for tModelKey: " + tModelKey);
    }
    
    // A null or empty key is rejected before any directory access, so the lookup below never runs
    // with an empty RDN value.
    if (tModelKey == null || tModelKey.length() == 0) {
      throw new UDDIException(
          10210,
          MessageFormat.format(Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"), "TModelKey"));
    } 
    
    try {
      // The answer depends only on whether the superclass lookup yields a DN; a null DN means the
      // key is unknown.
      String dn = getTModelDN(tModelKey);
      if (dn != null) {
        return true;
      } else {
        return false;
      }
    } catch (LdapException lee) {
      // The LDAP result code decides whether this is a plain miss or a real failure.
      int ldapErrorCode = lee.getLdapResultCode();
      // 32: no such object
      if (ldapErrorCode == 32) {
        // A missing entry is a normal "not valid" answer, not an error, so callers can test keys
        // without catching exceptions.
        return false;
      } else {
        if (logger.isLoggable(Level.WARNING)) {
          logger.warning(MessageFormat.format(
              Messages.getString("UDDI_MSG_Search_For_Key_Failed"), "tModel", tModelKey));
          logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
               new Integer(ldapErrorCode)));
          logger.warning(lee.getMessage());
        }
        // A communication failure underneath gets its own UDDI error and message, so it is
        // reported apart from other directory errors.
        if (lee.getRootCause() instanceof CommunicationException) {
          throw new UDDIException(
              101,
              Messages.getString("UDDI_MSG_Directory_Communication_Error"));
        }
        throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
    } catch (CommandException ce) {
      if (logger.isLoggable(Level.WARNING)) {
        logger.warning(MessageFormat.format(
            Messages.getString("UDDI_MSG_Search_For_Key_Failed"), "tModel", tModelKey));
        logger.warning(ce.getMessage());
      }
      // Non-LDAP command failures are logged and reported as an internal server error rather than
      // a directory error.
      throw new UDDIException(
          10500,
          Messages.getString("UDDI_MSG_Internal_Server_Error"));
    }
  }
  
  /**
   * Checks the user assigned to the current connection to see 
   * if they have authorization to publish TModel information.
   * 
   * @return <code>true</code> if the user has authorization, 
   * and <code>false</code> otherwise.
   * @throws UDDIException if an unexpected error occurs
   */
  public boolean isAuthorizedToPublishTModel() throws UDDIException {
    // No directory check is made here: every caller is treated as allowed to publish, and a denial
    // only shows up later as result code 50 from createTModel.
    return true;
  }
  
  /**
   * Checks an TModel to see if the user assigned to 
   * the current Connection is the owner of the TModel.
   * 
   * @param tModelKey The key entry for the TModel.
   * @return <code>true</code> if the user is the owner, 
   * and <code>false</code> otherwise.
   * @throws UDDIException if an unexpected error occurs
   */
  public boolean isOwnerOfTModel(String tModelKey) throws UDDIException {

    // Same key precondition as isValidTModelKey; the DN below is built from the key, so an empty
    // key would address the wrong entry.
    if (tModelKey == null || tModelKey.length() == 0) {
      throw new UDDIException(
          10210,
          MessageFormat.format(Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"), "TModelKey"));
    } 
    // Construct an LDAP DN for the entry
    String dn = createTModelDN(tModelKey);
    try {
      // Reads the stored authorized name of the entry; NamingException from this read is caught
      // further down.
      String authName = getAuthorizedName(dn);
      if (authName != null) {
        // The comparison ignores case, so a stored "Alice" matches a principal "alice".
        return authName.equalsIgnoreCase(connection.getPrincipal());
      } else {
        if (logger.isLoggable(Level.WARNING)) {
          logger.warning(MessageFormat.format(
              Messages.getString("UDDI_MSG_Element_does_not_have_Attribute"), "tModel",
              tModelKey, "AuthorizedName"));
        }
        // An entry with no authorized name is treated as not owned instead of raising an error,
        // and only a warning is logged.
        return false;
      }
    } catch (LdapException lee) {
      int ldapErrorCode = lee.getLdapResultCode();
      // 32: no such object
      if (ldapErrorCode == 32) {
        // Unlike isValidTModelKey, a missing entry here is an error: ownership cannot be checked
        // for a key that does not exist.
        throw new UDDIException(
            10210,
            MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_tModel_Key___"), tModelKey));
      } else {
        if (logger.isLoggable(Level.WARNING)) {
          logger.warning(MessageFormat.format(
              Messages.getString("UDDI_MSG_Unable_to_verify_ownership_with_key"), "tModel",
              tModelKey));
          logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                new Integer(ldapErrorCode)));
          logger.warning(lee.getMessage());
        }
        if (lee.getRootCause() instanceof CommunicationException) {
          throw new UDDIException(
              101,
              Messages.getString("UDDI_MSG_Directory_Communication_Error"));
        }
        throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
    } catch (CommandException ce) {
      if (logger.isLoggable(Level.WARNING)) {
        logger.warning(MessageFormat.format(
            Messages.getString("UDDI_MSG_Unable_to_verify_ownership_with_key"), "tModel",
            tModelKey));
        logger.warning(ce.getMessage());
      }
      throw new UDDIException(
          10500,
          Messages.getString("UDDI_MSG_Internal_Server_Error"));
    } catch (NamingException ne) {
      // Attribute read failures are folded into the same internal server error, without logging.
      throw new UDDIException(
          10500,
          Messages.getString("UDDI_MSG_Internal_Server_Error"));
    }
  }

  /**
   * Returns the number of visible TModels owned by the user assigned to
   * the current connection.
   * 
   * @return int The number of TModels.
   * @throws UDDIException if an unexpected error occurs
   */
  public int getCountOfTModels() throws UDDIException {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Searching for TModels owned by user: " 
          + connection.getPrincipal());
    }
    // The search object is shared with getHiddenTModelKeys, so it is cleared first to drop the
    // name, filter, scope and attributes left by an earlier call.
    search.reset();
    search.setName(uddiTModelContext);
    StringBuffer filter = new StringBuffer();
    // The owner filter is wrapped in an outer AND together with the hidden flag. For principal
    // alice the result is
    // (&(&(objectClass=uddiTModel)(uddiAuthorizedName=alice))(uddiIsHidden=false)).
    filter.append("(&").append(getTModelAndOwnerFilter());
    filter.append("(");
    filter.append("uddiIsHidden");
    filter.append("=");
    // Only entries whose uddiIsHidden is exactly "false" are counted, so hidden tModels and
    // entries without the flag are left out.
    filter.append("false))");
    search.setFilter(filter.toString());
    // one-level search scope
    search.setSearchScope(1);
    // No attributes are requested, because only the number of matches is needed.
    search.setReturningAttributes(new String[0]);

    try {
      search.execute();
    } catch (LdapException lee) {
      int ldapErrorCode = lee.getLdapResultCode();
      if (logger.isLoggable(Level.WARNING)) {
        logger.warning(MessageFormat.format(
                Messages.getString("UDDI_MSG_Search_For_Entity_Failed"), "tModel"));
        logger.warning(MessageFormat.format(
              Messages.getString("UDDI_MSG_Entity_owned_by_User"), "tModel", 
              connection.getPrincipal()));
        logger.warning(MessageFormat.format(
                Messages.getString("UDDI_MSG_ErrorCode_returned_is"), 
                new Integer(ldapErrorCode)));
        logger.warning(lee.getMessage());
      }
      if (lee.getRootCause() instanceof CommunicationException) {
        throw new UDDIException(
            101,
            Messages.getString("UDDI_MSG_Directory_Communication_Error"));
      }
      throw new UDDIException(
          10500,
          Messages.getString("UDDI_MSG_Directory_Server_Error"));
    } catch (CommandException ce) {
      if (logger.isLoggable(Level.WARNING)) {
        logger.warning(MessageFormat.format(
                Messages.getString("UDDI_MSG_Search_For_Entity_Failed"), "tModel"));
        logger.warning(MessageFormat.format(
              Messages.getString("UDDI_MSG_Entity_owned_by_User"), "tModel", 
              connection.getPrincipal()));
        logger.warning(ce.getMessage());
      }
      throw new UDDIException(
          10500,
          Messages.getString("UDDI_MSG_Internal_Server_Error"));
    }

    // The count comes from the search that just ran; a search with no matches returns without an
    // exception.
    return search.getCount();
  }

  /**
   * Builds a filter that matches tModel entries whose authorized name equals the connection
   * principal, for example "(&(objectClass=uddiTModel)(uddiAuthorizedName=alice))". The principal
   * is escaped as a filter value.
   */
  private String getTModelAndOwnerFilter() {
    // The result is used inside the outer filters of getCountOfTModels and getHiddenTModelKeys,
    // which add the uddiIsHidden clause.
    StringBuffer filter = new StringBuffer();
    filter.append("(&(");
    filter.append("objectClass");
    filter.append("=");
    filter.append("uddiTModel");
    filter.append(")(");
    filter.append("uddiAuthorizedName");
    filter.append("=");
    // The principal is escaped so that filter characters such as '*' or ')' in a name cannot
    // change the structure of the filter.
    filter.append(BackendSaveBusinessUddi.escapeFilterValue(connection.getPrincipal()));
    filter.append("))");

    return filter.toString();
  }

  /**
   * Creates a new TModel entry in the DirectoryProvider 
   * with the information passed as arguments. 
   * 
   * @param tmodel the TModel entity to store
   * @throws UDDIException if the name is empty, the user may not publish,
   * or the directory operation fails
   */
  public void createTModel(TModel tmodel) throws UDDIException {

    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Creating TModel for user: " + connection.getPrincipal());
    }

    // Creates entries to store information about a tModel
    CreateLdapEntry create = new CreateLdapEntry();
    create.addAttribute("objectClass", "uddiTModel");
    // The key comes from the caller's TModel; this method does not generate it.
    String tModelKey = tmodel.getTModelKey();
    // Rdn.escapeValue escapes DN special characters, so a key such as uuid:a,b becomes uuid:a\,b
    // and stays a single RDN value under the context.
    create.setName("uddiTModelKey" + "=" + Rdn.escapeValue(tModelKey) + "," + 
                   uddiTModelContext);

    String principal = connection.getPrincipal();
    // The directory owner is always the connection's principal, whatever authorized name the
    // incoming TModel carried; isOwnerOfTModel and the owner filter later compare against this
    // value.
    create.addAttribute("uddiAuthorizedName", principal);
    // The caller's TModel object is updated as a side effect, even if the name check below then
    // rejects it.
    tmodel.setAuthorizedName(getName(principal));

    create.addAttribute("uddiOperator", tmodel.getOperator());

    Name name = tmodel.getName();
    // The name check comes after the attributes above have been added to the command, but nothing
    // is written because execute is never reached.
    if (name.getText().equals("")) {
      throw new UDDIException(
          10030,
          Messages.getString("UDDI_MSG_Name_is_mandatory_attribute"));
    }
    create.addAttribute("uddiName", name.getStringInstance());

    List descList = tmodel.getDescriptionList();
    if (descList != null && descList.size() > 0) {
      // Each Description becomes one value of a multi-valued attribute, in list order; an empty or
      // null list adds no attribute at all.
      String[] values = new String[descList.size()];
      int numDescription = descList.size();
      for (int i = 0; i < numDescription; i++) {
        Description desc = (Description) descList.get(i);
        values[i] = desc.getStringInstance();
      }
      create.addAttribute("uddiDescription", values);
    }
    
    OverviewDoc overviewDoc = tmodel.getOverviewDoc();
    // Overview descriptions and URL are optional; a missing OverviewDoc, URL object or URL text
    // simply leaves those attributes off.
    if (overviewDoc != null) {
      // set the description list
      descList = overviewDoc.getDescriptionList();
      if (descList != null && descList.size() > 0) {
        String[] values = new String[descList.size()];
        int numDescription = descList.size();
        for (int i = 0; i < numDescription; i++) {
          Description desc = (Description) descList.get(i);
          values[i] = desc.getStringInstance();
        }
        create.addAttribute("uddiOverviewDescription", values);
      }
      // set the overview URL
      OverviewURL ovurl = overviewDoc.getOverviewURL();
      if (ovurl != null) {
        String text = ovurl.getText();
        if (text != null) {
          create.addAttribute("uddiOverviewURL", text);
        }
      }
    }
    
    IdentifierBag identifiers = tmodel.getIdentifierBag();
    if (identifiers != null) {
      List kelist = identifiers.getKeyedReferencesList();
      // Each KeyedReference is stored as its string form, one value per reference; the category
      // bag below follows the same pattern.
      if (kelist != null && kelist.size() > 0) {
        String[] values = new String[kelist.size()];
        int numKeys = kelist.size();
        for (int i = 0; i < numKeys; i++) {
          KeyedReference kr = (KeyedReference) kelist.get(i);
          values[i] = kr.getStringInstance();
        }
        create.addAttribute("uddiIdentifierBag", values);
      }
    }
    
    CategoryBag categories = tmodel.getCategoryBag();
    if (categories != null) {
      List kelist = categories.getKeyedReferencesList();
      if (kelist != null && kelist.size() > 0) {
        String[] values = new String[kelist.size()];
        int numKeys = kelist.size();
        for (int i = 0; i < numKeys; i++) {
          KeyedReference kr = (KeyedReference) kelist.get(i);
          values[i] = kr.getStringInstance();
        }
        create.addAttribute("uddiCategoryBag", values);
      }
    }
    // New entries start visible, so getCountOfTModels counts them and getHiddenTModelKeys does not
    // list them.
    create.addAttribute("uddiIsHidden", "false");
    
    // Subclass hook, called after all data attributes are set and before the write, so extra
    // attributes end up in the same create request.
    addAuthorizationAttributes(create);

    try {
      // Writes go through updateConnection, while the lookups in this class use the shared search
      // command.
      create.setLdapConnection(updateConnection);
      create.execute();
    } catch (LdapException lee) {
      int ldapErrorCode = lee.getLdapResultCode();
      // 50: insufficient access rights
      if (ldapErrorCode == 50) {
        // An access-rights refusal is reported as a publishing permission error instead of a
        // server error, which is how a denied publish shows up given that
        // isAuthorizedToPublishTModel always returns true.
        throw new UDDIException(
            10140,
            Messages.getString("UDDI_MSG_Not_Authorized_to_Publish_TModel"));
      } else {
        if (logger.isLoggable(Level.WARNING)) {
          logger.warning(MessageFormat.format(
              Messages.getString("UDDI_MSG_Unable_to_create_element"), "tModel"));
          logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
              new Integer(ldapErrorCode)));
          logger.warning(lee.getMessage());
        }
        if (lee.getRootCause() instanceof CommunicationException) {
          throw new UDDIException(
              101,
              Messages.getString("UDDI_MSG_Directory_Communication_Error"));
        }
        throw new UDDIException(
            10500,
            Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
    } catch (CommandException ce) {
      if (logger.isLoggable(Level.WARNING)) {
        logger.warning(MessageFormat.format(
            Messages.getString("UDDI_MSG_Unable_to_create_element"), "tModel"));
        logger.warning(ce.getMessage());
      }
      throw new UDDIException(
          10500,
          Messages.getString("UDDI_MSG_Internal_Server_Error"));
    }
  }
  
  /**
   * Modifies a former TModel entry in the DirectoryProvider 
   * using the information in the TModel
   * 
   * @param  tmodel the TModel entity containing the updated information
   * @throws UDDIException if the name is empty, the key is invalid, the user
   * lacks rights, or the directory operation fails
   */
  public void modifyTModel(TModel tmodel) throws UDDIException {

    String tmKey = tmodel.getTModelKey();
    // The DN is built the same way as in createTModel, so both methods address the same entry for
    // the same key.
    String dn = "uddiTModelKey" + "=" + Rdn.escapeValue(tmKey) + "," + uddiTModelContext;

    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Modifying TModel " + tmKey + " for user: " + connection.getPrincipal());
    }
    
    // Now for the UDDI update
    try {
      ModifyLdapEntry modify = new ModifyLdapEntry();
      modify.setLdapConnection(updateConnection);
  
      // get all the current attributes on this entry
      ArrayList attrNames = (ArrayList) getAttributeNames(dn);
  
      modify.setName(dn);
      
      // Only the returned object gets the principal's name; uddiAuthorizedName and uddiOperator in
      // the directory are not touched, so ownership does not change on modify.
      tmodel.setAuthorizedName(getName(connection.getPrincipal()));

      // the operator is left unchanged
      
      Name name = tmodel.getName();
      // The empty-name UDDIException is thrown inside the try, but neither catch block handles it,
      // so it reaches the caller unchanged.
      if (name.getText().equals("")) {
        throw new UDDIException(10030,
                                Messages.getString("UDDI_MSG_Name_is_mandatory_attribute"));
      }
      // The name is mandatory, so it is always replaced rather than checked against attrNames.
      modify.replaceAttribute("uddiName", name.getStringInstance());
  
      List descList = tmodel.getDescriptionList();
      // An empty or missing description list clears the stored descriptions, so a modify fully
      // overwrites the field instead of merging it.
      if (descList != null && descList.size() > 0) {
        String[] values = new String[descList.size()];
        int numDescription = descList.size();
        for (int i = 0; i < numDescription; i++) {
          Description desc = (Description) descList.get(i);
          values[i] = desc.getStringInstance();
        }
        if (attrNames.contains("uddiDescription")) {
          modify.replaceAttribute("uddiDescription", values);
        } else {
          modify.addAttribute("uddiDescription", values);
        }
      } else {
        // remove the descriptions
        if (attrNames.contains("uddiDescription")) {
          modify.removeAttribute("uddiDescription");
        }
      }
      
      IdentifierBag identifiers = tmodel.getIdentifierBag();
      // A null identifier bag and an empty one both clear the stored identifiers; the category bag
      // follows the same rule.
      if (identifiers != null) {
        List kelist = identifiers.getKeyedReferencesList();
        if (kelist != null && kelist.size() > 0) {
          String[] values = new String[kelist.size()];
          int numKeys = kelist.size();
          for (int i = 0; i < numKeys; i++) {
            KeyedReference kr = (KeyedReference) kelist.get(i);
            values[i] = kr.getStringInstance();
          }
          if (attrNames.contains("uddiIdentifierBag")) {
            modify.replaceAttribute("uddiIdentifierBag", values);
          } else {
            modify.addAttribute("uddiIdentifierBag", values);
          }
        } else {
          // remove the identifier bags
          if (attrNames.contains("uddiIdentifierBag")) {
            modify.removeAttribute("uddiIdentifierBag");
          }
        }
      } else {
        // remove the identifier bags
        if (attrNames.contains("uddiIdentifierBag")) {
          modify.removeAttribute("uddiIdentifierBag");
        }
      }

      CategoryBag categories = tmodel.getCategoryBag();
      if (categories != null) {
        List kelist = categories.getKeyedReferencesList();
        if (kelist != null && kelist.size() > 0) {
          String[] values = new String[kelist.size()];
          int numKeys = kelist.size();
          for (int i = 0; i < numKeys; i++) {
            KeyedReference kr = (KeyedReference) kelist.get(i);
            values[i] = kr.getStringInstance();
          }
          if (attrNames.contains("uddiCategoryBag")) {
            modify.replaceAttribute("uddiCategoryBag", values);
          } else {
            modify.addAttribute("uddiCategoryBag", values);
          }
        } else {
          // remove the category bags
          if (attrNames.contains("uddiCategoryBag")) {
            modify.removeAttribute("uddiCategoryBag");
          }
        }
      } else {
        // remove the category bags
        if (attrNames.contains("uddiCategoryBag")) {
          modify.removeAttribute("uddiCategoryBag");
        }
      }
  
      OverviewDoc overviewDoc = tmodel.getOverviewDoc();
      // Without an OverviewDoc both overview attributes are cleared. With one, description and URL
      // are handled separately, so a document that has only a URL still clears the old overview
      // descriptions.
      if (overviewDoc != null) {
        // set the description list
        descList = overviewDoc.getDescriptionList();
        if (descList != null && descList.size() > 0) {
          String[] values = new String[descList.size()];
          int numDescription = descList.size();
          for (int i = 0; i < numDescription; i++) {
            Description desc = (Description) descList.get(i);
            values[i] = desc.getStringInstance();
          }
          if (attrNames.contains("uddiOverviewDescription")) {
            modify.replaceAttribute("uddiOverviewDescription", values);
          } else {
            modify.addAttribute("uddiOverviewDescription", values);
          }
        } else {
          // remove the descriptions
          if (attrNames.contains("uddiOverviewDescription")) {
            modify.removeAttribute("uddiOverviewDescription");
          }
        }
        // set the overview URL
        OverviewURL ovurl = overviewDoc.getOverviewURL();
        if (ovurl != null) {
          String text = ovurl.getText();
          if (text != null) {
            if (attrNames.contains("uddiOverviewURL")) {
              modify.replaceAttribute("uddiOverviewURL", text);
            } else {
              modify.addAttribute("uddiOverviewURL", text);
            }
          } else {
            // remove the overview URL if possible
            if (attrNames.contains("uddiOverviewURL")) {
              modify.removeAttribute("uddiOverviewURL");
            }
          }
        } else {
          // remove the overview URL if possible
          if (attrNames.contains("uddiOverviewURL")) {
            modify.removeAttribute("uddiOverviewURL");
          }
        }
      } else {
        // remove the overview document if possible
        if (attrNames.contains("uddiOverviewDescription")) {
          modify.removeAttribute("uddiOverviewDescription");
        }
        if (attrNames.contains("uddiOverviewURL")) {
          modify.removeAttribute("uddiOverviewURL");
        }
      }
      // Every successful save sets the flag back to visible, so a tModel returned by
      // getHiddenTModelKeys stops being listed once it is saved again.
      modify.replaceAttribute("uddiIsHidden", "false");
      // All replace, add and remove steps are sent in one modify request on updateConnection.
      modify.execute();
    } catch (LdapException lee) {
      int ldapErrorCode = lee.getLdapResultCode();
      // 32: no such object, 50: insufficient access rights
      if (ldapErrorCode == 32) {
        // A missing entry, from the attribute read or from the modify itself, is reported as an
        // invalid key that names the key.
        throw new UDDIException(10210,
                                MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_tModel_Key___"), tmKey));
      } else if (ldapErrorCode == 50) {
        // Lack of rights is reported with the tModel key, so the caller learns which entry it may
        // not change.
        throw new UDDIException(10140,
                                MessageFormat.format(Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_TModel___"),tmKey));
      } else {
        if (logger.isLoggable(Level.WARNING)) {
          logger.warning(MessageFormat.format(
                    Messages.getString("UDDI_MSG_Unable_to_modify_element_with_key"), "tModel", tmKey));
          logger.warning(MessageFormat.format(
                    Messages.getString("UDDI_MSG_ErrorCode_returned_is"), new Integer(ldapErrorCode)));
          logger.warning(lee.getMessage());
        }
        if (lee.getRootCause() instanceof CommunicationException) {
          throw new UDDIException(101,
                                  Messages.getString("UDDI_MSG_Directory_Communication_Error"));
        }
        throw new UDDIException(10500,
                                Messages.getString("UDDI_MSG_Directory_Server_Error"));
      }
    } catch (CommandException ce) {
      if (logger.isLoggable(Level.WARNING)) {
        logger.warning(MessageFormat.format(
                Messages.getString("UDDI_MSG_Unable_to_modify_element_with_key"), "tModel", tmKey));
        logger.warning(ce.getMessage());
      }
      throw new UDDIException(10500,
                              Messages.getString("UDDI_MSG_Internal_Server_Error"));
    }
  }
  
  /**
   * Add the authorization attributes to the named entry
   * @param create the create operation for the entry
   */
  protected void addAuthorizationAttributes(CreateLdapEntry create) {
    // does nothing in the base class
  }
  
  /**
   * Gets the tModelKeys for hidden TModels owned by the user
   * associated with the connection.
   * @return the List of tModelKeys for the hidden TModels
   * @exception UDDIException thrown if some error occurs in contacting the directory
   */
  public List getHiddenTModelKeys() throws UDDIException {
    // The list starts empty and is returned empty when the user owns no hidden tModels.
    List keys = new ArrayList();
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Searching for hidden TModels owned by user: " + connection.getPrincipal());
    }
    // Resetting the shared search here keeps the count query's empty attribute list from
    // suppressing the key attribute requested below.
    search.reset();
    search.setName(uddiTModelContext);
    StringBuffer filter = new StringBuffer();
    filter.append("(&").append(getTModelAndOwnerFilter());
    filter.append("(");
    filter.append("uddiIsHidden");
    filter.append("=");
    // Only entries flagged uddiIsHidden=true and owned by the principal match, for example
    // (&(&(objectClass=uddiTModel)(uddiAuthorizedName=alice))(uddiIsHidden=true)).
    filter.append("true))");
    search.setFilter(filter.toString());
    // one-level search scope
    search.setSearchScope(1);
    // Only the key attribute is requested, since it is all this method returns.
    search.setReturningAttributes(new String [] {"uddiTModelKey"});
    
    try {
      search.execute();
      // get the hidden tModelKeys
      Iterator it = search.getSearchResults();
      while (it.hasNext()) {
        SearchResult sr = (SearchResult)it.next();
        Attributes attrs = sr.getAttributes();
        // Results without attributes, or without a key attribute, are skipped rather than treated
        // as errors.
        if (attrs != null) {
          Attribute attr = attrs.get("uddiTModelKey");
          if (attr != null) {
            // Attribute.get returns the first value only, and it may throw NamingException, which
            // is caught below.
            String tModelKey = (String)attr.get();
            keys.add(tModelKey);
          }
        }
      }
    } catch (LdapException lee) {
      int ldapErrorCode = lee.getLdapResultCode();
      if (logger.isLoggable(Level.WARNING)) {
        logger.warning(MessageFormat.format(
                Messages.getString("UDDI_MSG_Search_For_Entity_Failed"), "tModel"));
        logger.warning(MessageFormat.format(
              Messages.getString("UDDI_MSG_Entity_owned_by_User"), "tModel", 
              connection.getPrincipal()));
        logger.warning(MessageFormat.format(
                Messages.getString("UDDI_MSG_ErrorCode_returned_is"), 
                new Integer(ldapErrorCode)));
        logger.warning(lee.getMessage());
      }
      if (lee.getRootCause() instanceof CommunicationException) {
        throw new UDDIException(
            101,
            Messages.getString("UDDI_MSG_Directory_Communication_Error"));
      }
      throw new UDDIException(
          10500,
          Messages.getString("UDDI_MSG_Directory_Server_Error"));
    } catch (CommandException ce) {
      if (logger.isLoggable(Level.WARNING)) {
        logger.warning(MessageFormat.format(
                Messages.getString("UDDI_MSG_Search_For_Entity_Failed"), "tModel"));
        logger.warning(MessageFormat.format(
              Messages.getString("UDDI_MSG_Entity_owned_by_User"), "tModel", 
              connection.getPrincipal()));
        logger.warning(ce.getMessage());
      }
      throw new UDDIException(
          10500,
          Messages.getString("UDDI_MSG_Internal_Server_Error"));
    } catch (NamingException ne) {
      // A failed attribute read drops the keys gathered so far and reports an internal server
      // error, without logging.
      throw new UDDIException(
          10500,
          Messages.getString("UDDI_MSG_Internal_Server_Error"));
    }
    // Keys come back in the order the search returned them.
    return keys;
  }
}
