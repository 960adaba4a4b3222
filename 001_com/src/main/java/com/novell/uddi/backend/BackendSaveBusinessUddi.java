/*
 * Stores UDDI business entities as LDAP entries and answers the key, ownership and count questions
 * a save_business request needs before it writes. Lookups go either through a BackendCache of DN
 * lists and attribute names or through the inherited search command. LDAP and command failures are
 * mapped onto UDDIException numbers, and LDAP result code 32 is read as a missing entry.
 * createBusinessEntity writes one entry, then nests contact entries under it and address entries
 * under each contact, each nested entry named by a fresh UUID. modifyBusinessEntity rewrites the
 * entry's attributes, then deletes every contact and address and recreates them, keeping the
 * cached lists in step with each directory write.
 */
package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.CreateLdapEntry;
import com.novell.ecb.ldap.DeleteLdapEntry;
import com.novell.ecb.ldap.LdapException;
import com.novell.ecb.ldap.ModifyLdapEntry;
import com.novell.uddi.resources.Messages;
import com.novell.uddi.server.UUIDGenerator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingException;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.DiscoveryURL;
import org.uddi4j.datatype.DiscoveryURLs;
import org.uddi4j.datatype.IdentifierBag;
import org.uddi4j.datatype.KeyedReference;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.business.Address;
import org.uddi4j.datatype.business.AddressLine;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.business.Contact;
import org.uddi4j.datatype.business.Contacts;
import org.uddi4j.datatype.business.Email;
import org.uddi4j.datatype.business.Phone;

/**
 * Save-side business backend: connection, updateConnection, search and uddiDirContext are
 * inherited, and every create, modify and delete issued here runs on updateConnection rather than
 * on connection, which is only read for the principal.
 */
public class BackendSaveBusinessUddi extends BackendBusinessUddi {
    /**
     * Every log call in this class is wrapped in an isLoggable check, so message strings and
     * MessageFormat arguments are only built when that level is enabled.
     */
    private static Logger logger = Logger.getLogger("com.novell.uddi.backend.BackendSaveBusinessUddi");
    /**
     * Holds the cached DN lists and existing attribute names for businesses. It is built in the
     * constructor for the BUSINESS kind and can be swapped through setBackendHandle. Every
     * contact, address, service and projection lookup in this class, and the business key check,
     * goes through this object rather than searching the directory directly.
     */
    private BackendCache backendCache = null;

    public BackendSaveBusinessUddi(Connection conn) throws UDDIException {
        // The superclass is set up from conn first, so the inherited connections and search
        // command exist before anything here runs.
        super(conn);
        // The cache is built from the same Connection object that was handed to the superclass.
        backendCache = new BackendCache(conn, BackendCache.BUSINESS);
    }

    /**
     * Helper method to create contacts under a BusinessEntity.
     */
    private void createContacts(String bizKeyDN, Contacts contacts)
    throws CommandException, UDDIException {
        String dname = null;
        CreateLdapEntry add = null;
        // The contact list is cached under getName of the business DN. deleteContacts derives its
        // key the same way from the same DN, so creation and deletion read and write the same
        // cached list.
        String entityKey = getName(bizKeyDN);
        // The cached list is fetched once and each new contact DN is appended as it is created. It
        // is handed back to the cache only after the loop finishes, that is, after every contact
        // and its addresses were written.
        List contactDNList = backendCache.getContactDNs(entityKey);
        List contactList = contacts.getContactList();
        // Add each contact under the business entity.
        int listSize = contactList.size();
        // Each contact becomes a separate uddiContact entry. Nothing here removes existing
        // contacts, so a caller replacing contacts must delete the old ones first, as
        // modifyContacts does through deleteContacts.
        for (int i = 0; i < listSize; i++) {
            Contact contact = (Contact) contactList.get(i);
            add = new CreateLdapEntry();
            add.setLdapConnection(updateConnection);
            add.addAttribute("objectClass", "uddiContact");
            // A new UUID names every contact, so saving the same contact twice produces two
            // entries with different DNs. For example, a UUID u under business DN B gives
            // uddiUUID=u,B.
            String contactKey = UUIDGenerator.createUUID();
            dname = "uddiUUID=" + contactKey + "," + bizKeyDN;
            add.setName(dname);

            // Set the UseType if it is not null or not empty.
            String useType = contact.getUseType();
            // Both a null and an empty use type leave the attribute off, so an empty string is
            // never written as a value.
            if (useType != null && !useType.equals("")) {
                add.addAttribute("uddiUseType", useType);
            }

            // Set the Description if it is not null or not empty.
            List contactDescriptionList = contact.getDescriptionList();
            // Descriptions form one multi-valued attribute in list order, each value produced by
            // getStringInstance. A null or empty description list leaves the attribute off.
            if (contactDescriptionList != null
            && contactDescriptionList.size() > 0) {
                String[] descriptions = new String[contactDescriptionList.size()];
                int len = contactDescriptionList.size();
                for (int j = 0; j < len; j++) {
                    Description description = (Description) contactDescriptionList
                                                                          .get(j);
                    descriptions[j] = description.getStringInstance();
                }
                add.addAttribute("uddiDescription", descriptions);
            }

            // Set the PersonName, Phones and Emails.
            add.addAttribute("uddiPersonName", contact.getPersonName().getText());

            List contactPhoneList = contact.getPhoneList();
            // Phones and emails follow the same rule: a non-empty list becomes a multi-valued
            // attribute in list order, and an empty list leaves the attribute off the entry.
            if (contactPhoneList.size() > 0) {
                String[] phones = new String[contactPhoneList.size()];
                int len = contactPhoneList.size();
                for (int j = 0; j < len; j++) {
                    Phone phone = (Phone) contactPhoneList.get(j);
                    phones[j] = phone.getStringInstance();
                }
                add.addAttribute("uddiPhone", phones);
            }

            List contactEmailList = contact.getEmailList();
            if (contactEmailList.size() > 0) {
                String[] emails = new String[contactEmailList.size()];
                int len = contactEmailList.size();
                for (int j = 0; j < len; j++) {
                    Email email = (Email) contactEmailList.get(j);
                    emails[j] = email.getStringInstance();
                }
                add.addAttribute("uddiEmail", emails);
            }
            // The contact entry has to exist before its addresses are created, because each
            // address DN is nested under this contact DN.
            add.execute();
            // The DN is recorded only after execute returns, so a contact whose create fails is
            // never added to the cached list.
            contactDNList.add(dname);

            //now insert addresses for this contact
            createAddresses(dname, contact.getAddressList());
        }
        backendCache.setContactDNs(entityKey, contactDNList);
   }
    
    /**
     * Writes one uddiAddress entry per element of addressList under the given contact DN and
     * records each new DN in a cached address list. An empty addressList creates nothing but still
     * stores the list back.
     */
    private void createAddresses(String contactKeyDN, List addressList) throws CommandException, UDDIException {
        String dname = null;
        CreateLdapEntry add = null;
        
        // The address list is fetched and later stored back under getParentKey of the contact DN,
        // so both ends of this method use the same cache key.
        List addressDNList = backendCache.getAddressDNs(getParentKey(contactKeyDN));
       
        // Add each address under the contact.
        int listSize = addressList.size();
        for (int i = 0; i < listSize; i++) {
            Address address = (Address) addressList.get(i);
            add = new CreateLdapEntry();
            add.setLdapConnection(updateConnection);
            add.addAttribute("objectClass", "uddiAddress");
            // Address DNs follow the same scheme as contacts: a fresh UUID under the contact,
            // giving uddiUUID=<uuid>,uddiUUID=<contact uuid>,<business DN>.
            String addressKey = UUIDGenerator.createUUID();
            dname = "uddiUUID=" + addressKey + "," + contactKeyDN;
            add.setName(dname);

            // Set the UseType if it is not null or not empty.
            String useType = address.getUseType();
            if (useType != null && !useType.equals("")) {
                add.addAttribute("uddiUseType", useType);
            }
            
            String sortCode = address.getSortCode();
            // Unlike use type, sort code and tModelKey are tested only for null, so an empty
            // string is written as given.
            if (sortCode != null) {
                add.addAttribute("uddiSortCode", sortCode);
            }

            String tModelKey = address.getTModelKey();
            if (tModelKey != null) {
            	add.addAttribute("uddiTModelKey", tModelKey);
            }
                
            // Each address line is flattened by getAddressLineString, giving one value of the
            // multi-valued uddiAddressLine attribute per line, in list order.
            ArrayList addressLineList = (ArrayList)address.getAddressLineList();
            if (addressLineList.size() > 0) {
            	String[] addrLines = new String[addressLineList.size()];
            	for(int j=0;j < addressLineList.size();j++){
                    addrLines[j] = getAddressLineString((AddressLine)addressLineList.get(j));
            	}
            	add.addAttribute("uddiAddressLine", addrLines);
            }            
            // As with contacts, the address DN enters the cached list only after its create
            // succeeds.
            add.execute();
            addressDNList.add(dname);           
        }
        backendCache.setAddressDNs(getParentKey(contactKeyDN), addressDNList);   
   }

    private String getAddressLineString(AddressLine addrLine) {
    	// Flattens a line to keyName#keyValue#text. Both separators are appended even when a key
    	// part is null, so the fields keep their positions. For example, key name street, no key
    	// value and text Main 1 give street##Main 1.
    	StringBuffer buf = new StringBuffer();
    	String keyName = addrLine.getKeyName();
    	if (keyName != null) {
    		buf.append(keyName);
    	}
    	buf.append("#");
    	String keyValue = addrLine.getKeyValue();
    	if (keyValue != null) {
    		buf.append(keyValue);
    	}
    	buf.append("#");
    	buf.append(addrLine.getText());
    	return buf.toString();
    }

    /**
     * Helper method to get the LDAP filter spec to be used to get
     * all the businessEntity objects under the user context.
     */
    private String getBusinessAndOwnerFilter() {
        // Builds an AND of two equality tests, matching business entities whose uddiAuthorizedName
        // equals the escaped principal. A principal of cn=pub(1) yields
        // (&(objectClass=uddiBusinessEntity)(uddiAuthorizedName=cn=pub\281\29)).
        StringBuffer filter = new StringBuffer();
        filter.append("(&");
        filter.append("(objectClass=");
        filter.append("uddiBusinessEntity");
        filter.append(")");
        filter.append("(uddiAuthorizedName");
        filter.append("=");
        // The principal is escaped so that parentheses, asterisks or backslashes in it are matched
        // literally instead of changing the filter's structure.
        filter.append(escapeFilterValue(connection.getPrincipal()));
        filter.append(")");
        filter.append(")");
        return filter.toString();
    }

    /**
     * Escapes the special characters of an LDAP filter value (RFC 4515).
     */
    static String escapeFilterValue(String value) {
        // A null value passes straight through as null rather than being turned into an empty
        // string.
        if (value == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        // One pass over the characters replaces each of the five filter metacharacters with a
        // backslash and two hex digits and copies every other character. The text it appends is
        // never rescanned, so escapes are not doubled. For example, a*b becomes a\2ab, and a lone
        // backslash becomes \5c.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '\\':
                buf.append("\\5c");
                break;
            case '*':
                buf.append("\\2a");
                break;
            case '(':
                buf.append("\\28");
                break;
            case ')':
                buf.append("\\29");
                break;
            case '\0':
                buf.append("\\00");
                break;
            default:
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /*****************************************************************
     *                      PUBLIC INTERFACE                         *
     *****************************************************************/

    /**
     * Overriding the base method to include
     * save_business specific behavior.
     */
    public boolean isValidBusinessKey(String bizKey)
    throws UDDIException {
        // The check is answered by the cache, not by a direct search here.
        if (logger.isLoggable(Level.FINE))
            logger.fine("Searching for businessKey: " + bizKey);

        // A null or empty key fails at once with 10210 and the format argument BusinessKey, before
        // any lookup.
        if (bizKey == null || bizKey.length() == 0) {
            String msg = MessageFormat.format(Messages
                .getString("UDDI_MSG_A_valid_Key_must_be_specified"),
                    new Object[] { "BusinessKey" });
            throw new UDDIException(10210, msg);
        }

        // The initial true is always overwritten: the cache result is assigned, code 32 sets
        // false, or an exception is thrown.
        boolean valid = true;
        try {
            valid = this.backendCache.isValidBusinessKey(bizKey);
        } catch (LdapException e) {
            int errCode = e.getLdapResultCode();
            // LDAP result code 32 is noSuchObject, so a missing entry makes the key invalid
            // without raising an error. isOwnerOfEntity treats the same code as a thrown
            // invalid-key error instead.
            if (errCode == 32) {
                // no such object: this key is invalid.
                valid = false;
            } else {
                if (logger.isLoggable(Level.WARNING)) {
                    String args[] = new String[] { "BusinessEntity", bizKey};

                    logger.warning(MessageFormat.format(Messages
                            .getString("UDDI_MSG_Search_For_Key_Failed"), //$NON-NLS-1$
                            (Object[]) args));
                    Object args1[] = new Object[] { new Integer(errCode)};
                    logger.warning(MessageFormat.format(Messages
                            .getString("UDDI_MSG_ErrorCode_returned_is"), // $NON-NLS-1$
                            args1));

                    logger.warning(e.getMessage());
                }

                // For other LDAP codes, a CommunicationException underneath maps to 101, which
                // separates an unreachable directory from other directory errors, which map to
                // 10500.
                Throwable t = e.getRootCause();
                if (t instanceof CommunicationException) {
                    String msg = Messages
                            .getString("UDDI_MSG_Directory_Communication_Error"); //$NON-NLS-1$
                    throw new UDDIException(
                        101, msg);
                }
                String msg = Messages
                .getString("UDDI_MSG_Directory_Server_Error"); //$NON-NLS-1$
                throw new UDDIException(
                        10500, msg);
            }
        } catch (CommandException e) {
            // A command failure that did not come out as an LdapException is logged and reported
            // as an internal error with 10500.
            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "BusinessEntity", bizKey};

                logger.warning(MessageFormat.format(Messages
                        .getString("UDDI_MSG_Search_For_Key_Failed"), //$NON-NLS-1$
                        (Object[]) args));

                logger.warning(e.getMessage());
            }

            String msg = Messages
                    .getString("UDDI_MSG_Internal_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500,
                msg);
        }
        return valid;
    }

    /**
     * Overriding the base method to include
     * save_business specific behavior.
     */
    public boolean isValidTModelKey(String tmodelKey)
    throws UDDIException {
        if (logger.isLoggable(Level.FINE))
            logger.fine("Searching for tModelKey: " + tmodelKey);

        // The empty-key check matches the one in isValidBusinessKey, but the format argument is
        // TModelKey.
        if (tmodelKey == null || tmodelKey.length() == 0) {
            String msg = MessageFormat.format(Messages
                .getString("UDDI_MSG_A_valid_Key_must_be_specified"),
                    new Object[] { "TModelKey" });
            throw new UDDIException(10210, msg);
        }

        boolean valid = true;
        try {
            // Validity depends only on getTModelDN finding a DN. Both a null result and a code 32
            // failure give false.
            String dname = getTModelDN(tmodelKey);
            valid = (dname != null);
        } catch (LdapException e) {
            int errCode = e.getLdapResultCode();
            if (errCode == 32) {
                valid = false;
            } else {
                if (logger.isLoggable(Level.WARNING)) {
                    String args[] = new String[] { "tModel", tmodelKey };

                    logger.warning(MessageFormat.format(Messages
                            .getString("UDDI_MSG_Search_For_Key_Failed"), //$NON-NLS-1$
                            (Object[]) args));
                    Object args1[] = new Object[] { new Integer(errCode) };
                    logger.warning(MessageFormat.format(Messages
                            .getString("UDDI_MSG_ErrorCode_returned_is"), // $NON-NLS-1$
                            args1));

                    logger.warning(e.getMessage());
                }

                // The remaining error mapping repeats isValidBusinessKey, with tModel as the
                // entity label in the log.
                Throwable t = e.getRootCause();
                if (t instanceof CommunicationException) {
                    String msg = Messages
                            .getString("UDDI_MSG_Directory_Communication_Error"); //$NON-NLS-1$
                    throw new UDDIException(
                        101, msg);
                }
                String msg = Messages
                .getString("UDDI_MSG_Directory_Server_Error"); //$NON-NLS-1$
                throw new UDDIException(
                        10500, msg);
            }
        } catch (CommandException e) {
            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "tModel", tmodelKey };

                logger.warning(MessageFormat.format(Messages
                    .getString("UDDI_MSG_Search_For_Key_Failed"), //$NON-NLS-1$
                        (Object[]) args));

                logger.warning(e.getMessage());
            }

            String msg = Messages
                    .getString("UDDI_MSG_Internal_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500,
                msg);
        }
        return valid;
    }

    /**
     * Check if the user is authorized to publish a BusinessEntity.
     * For the standard UDDI server impl, this is always true.
     */    
    public boolean isAuthorizedToPublishBusiness() throws UDDIException {
        // No check is made here, so every caller is allowed to publish a business.
        return true;
    }

    /**
     * Check if the user is the authorized owner of a given BusinessEntity.
     */
    public boolean isOwnerOfEntity(String bizKey) throws UDDIException {
        // As in the key checks, a null or empty key fails with 10210 before the directory is read.
        if (bizKey == null || bizKey.length() == 0) {
            String msg = MessageFormat.format(Messages
                .getString("UDDI_MSG_A_valid_Key_must_be_specified"),
                    new Object[] { "BusinessKey" });
            throw new UDDIException(10210, msg);
        }

        // Ownership is read from the authorized name stored on the entry at the DN built from the
        // key, not from the cache.
        String dname = createBusinessEntityDN(bizKey);
        boolean isOwner = false;
        try {
            String authName = getAuthorizedName(dname);
            if (authName != null) {
                // The comparison ignores case, so a stored name of CN=Pub,O=Org matches a
                // principal of cn=pub,o=org.
                isOwner = authName.equalsIgnoreCase(connection.getPrincipal());
            } else {
                if (logger.isLoggable(Level.WARNING)) {
                    String[] args = new String[] { "BusinessEntity", bizKey, "AuthorizedName" };
                    logger.warning(MessageFormat.format(Messages
                            .getString("UDDI_MSG_Element_does_not_have_Attribute"),
                        (Object[]) args));
                }
                // An entry without an authorized name is treated as not owned, and a warning names
                // the missing attribute.
                isOwner = false;
            }
        } catch (LdapException e) {
            int errCode = e.getLdapResultCode();

            // Here a missing entry is an error, not a false result: code 32 becomes 10210 with the
            // key in the message.
            if (errCode == 32) {
                // the entry does not exist, hence this key is not valid.
                String msg = Messages
                    .getString("UDDI_MSG_Invalid_Business_Key___"); //$NON-NLS-1$
                String args[] = new String[] { bizKey };

                throw new UDDIException(10210,
                        MessageFormat.format(msg, (Object[]) args));
            } else {
                if (logger.isLoggable(Level.WARNING)) {
                    String args[] = new String[] { "BusinessEntity", bizKey};

                    logger.warning(MessageFormat.format(Messages
                        .getString("UDDI_MSG_Unable_to_verify_ownership_with_key"), //$NON-NLS-1$
                            (Object[]) args));
                    Object args1[] = new Object[] { new Integer(errCode)};
                    logger.warning(MessageFormat.format(Messages
                            .getString("UDDI_MSG_ErrorCode_returned_is"), // $NON-NLS-1$
                            args1));

                    logger.warning(e.getMessage());
                }

                Throwable t = e.getRootCause();
                if (t instanceof CommunicationException) {
                    String msg = Messages
                            .getString("UDDI_MSG_Directory_Communication_Error"); //$NON-NLS-1$
                    throw new UDDIException(
                        101, msg);
                }
                String msg = Messages
                .getString("UDDI_MSG_Directory_Server_Error"); //$NON-NLS-1$
                throw new UDDIException(
                        10500, msg);
            }
        } catch (CommandException e) {
            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "BusinessEntity", bizKey};

                logger
                        .warning(MessageFormat
                                .format(
                                    Messages
                                            .getString("UDDI_MSG_Unable_to_verify_ownership_with_key"), //$NON-NLS-1$
                                    (Object[]) args));
                logger.warning(e.getMessage());
            }

            String msg = Messages
                    .getString("UDDI_MSG_Internal_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500,
                msg);
        } catch (NamingException e) {
            String msg = Messages
            .getString("UDDI_MSG_Internal_Server_Error"); //$NON-NLS-1$
    throw new UDDIException(10500,
        msg);
        }
        return isOwner;
    }
    
    /**
     * Returns the number of entities owned by the user under this user domain.
     */        
    public int getCountOfEntities() throws UDDIException {
        if (logger.isLoggable(Level.FINE))
            logger
                    .fine("Searching for Business entities owned by user: "
                            + connection.getPrincipal());
        // search is a shared inherited command, so reset clears settings left by any earlier query
        // before this one is configured.
        search.reset();
        search.setName(uddiDirContext);
        // The filter restricts matches to business entities authorized to the current principal,
        // so the count is per user.
        search.setFilter(getBusinessAndOwnerFilter());
        search.setSearchScope(1);

        // Get only the DN of the entries in the response from the search.
        search.setReturningAttributes(new String[] {});
        try {
            // A failed search never returns a count: LDAP errors map to 101 or 10500 and other
            // command errors to 10500.
            search.execute();
        } catch (LdapException e) {
            int errCode = e.getLdapResultCode();

            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "BusinessEntity"};
                logger.warning(MessageFormat.format(Messages
                        .getString("UDDI_MSG_Search_For_Entity_Failed"), //$NON-NLS-1$
                        (Object[]) args));

                String args2[] = new String[] { "BusinessEntity",
                        connection.getPrincipal()};
                logger.warning(MessageFormat.format(Messages
                        .getString("UDDI_MSG_Entity_owned_by_User"),
                        (Object[]) args2));
                Object args1[] = new Object[] { new Integer(errCode)};
                logger.warning(MessageFormat.format(Messages
                        .getString("UDDI_MSG_ErrorCode_returned_is"), // $NON-NLS-1$
                        args1));

                logger.warning(e.getMessage());
            }

            Throwable t = e.getRootCause();
            if (t instanceof CommunicationException) {
                String msg = Messages
                        .getString("UDDI_MSG_Directory_Communication_Error"); //$NON-NLS-1$
                throw new UDDIException(101,
                        msg);
            }
            String msg = Messages
                    .getString("UDDI_MSG_Directory_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500, msg);
        } catch (CommandException e) {
            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "BusinessEntity"};
                logger.warning(MessageFormat.format(Messages
                        .getString("UDDI_MSG_Search_For_Entity_Failed"), //$NON-NLS-1$
                        (Object[]) args));

                String args2[] = new String[] { "BusinessEntity",
                        connection.getPrincipal()};
                logger.warning(MessageFormat.format(Messages
                        .getString("UDDI_MSG_Entity_owned_by_User"),
                        (Object[]) args2));

                logger.warning(e.getMessage());
            }

            String msg = Messages
                    .getString("UDDI_MSG_Internal_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500, msg);
        }
        // The count comes from the same command object that just ran, so it must be read before
        // search is reset or run again.
        return search.getCount();
    }
    
    /**
     * Returns the keys of the BusinessServices of a given BusinessEntity.
     */        
    public List getServiceKeysForEntity(String bizKey)
    throws UDDIException {
        if (logger.isLoggable(Level.FINE))
            logger.fine("Searching for services under business " + bizKey);
        // Keys are returned in the order of the cached DN list. A business with no services yields
        // an empty list.
        List serviceKeyList = new LinkedList();
        try {
            // The service DN list is cached under the raw business key.
            List svcDNList = backendCache.getServiceDNs(bizKey);
            Iterator listIter = svcDNList.iterator();
            while (listIter.hasNext()) {
                String svcDN = (String)listIter.next();
                // Each service DN is reduced to its key through getName before being returned.
                String svcKey = getName(svcDN);
                serviceKeyList.add(svcKey);
            }
        } catch (LdapException e) {
            int errCode = e.getLdapResultCode();
            // A missing business, code 32, is reported as an invalid business key with 10210
            // rather than as an empty list.
            if (errCode == 32) {
                String msg = Messages
                    .getString("UDDI_MSG_Invalid_Business_Key___"); //$NON-NLS-1$
                String args[] = new String[] { bizKey };
                throw new UDDIException(10210,
                        MessageFormat.format(msg, (Object[]) args));
            }

            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "BusinessServices",
                        "BusinessEntity", bizKey};
                String msg = "UDDI_MSG_Search_For_Element_Under_Element_with_key_failed";
                logger.warning(MessageFormat.format(Messages.getString(msg), //$NON-NLS-1$
                        (Object[]) args));

                Object args2[] = new Object[] { new Integer(errCode)};
                logger.warning(MessageFormat.format(Messages
                        .getString("UDDI_MSG_ErrorCode_returned_is"), // $NON-NLS-1$
                        args2));

                logger.warning(e.getMessage());
            }

            Throwable t = e.getRootCause();
            if (t instanceof CommunicationException) {
                String msg = Messages
                        .getString("UDDI_MSG_Directory_Communication_Error"); //$NON-NLS-1$
                throw new UDDIException(101,
                        msg);
            }
            String msg = Messages
                    .getString("UDDI_MSG_Directory_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500,
                msg);
        } catch (CommandException e) {
            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "BusinessServices",
                        "BusinessEntity", bizKey};
                String msg = "UDDI_MSG_Search_For_Element_Under_Element_with_key_failed";
                logger.warning(MessageFormat.format(Messages.getString(msg), //$NON-NLS-1$
                        (Object[]) args));
                logger.warning(e.getMessage());
            }

            String msg = Messages
                    .getString("UDDI_MSG_Internal_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500,
                msg);
        }
        return serviceKeyList;
    }

    /**
     * Returns the keys of the projections under a given BusinessEntity.
     */        
    public List getProjectionsForEntity(String bizKey)
    throws UDDIException {
        if (logger.isLoggable(Level.FINE))
            logger.fine("Searching for projections under business " + bizKey);
        // Unlike getServiceKeysForEntity, the projection cache is queried by the DN built from the
        // key rather than by the key itself.
        String bizEntityDN = createBusinessEntityDN(bizKey);
        
        try {
            List businessServicesDNs = backendCache.getProjectionDNs(bizEntityDN);
            int dnsize = businessServicesDNs.size();
            // The result list is presized to the DN count and keeps the cache order, one key per
            // DN via getName.
            List projectionKeyList = new ArrayList(dnsize);
            for(int i=0;i<dnsize;i++){
                projectionKeyList.add(getName((String) businessServicesDNs.get(i)));
            }
            return projectionKeyList;
        } catch (LdapException e) {
            int errCode = e.getLdapResultCode();
            // The error handling matches getServiceKeysForEntity: 32 becomes 10210, and other
            // failures map to 101 or 10500.
            if (errCode == 32) {
                String msg = Messages
                    .getString("UDDI_MSG_Invalid_Business_Key___"); //$NON-NLS-1$
                String args[] = new String[] { bizKey };
                throw new UDDIException(10210,
                        MessageFormat.format(msg, (Object[]) args));
            }
            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "BusinessServices",
                        "BusinessEntity", bizKey };
                String msg = "UDDI_MSG_Search_For_Element_Under_Element_with_key_failed";
                logger.warning(MessageFormat.format(Messages.getString(msg), //$NON-NLS-1$
                        (Object[]) args));

                Object args2[] = new Object[] { new Integer(errCode)};
                logger.warning(MessageFormat.format(
                        Messages.getString("UDDI_MSG_ErrorCode_returned_is"), // $NON-NLS-1$
                        args2));
                logger.warning(e.getMessage());
            }
            
            Throwable t = e.getRootCause();
            if (t instanceof CommunicationException) {
                String msg = Messages
                        .getString("UDDI_MSG_Directory_Communication_Error"); //$NON-NLS-1$
                throw new UDDIException(101,
                        msg);
            }
            String msg = Messages
                    .getString("UDDI_MSG_Directory_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500,
                msg);
        } catch (CommandException e) {
            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "BusinessServices",
                        "BusinessEntity", bizKey };
                String msg = "UDDI_MSG_Search_For_Element_Under_Element_with_key_failed";
                logger.warning(MessageFormat.format(Messages.getString(msg), //$NON-NLS-1$
                        (Object[]) args));
                logger.warning(e.getMessage());
            }
            String msg = Messages
                    .getString("UDDI_MSG_Internal_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500,
                msg);
        }       
    }    

    /**
     * Creates a new BusinessEntity element. 
     */    
    public void createBusinessEntity(BusinessEntity bizEntity) throws UDDIException {
        if (logger.isLoggable(Level.FINE))
            logger.fine("Creating Business entity for user: "
                    + connection.getPrincipal());
        
        // All attributes are gathered on the command before any directory call. Nothing is written
        // until execute inside the try below.
        CreateLdapEntry add = new CreateLdapEntry();
        add.addAttribute("objectClass", "uddiBusinessEntity");
        
        // The name is the DN for the businessKey
        String dname = createBusinessEntityDN(bizEntity.getBusinessKey());
        // The entry's DN comes from createBusinessEntityDN applied to the key carried by
        // bizEntity, so the key must already be set on the entity.
        add.setName(dname);

        // automatically set the Authorization Name
        // to the UDDI User's principal
        String authName = connection.getPrincipal();
        // The stored authorized name is always the caller's principal, whatever bizEntity held.
        add.addAttribute("uddiAuthorizedName", authName);
        // for caching, fill in the authorized name
        bizEntity.setAuthorizedName(getName(authName));

        // The operator is written as supplied by the entity.
        add.addAttribute("uddiOperator", bizEntity.getOperator());

        // Set the DiscoveryURLs
        DiscoveryURLs discoveryURLs = bizEntity.getDiscoveryURLs();
        if (discoveryURLs != null) {   
            List discoverURLList = discoveryURLs.getDiscoveryUrlList();
            // A DiscoveryURLs object with an empty list is treated like a missing one, and the
            // attribute is left off.
            if (discoverURLList.size() > 0) {
                String[] discoverURLs = new String[discoverURLList.size()];
                int len = discoverURLList.size();
                for (int i = 0; i < len; i++) {
                    DiscoveryURL discURL = (DiscoveryURL) discoverURLList.get(i);
                    discoverURLs[i] = discURL.getStringInstance();
                }
                add.addAttribute("uddiDiscoveryURLs", discoverURLs);
            }
        }

        List nameList = bizEntity.getNameList();
        int len = nameList.size();
        // At least one name is required. The check runs before execute, so a nameless entity fails
        // with 10030 and nothing is created.
        if (len > 0) {
            String[] names = new String[len];
            for (int i = 0; i < len; i++) {
                Name name = (Name) nameList.get(i);
                names[i] = name.getStringInstance();
            }
            add.addAttribute("uddiName", names);
        } else {
            // Cannot have a BusinessEntity with no name.
            String msg = Messages
                    .getString("UDDI_MSG_Name_is_mandatory_attribute");
            throw new UDDIException(10030, msg);
        }
        // Set the Description
        List bizDescriptionList = bizEntity.getDescriptionList();
        if (bizDescriptionList != null
                && bizDescriptionList.size() > 0) {
            String[] descriptions = new String[bizDescriptionList.size()];
            len = bizDescriptionList.size();
            for (int i = 0; i < len; i++) {
                Description description = (Description) bizDescriptionList
                        .get(i);
                descriptions[i] = description.getStringInstance();
            }
            add.addAttribute("uddiDescription", descriptions);
        }

        // Set the IdentifierBag
        IdentifierBag idBag = bizEntity.getIdentifierBag();
        if (idBag != null) {
            List keyedRefList = idBag.getKeyedReferencesList();
            // Identifier and category bags are flattened the same way: each keyed reference
            // becomes one value via getStringInstance. A bag that is null or holds no references
            // leaves its attribute off.
            if (keyedRefList != null && keyedRefList.size() > 0) {
                String[] idList = new String[keyedRefList.size()];
                len = keyedRefList.size();
                for (int i = 0; i < len; i++) {
                    KeyedReference idKeyedReference = (KeyedReference) keyedRefList
                            .get(i);
                    idList[i] = idKeyedReference.getStringInstance();
                }
                add.addAttribute("uddiIdentifierBag", idList);
            }
        }

        // Set the CategoryBag
        CategoryBag catBag = bizEntity.getCategoryBag();
        if (catBag != null) {
            List keyedRefList = catBag.getKeyedReferencesList();
            if (keyedRefList != null && keyedRefList.size() > 0) {
                String[] catList = new String[keyedRefList.size()];
                len = keyedRefList.size();
                for (int i = 0; i < len; i++) {
                    KeyedReference catKeyedReference = (KeyedReference) keyedRefList
                            .get(i);
                    catList[i] = catKeyedReference.getStringInstance();
                }
                add.addAttribute("uddiCategoryBag", catList);
            }
        }

        // Add custom attributes here
        addAuthorizationAttributes(add);
        try {
            add.setLdapConnection(updateConnection);
            add.execute();
            // The business DN is added to the cache only after the create succeeds. Contacts are
            // written after that, because their DNs nest under this entry.
            backendCache.addBusinessDN(dname);
            Contacts bizContacts = bizEntity.getContacts();
            // A null or empty contact list simply leaves the new business without contact entries.
            if (bizContacts != null && bizContacts.size() > 0) {
                // now insert the contact info for this business.
                createContacts(dname, bizContacts);
            }
        } catch (LdapException e) {
            int errCode = e.getLdapResultCode();
            // Code 50 is LDAP insufficientAccessRights and becomes 10140 with a
            // not-authorized-to-publish message. Any other LDAP code follows the shared 101 or
            // 10500 split.
            if (errCode == 50) {
                String msg = Messages
                        .getString("UDDI_MSG_Not_Authorized_to_Publish_Business_Entity"); //$NON-NLS-1$
                throw new UDDIException(
                        10140, msg);
            } else {
                if (logger.isLoggable(Level.WARNING)) {
                    String args[] = new String[] { "BusinessEntity"};

                    logger
                            .warning(MessageFormat
                                    .format(
                                            Messages
                                                    .getString("UDDI_MSG_Unable_to_create_element"), //$NON-NLS-1$
                                            (Object[]) args));
                    Object args1[] = new Object[] { new Integer(errCode)};
                    logger.warning(MessageFormat.format(Messages
                            .getString("UDDI_MSG_ErrorCode_returned_is"), // $NON-NLS-1$
                            args1));
                    logger.warning(e.getMessage());
                }

                Throwable t = e.getRootCause();
                if (t instanceof CommunicationException) {
                    String msg = Messages
                            .getString("UDDI_MSG_Directory_Communication_Error"); //$NON-NLS-1$
                    throw new UDDIException(
                        101, msg);
                }
                String msg = Messages
                .getString("UDDI_MSG_Directory_Server_Error"); //$NON-NLS-1$
                throw new UDDIException(
                        10500, msg);
            }
        } catch (CommandException e) {
            // Non-LDAP command failures, including ones raised while creating contacts, are logged
            // as an element-creation failure and mapped to 10500.
            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "BusinessEntity"};

                logger
                        .warning(MessageFormat
                                .format(
                                        Messages
                                                .getString("UDDI_MSG_Unable_to_create_element"), //$NON-NLS-1$
                                        (Object[]) args));
                logger.warning(e.getMessage());
            }

            String msg = Messages
                    .getString("UDDI_MSG_Internal_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500,
                msg);
        }
    }
    
    /**
     * This method is used to add vendor-specific, custom attributes to the
     * existing uddiBusinessEntity objectclass.
     * The default implementation adds no vendor-specific attributes.
     * 
     * @param add - the create command passed to the method for setting custom attributes.
     */
    protected void addAuthorizationAttributes(CreateLdapEntry add) {
        //The default implementation adds no vendor-specific attributes.
    }

    /**
     * Updates an existing BusinessEntity element. 
     */        
    public void modifyBusinessEntity(BusinessEntity bizEntity) throws UDDIException {
        String bizKey = bizEntity.getBusinessKey();
        
        // The DN is built inline as uddiBusinessKey=<key>,<uddiDirContext>, and it is used both
        // for the attribute modify and for replacing contacts below.
        String dname = "uddiBusinessKey=" + bizKey + "," + uddiDirContext;
        if (logger.isLoggable(Level.FINE))
            logger.fine("Modifying Business entity " + bizKey +
                    " for user: " + connection.getPrincipal());
        try {
            ModifyLdapEntry mod = new ModifyLdapEntry(); 
            mod.setLdapConnection(updateConnection);
            // These are the attribute names the cache records as present on the entry. They decide
            // add, replace or remove for each optional attribute, and the list is updated
            // alongside each choice so it can be stored back after the modify.
            List existingBizAttrs = backendCache.getExistingAttrNames(bizKey, BackendCache.BUSINESS); 
            mod.setName(dname);

            // automatically set the Authorization Name
            // to the UDDI User's principal
            String authname = connection.getPrincipal();
            // Only the bizEntity object gets the principal's name. No authorized-name attribute is
            // placed in this modification.
            bizEntity.setAuthorizedName(getName(authname));

            // Set the Names
            String[] names;
            List nameList = bizEntity.getNameList();
            // Names are always replaced and never tracked in existingBizAttrs. An empty name list
            // throws 10030 before execute, so the entry stays untouched.
            if (nameList.size() > 0) {
                names = new String[nameList.size()];
                int len = nameList.size();
                for (int i = 0; i < len; i++) {
                    Name name = (Name) nameList.get(i);
                    names[i] = name.getStringInstance();
                }
                mod.replaceAttribute("uddiName", names);
            } else {
                // Cannot have a BusinessEntity with no name.
                String msg = Messages.getString("UDDI_MSG_Name_is_mandatory_attribute");
                throw new UDDIException(10030, msg); 
            }


            // Set the DiscoveryURLs
            DiscoveryURLs discoveryURLs = bizEntity.getDiscoveryURLs();
            if (discoveryURLs != null) {
                List discoverURLList = discoveryURLs.getDiscoveryUrlList();
                if (discoverURLList.size() > 0) {
                    String[] discoverURLs = new String[discoverURLList.size()];
                    int len = discoverURLList.size();
                    for (int i = 0; i < len; i++) {
                        DiscoveryURL discURL = (DiscoveryURL) discoverURLList.get(i);
                        discoverURLs[i] = discURL.getStringInstance();
                    }

                    // Replace is used when the cache lists the attribute, otherwise add. In the
                    // add case the name is recorded, so with URLs present and the name missing,
                    // this call adds it and the next modify replaces it.
                    if (existingBizAttrs.contains("uddiDiscoveryURLs")) {
                        mod.replaceAttribute("uddiDiscoveryURLs", discoverURLs);
                    } else {
                        existingBizAttrs.add("uddiDiscoveryURLs");
                        mod.addAttribute("uddiDiscoveryURLs", discoverURLs);
                    }
                } else if (existingBizAttrs.contains("uddiDiscoveryURLs")) {
                    mod.removeAttribute("uddiDiscoveryURLs");
                    existingBizAttrs.remove("uddiDiscoveryURLs");
                }
            } else if (existingBizAttrs.contains("uddiDiscoveryURLs")) {
                mod.removeAttribute("uddiDiscoveryURLs");
                existingBizAttrs.remove("uddiDiscoveryURLs");
            }

            // Set the Description
            List bizDescriptionList = bizEntity.getDescriptionList();
            if (bizDescriptionList != null && bizDescriptionList.size() > 0) {
                String[] descriptions = new String[bizDescriptionList.size()];
                int len = bizDescriptionList.size();
                for (int i = 0; i < len; i++) {
                    Description description = (Description) bizDescriptionList.get(i);
                    descriptions[i] = description.getStringInstance();
                }
                // Descriptions, identifier bags and category bags use the same three-way choice:
                // replace if tracked, add and record if not, and remove and forget when the new
                // value is absent or empty.
                if (existingBizAttrs.contains("uddiDescription")) {
                    mod.replaceAttribute("uddiDescription", descriptions);
                } else {
                    mod.addAttribute("uddiDescription", descriptions);
                    existingBizAttrs.add("uddiDescription");
                }
            } else if (existingBizAttrs.contains("uddiDescription")) {
                mod.removeAttribute("uddiDescription");
                existingBizAttrs.remove("uddiDescription");
            }

            // Set the IdentifierBag
            IdentifierBag idBag = bizEntity.getIdentifierBag();
            if (idBag != null) {
                List keyedRefList = idBag.getKeyedReferencesList();
                if (keyedRefList != null && keyedRefList.size() > 0) {
                    String[] idList = new String[keyedRefList.size()];
                    int len = keyedRefList.size();
                    for (int i = 0; i < len; i++) {
                        KeyedReference idKeyedReference = (KeyedReference) keyedRefList.get(i);
                        idList[i] = idKeyedReference.getStringInstance();
                    }
                    
                    if (existingBizAttrs.contains("uddiIdentifierBag")) {
                        mod.replaceAttribute("uddiIdentifierBag", idList);
                    } else {
                        mod.addAttribute("uddiIdentifierBag", idList);
                        existingBizAttrs.add("uddiIdentifierBag");
                    }
                } else if (existingBizAttrs.contains("uddiIdentifierBag")) {
                    mod.removeAttribute("uddiIdentifierBag");
                    existingBizAttrs.remove("uddiIdentifierBag");
                }
            } else if (existingBizAttrs.contains("uddiIdentifierBag")) {
                mod.removeAttribute("uddiIdentifierBag");
                existingBizAttrs.remove("uddiIdentifierBag");
            }

            // Set the CategoryBag
            CategoryBag catBag = bizEntity.getCategoryBag();
            if (catBag != null) {
                List keyedRefList = catBag.getKeyedReferencesList();
                if (keyedRefList != null && keyedRefList.size() > 0) {
                    String[] catList = new String[keyedRefList.size()];
                    int len = keyedRefList.size();
                    for (int i = 0; i < len; i++) {
                        KeyedReference catKeyedReference = (KeyedReference) keyedRefList.get(i);
                        catList[i] = catKeyedReference.getStringInstance();
                    }
                    
                    if (existingBizAttrs.contains("uddiCategoryBag")) {
                        mod.replaceAttribute("uddiCategoryBag", catList);
                    } else {
                        mod.addAttribute("uddiCategoryBag", catList);
                        existingBizAttrs.add("uddiCategoryBag");
                    }
                } else if (existingBizAttrs.contains("uddiCategoryBag")) {
                    mod.removeAttribute("uddiCategoryBag");
                    existingBizAttrs.remove("uddiCategoryBag");
                }
            } else if (existingBizAttrs.contains("uddiCategoryBag")) {
                mod.removeAttribute("uddiCategoryBag");
                existingBizAttrs.remove("uddiCategoryBag");
            }

            // Modify the business with given key
            mod.execute();
            // The updated attribute-name list is handed back to the cache only after execute
            // succeeds.
            backendCache.setExistingAttrNames(bizKey, BackendCache.BUSINESS, existingBizAttrs);
        } catch (LdapException e) {
            int errCode = e.getLdapResultCode();
            
            // Code 32 means the business entry is missing and becomes 10210. Code 50, insufficient
            // access rights, becomes 10140 with the key in the message.
            if (errCode == 32) {
                String msg = Messages.getString("UDDI_MSG_Invalid_Business_Key___");
                String args[] = new String[] { bizKey }; 
                throw new UDDIException(10210,
                        MessageFormat.format(msg, (Object[]) args));
            } else if (errCode == 50) {
                String msg = Messages.getString("UDDI_MSG_The_user_has_insufficient_rights_over_the_Business_Entity___"); //$NON-NLS-1$
                String args[] = new String[] { bizKey }; 
                throw new UDDIException(10140,
                        MessageFormat.format(msg, (Object[]) args));
            } else {
                if (logger.isLoggable(Level.WARNING)) {
                    String args[] = new String[] { "BusinessEntity", bizKey };
                    logger.warning(MessageFormat.format(
                            Messages.getString("UDDI_MSG_Unable_to_modify_element_with_key"), //$NON-NLS-1$
                            (Object[]) args));
                    Object args1[] = new Object[] { new Integer(errCode)};
                    logger.warning(MessageFormat.format(
                            Messages.getString("UDDI_MSG_ErrorCode_returned_is"), // $NON-NLS-1$
                            args1));
                    logger.warning(e.getMessage());
                }
                
                Throwable t = e.getRootCause();
                if (t instanceof CommunicationException) {
                    String msg = Messages
                            .getString("UDDI_MSG_Directory_Communication_Error"); //$NON-NLS-1$
                    throw new UDDIException(101,
                            msg);
                }
                String msg = Messages
                        .getString("UDDI_MSG_Directory_Server_Error"); //$NON-NLS-1$
                throw new UDDIException(10500,
                    msg);
            }
        } catch (CommandException e) {
            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "BusinessEntity", bizKey };
                logger.warning(MessageFormat.format(
                        Messages.getString("UDDI_MSG_Unable_to_modify_element_with_key"), //$NON-NLS-1$
                        (Object[]) args));
                logger.warning(e.getMessage());
            }
            String msg = Messages.getString("UDDI_MSG_Internal_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500,
                msg);
        }
        // Contacts are replaced only once the attribute modify has succeeded, since every failure
        // above throws. This step runs even when contacts is null, which removes all existing
        // contacts and addresses.
        Contacts contacts = bizEntity.getContacts();
        modifyContacts(dname, contacts);
    }
    
    /**
     * Helper method to modify the contact info for a business 
     * entity represented by supplied key.
     */
    private void modifyContacts(String bizKeyDN, Contacts contacts)
    throws UDDIException {
        try {
            if (logger.isLoggable(Level.FINE)) {
                // The key is derived only for the log message, so the work below does not depend
                // on the log level.
                String bizKey = getName(bizKeyDN);
                logger.fine("Modifying contacts under Business entity " +
                        bizKey + " for user: " + connection.getPrincipal());
            }
            // We first delete all the old contacts.
            deleteContacts(bizKeyDN);
            // With null or empty contacts, the business is left with no contacts or addresses at
            // all.
            if (contacts != null && contacts.size() > 0) {
                // Now we create the new contacts.
                createContacts(bizKeyDN, contacts);
            }
        } catch (LdapException e) {
            int errCode = e.getLdapResultCode();

            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "Contacts", "BusinessEntity" };  
                String message = Messages.getString("UDDI_MSG_Unable_to_modify_element_under_element");
                logger.warning(MessageFormat.format(
                        message, (Object[]) args ));
                String args1[] = new String[] { "BusinessEntity", getName(bizKeyDN) };
                logger.warning(MessageFormat.format(
                        Messages.getString("UDDI_MSG_ElementName_is"), // $NON-NLS-1$
                        (Object[]) args1));
                Object args2[] = new Object[] { new Integer(errCode)};
                logger.warning(MessageFormat.format(
                        Messages.getString("UDDI_MSG_ErrorCode_returned_is"), // $NON-NLS-1$
                        args2));
                logger.warning(e.getMessage());
            }
            
            // As elsewhere, a communication root cause maps to 101 and any other LDAP failure to
            // 10500.
            Throwable t = e.getRootCause();
            if (t instanceof CommunicationException) {
                String msg = Messages
                        .getString("UDDI_MSG_Directory_Communication_Error"); //$NON-NLS-1$
                throw new UDDIException(101,
                        msg);
            }
            String msg = Messages
                    .getString("UDDI_MSG_Directory_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500,
                msg);

        } catch (CommandException e) {
            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "Contacts", "BusinessEntity" };  
                String message = Messages.getString("UDDI_MSG_Unable_to_modify_element_under_element");
                logger.warning(MessageFormat.format(
                        message, (Object[]) args ));
                String args1[] = new String[] { "BusinessEntity", getName(bizKeyDN) };
                logger.warning(MessageFormat.format(
                        Messages.getString("UDDI_MSG_ElementName_is"), // $NON-NLS-1$
                        (Object[]) args1));
                logger.warning(e.getMessage());
            }

            String msg = Messages.getString("UDDI_MSG_Internal_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500,
                msg);
        }
    }

    /**
     * Helper method to delete the contact info for a business 
     * entity represented by given DN.
     */
    private void deleteContacts(String dname) throws UDDIException {
        // name is filled only when FINE logging is on and serves the log line alone.
        String name = "";
        if (logger.isLoggable(Level.FINE)) {
            name = getName(dname);
            logger.fine("Deleting contacts under Business entity " +
                    name + " for user: " + connection.getPrincipal());
        }

        try {
            // Get the businessKey
            String bizKey = getName(dname);
            List contactDNList = backendCache.getContactDNs(bizKey);
            String cname = null;
            // One delete command is reused, and setName retargets it before each execute.
            DeleteLdapEntry del = new DeleteLdapEntry(updateConnection);
            List addrDNList = backendCache.getAddressDNs(bizKey);
            // Remove the addresses before the contacts holding them
            for (int i = 0; i < addrDNList.size(); i++) {
                cname = (String)addrDNList.get(i);
                del.setName(cname);
                del.execute();
            }
            // Remove contacts for this business
            for (int i = 0; i < contactDNList.size(); i++) {
                cname = (String) contactDNList.get(i);
                del.setName(cname);
                del.execute();
            }            
            // Both lists are emptied and stored back, so the cache holds no DNs for entries that
            // were just deleted.
            contactDNList.clear();
            addrDNList.clear();
            backendCache.setAddressDNs(bizKey, addrDNList);
            backendCache.setContactDNs(bizKey, contactDNList);
        } catch (LdapException e) {
            int errCode = e.getLdapResultCode();

            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "Contact/Address", "BusinessEntity", getName(dname) };
                String message = Messages.getString("UDDI_MSG_Unable_to_delete_element_under_element_with_key");
                
                logger.warning(MessageFormat.format(
                        message, (Object[]) args ));
                Object args2[] = new Object[] { new Integer(errCode)};
                logger.warning(MessageFormat.format(
                        Messages.getString("UDDI_MSG_ErrorCode_returned_is"), // $NON-NLS-1$
                        args2));
                logger.warning(e.getMessage());
            }

            Throwable t = e.getRootCause();
            if (t instanceof CommunicationException) {
                String msg = Messages
                        .getString("UDDI_MSG_Directory_Communication_Error"); //$NON-NLS-1$
                throw new UDDIException(101,
                        msg);
            }
            String msg = Messages
                    .getString("UDDI_MSG_Directory_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500,
                msg);

        } catch (CommandException e) {
            if (logger.isLoggable(Level.WARNING)) {
                String args[] = new String[] { "Address/Contact", "BusinessEntity", getName(dname) };
                String message = Messages.getString("UDDI_MSG_Unable_to_delete_element_under_element_with_key");
                
               logger.warning(MessageFormat.format(
                    message, (Object[]) args ));
                logger.warning(e.getMessage());
            }

            String msg = Messages
                    .getString("UDDI_MSG_Internal_Server_Error"); //$NON-NLS-1$
            throw new UDDIException(10500,
                msg);
        }
    }

    public void setBackendHandle(Object backendHandle) throws UDDIException {
        // Replaces the cache with one supplied by the caller. The cast throws ClassCastException
        // for any object that is not a BackendCache.
        backendCache = (BackendCache)backendHandle;
    }

    public Object getBackendHandle() {
        // Exposes the current cache, so another instance can adopt it through setBackendHandle and
        // share the same cached lists.
        return backendCache;
    }

}
