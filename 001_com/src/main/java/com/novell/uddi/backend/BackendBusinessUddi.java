/*
 * Turns directory search results into uddi4j response objects for businesses, business summaries,
 * contacts and addresses, and builds the LDAP filter and distinguished-name strings used to find
 * such entries. Each static converter reads named attributes from one SearchResult and parses each
 * value through the matching datatype's createObjectInstance factory. Values that parse are copied
 * onto a fresh object, and values that do not are logged at WARNING and skipped. A missing or
 * unusable required value makes the converter return null instead of a partial object: the
 * business key, a contact's person name, or a name attribute with no parsable value. The
 * converters share only the class logger, while createBusinessEntityDN is an instance method
 * because it uses the uddiDirContext inherited from BackendUddi.
 */
package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.DiscoveryURL;
import org.uddi4j.datatype.DiscoveryURLs;
import org.uddi4j.datatype.IdentifierBag;
import org.uddi4j.datatype.KeyedReference;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.business.Address;
import org.uddi4j.datatype.business.AddressLine;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.business.Contact;
import org.uddi4j.datatype.business.Email;
import org.uddi4j.datatype.business.Phone;
import org.uddi4j.response.BusinessInfo;

/**
 * Abstract base backend class providing helper methods for building
 * business related UDDI objects from directory search results.
 */
abstract class BackendBusinessUddi extends BackendUddi
{
   /**
    * Shared by every converter. Each warning is wrapped in isLoggable, so the resource lookups and
    * MessageFormat calls run only when WARNING output is enabled.
    */
   private static Logger logger = Logger.getLogger("com.novell.uddi.backend.BackendBusinessUddi");
   
   /**
    * Passes the connection straight to BackendUddi, and any UDDIException from there reaches the
    * caller.
    */
   BackendBusinessUddi(Connection connection) throws UDDIException 
   {
      super(connection);   
   }
   

    /**
     * Constructs a BusinessEntity object from information in SearchResult
     * 	@param record SearchResult object containing businessEntity information
     */
    static BusinessEntity createResponseBusinessEntity(SearchResult record) throws NamingException
    {
	  // Each attrs.get below returns null when that attribute is absent from the entry, and each
	  // branch checks for that before reading values.
	  Attributes attrs = record.getAttributes();
      BusinessEntity bizEntity = new BusinessEntity();

         // The business key is the only mandatory attribute here: without it the final else branch
         // returns null.
         Attribute bizKey = attrs.get("uddiBusinessKey");
         if (bizKey != null)
         {
            // Only the first value is read through Attribute.get(). It is trimmed, so a key made
            // only of spaces counts as empty.
            String businessKey = ((String)bizKey.get()).trim();
            // An empty key is rejected before setBusinessKey is called, so the empty case and the
            // malformed case both end in the same two warnings and a null result.
            if (businessKey.length() == 0) {
                if(logger.isLoggable(Level.WARNING)) {
                	logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_Invalid_Key_General"),
							new String[] { "BusinessKey","BusinessEntity" }));
                	logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_ElementKey_is"),
							new String[] { "BusinessEntity", businessKey }));
                }
                return null;
            }
            try
            {
               // setBusinessKey throws MalformedUUIDException for a key it rejects; the catch
               // turns that into a null result instead of passing the exception to the caller.
               bizEntity.setBusinessKey(businessKey);
            }
            catch (MalformedUUIDException e)
            {
                if(logger.isLoggable(Level.WARNING)) {
                	logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_Invalid_Key_General"),
							new String[] { "BusinessKey","BusinessEntity" }));
                	logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_ElementKey_is"),
							new String[] { "BusinessEntity", businessKey }));
                }
                return null;
            }
            
            // Authorized name and operator are optional. When either is missing it is only logged,
            // and the entity is still returned without it.
            Attribute authName = attrs.get("uddiAuthorizedName");
            if (authName != null)
            {
                // The first stored value is passed through BackendUddi.getRDN, and that result
                // becomes the authorized name.
                bizEntity.setAuthorizedName(BackendUddi.getRDN((String)authName.get()));  
            }
            else if (logger.isLoggable(Level.WARNING))
            {
            	logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Not_Found_General"),
				 	new String[] { "AuthorizedName", "BusinessEntity" }));
            	logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"),
						new String[] { "BusinessEntity", businessKey }));
            }
            
            Attribute opName = attrs.get("uddiOperator");
            if (opName != null)
            {
               // The operator is the attribute's first value, stored without trimming or checks.
               bizEntity.setOperator((String)opName.get());  
            }
            else if (logger.isLoggable(Level.WARNING))
            {
            	logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Not_Found_General"),
				 	new String[] { "OperatorName", "BusinessEntity" }));
            	logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"),
						new String[] { "BusinessEntity", businessKey }));
            }
            
            // Each discovery URL value is parsed on its own, and a value whose factory returns
            // null is logged and dropped. For example, three stored values with one bad value give
            // a container of two.
            Attribute dURLs = attrs.get("uddiDiscoveryURLs");
            if ((dURLs != null) && (dURLs.size() > 0))
            {
               DiscoveryURLs dURLs_ = new DiscoveryURLs();
               DiscoveryURL dURL = null;

               String attrValue = null;
               int attrCount = dURLs.size();
               for (int x=0; x < attrCount; x++)
               {
                  attrValue = (String)dURLs.get(x);
                  dURL = (DiscoveryURL) DiscoveryURL.createObjectInstance(attrValue);
                  if (dURL != null)
                  {
                     dURLs_.addDiscoveryURL(dURL);
                  }
                  else
                  {
                     if (logger.isLoggable(Level.WARNING))
                     {
                     	logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"),
							 	new String[] { "DiscoveryURLs", "BusinessEntity" }));
                     	logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"),
								new String[] { "BusinessEntity", businessKey }));
                     }
                  }
               }
               
               // The container is set even if every value was dropped, so an entity can carry an
               // empty DiscoveryURLs.
               bizEntity.setDiscoveryURLs(dURLs_);
            }
            
            // Names are handled more strictly than the other lists. If the attribute exists but
            // none of its values parse, the whole entity is discarded. If the attribute is absent,
            // the entity is returned with no name list.
            Attribute bizName = attrs.get("uddiName");
            if ((bizName != null) && (bizName.size() > 0))
            {
               ArrayList nameList = new ArrayList(bizName.size());
               Name name = null;
               String attrValue = null;
               int attrCount = bizName.size();
               for (int x=0; x < attrCount; x++)
               {
                  attrValue = (String)bizName.get(x);
                  name = (Name) Name.createObjectInstance(attrValue);
                  if (name != null)
                  {
                     nameList.add(name);
                  }
                  else
                  {
                     if (logger.isLoggable(Level.WARNING))
                     {
                     	logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"),
							 	new String[] { "Name", "BusinessEntity" }));
                     	logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"),
								new String[] { "BusinessEntity", businessKey }));
                     }
                  }
               }

               // Example: two stored names that both fail to parse leave nameList empty and the
               // method returns null, while one good and one bad name give a one-element list.
               if (nameList.size() > 0)
               {
                  bizEntity.setNameList(nameList);
               }
               else
               {
                   /* Detected 0 valid entries in the name list. Giving up. */
                   return null;
               }
            }
            
            // Descriptions follow the discovery URL pattern: bad values are skipped with a
            // warning, and the list is stored even when it ends up empty.
            Attribute bizDesc = attrs.get("uddiDescription");
            if ((bizDesc != null) && (bizDesc.size() > 0))
            {
               ArrayList descList = new ArrayList(bizDesc.size());
               Description desc = null;
               String attrValue = null;
               int attrCount = bizDesc.size();
               for (int x=0; x < attrCount; x++)
               {
                  attrValue = (String)bizDesc.get(x);
                  desc = (Description) Description.createObjectInstance(attrValue);
                  if (desc != null)
                  {
                     descList.add(desc);
                  }
                  else
                  {
                     if (logger.isLoggable(Level.WARNING))
                     {
                     	logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"),
							 	new String[] { "Description", "BusinessEntity" }));
                     	logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"),
								new String[] { "BusinessEntity", businessKey }));
                     }
                  }
               }

               // Unlike the name list, an empty description list does not reject the entity.
               bizEntity.setDescriptionList(descList);
            }
            
            // Each identifier bag value is parsed as a KeyedReference. Unparsable values are
            // skipped with a warning that names KeyedReference, IdentifierBag and BusinessEntity.
            Attribute idBag = attrs.get("uddiIdentifierBag");
            if ((idBag != null) && (idBag.size() > 0))
            {
               IdentifierBag bag = new IdentifierBag();
               KeyedReference ref = null;
         
               String attrValue = null;
               int attrCount = idBag.size();
               
               for (int x=0; x < attrCount; x++)
               {
                  attrValue = (String)idBag.get(x);
                  ref = (KeyedReference) KeyedReference.createObjectInstance(attrValue);
                  if (ref != null)
                  {
                     bag.addKeyedReference(ref);
                  }
                  else
                  {
                     if (logger.isLoggable(Level.WARNING))
                     {
                    	 logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_in_element_under_element_General"),
								new String[] { "KeyedReference", "IdentifierBag", "BusinessEntity" }));
                    	 logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"),
								new String[] { "BusinessEntity", businessKey }));
                     }
                  }
               }

               // The bag is set even if every reference was dropped.
               bizEntity.setIdentifierBag(bag);
            }
            
            // The category bag is built the same way as the identifier bag, only stored through
            // setCategoryBag. An empty bag is still set when every value fails.
            Attribute cBag = attrs.get("uddiCategoryBag");
            if ((cBag != null) && (cBag.size() > 0))
            {
               CategoryBag bag = new CategoryBag();
               KeyedReference ref = null;
      
               String attrValue = null;
               int attrCount = cBag.size();
               
               for (int x=0; x < attrCount; x++)
               {
                  attrValue = (String)cBag.get(x);
                  ref = (KeyedReference) KeyedReference.createObjectInstance(attrValue);
                  if (ref != null)
                  {
                     bag.addKeyedReference(ref);
                  }
                  else
                  {
                     if (logger.isLoggable(Level.WARNING))
                     {
                    	 logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_in_element_under_element_General"),
								new String[] { "KeyedReference", "CategoryBag", "BusinessEntity" }));
                    	 logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"),
								new String[] { "BusinessEntity", businessKey }));
                     }
                  }
               }

               bizEntity.setCategoryBag(bag);
            }
         }
       
         else
         {
             // Business key is mandatory
             return null;
         }
         // Reached only with an accepted key, and with either no name attribute or at least one
         // parsed name.
         return bizEntity;
    }

    /**
     * Constructs a BusinessInfo object from information in SearchResult
     * 	@param record SearchResult object containing businessEntity information
     */
    static BusinessInfo createResponseBusinessInfo(SearchResult record) throws NamingException
    {
      // Builds the summary form of a business. The key, name and description handling matches
      // createResponseBusinessEntity, but authorized name, operator, discovery URLs and the two
      // bags are not read.
      Attributes attrs = record.getAttributes();
      BusinessInfo bizInfo = new BusinessInfo();

        Attribute bizKey = attrs.get("uddiBusinessKey");
        if (bizKey != null)
        {
            // The key rules match the entity converter: first value, trimmed, non-empty and
            // accepted by setBusinessKey; otherwise the result is null.
            String businessKey = ((String)bizKey.get()).trim();
            if (businessKey.length() == 0) {
                if(logger.isLoggable(Level.WARNING)) {
                	logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_Invalid_Key_General"),
							new String[] { "BusinessKey","BusinessEntity" }));
                	logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_ElementKey_is"),
							new String[] { "BusinessEntity", businessKey }));
                }
                return null;
            }
            try
            {
               bizInfo.setBusinessKey(businessKey);
            }
            catch (MalformedUUIDException e)
            {
                if(logger.isLoggable(Level.WARNING)) {
                	logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_Invalid_Key_General"),
							new String[] { "BusinessKey","BusinessEntity" }));
                	logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_ElementKey_is"),
							new String[] { "BusinessEntity", businessKey }));
                }
                return null;
            }
            
            // As with the full entity, a name attribute whose values all fail to parse makes the
            // whole summary null.
            Attribute bizName = attrs.get("uddiName");
            if ((bizName != null) && (bizName.size() > 0))
            {
                ArrayList nameList = new ArrayList(bizName.size());
                Name name = null;
                String attrValue = null;
                int attrCount = bizName.size();
                for (int x=0; x < attrCount; x++)
                {
                    attrValue = (String)bizName.get(x);
                    name = (Name) Name.createObjectInstance(attrValue);
                    if (name != null)
                    {
                        nameList.add(name);
                    }
                    else
                    {
                        if (logger.isLoggable(Level.WARNING))
                        {
                            logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"),
                                    new String[] { "Name", "BusinessEntity" }));
                            logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"),
                                    new String[] { "BusinessEntity", businessKey }));
                        }
                    }
                }

                if (nameList.size() > 0)
                {
                    bizInfo.setNameList(nameList);
                }
                else
                {
                    /* Detected 0 valid entries in the name list. Giving up. */
                    return null;
                }
            }
         
            // Unparsable descriptions are dropped, and the list is stored even when it is empty.
            Attribute bizDesc = attrs.get("uddiDescription");
            if ((bizDesc != null) && (bizDesc.size() > 0))
            {
                ArrayList descList = new ArrayList(bizDesc.size());
                Description desc = null;
                String attrValue = null;
                int attrCount = bizDesc.size();
                for (int x=0; x < attrCount; x++)
                {
                    attrValue = (String)bizDesc.get(x);
                    desc = (Description) Description.createObjectInstance(attrValue);
                    if (desc != null)
                    {
                        descList.add(desc);
                    }
                    else
                    {
                        if (logger.isLoggable(Level.WARNING))
                        {
                            logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Key_General"),
                                    new String[] { "Description", "BusinessEntity" }));
                            logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ElementKey_is"),
                                    new String[] { "BusinessEntity", businessKey }));
                        }
                    }
                }

                bizInfo.setDescriptionList(descList);
            }
        }	
        else
        {
            // Business key is mandatory
            return null;
        }
        // Returned only with an accepted key and no name attribute that failed completely.
        return bizInfo;
    }

    /**
     * Constructs a Contact object from information in SearchResult
     * 	@param record SearchResult object containing contact information
     */
    static Contact createResponseContact(SearchResult record) throws NamingException
    {
	  // The contact's use type is optional, and when present its first value is copied without
	  // checks.
	  Attributes attrs = record.getAttributes();
      Contact conObj = new Contact();
      
         Attribute useType = attrs.get("uddiUseType");
         if (useType != null)
         {
            conObj.setUseType((String)useType.get());
         }
         // Descriptions are read before the person name is checked. Each warning for a bad value
         // appends record.getName() to identify the entry.
         Attribute conDesAttrib = attrs.get("uddiDescription");
         if ((conDesAttrib != null)&&(conDesAttrib.size() > 0))
         {
            ArrayList descList = new ArrayList(conDesAttrib.size());
            Description desc = null;
            String  attrValue = null;
            int attrCount = conDesAttrib.size();
            for (int x=0; x<attrCount; x++)
            {
               attrValue = (String)conDesAttrib.get(x);
               desc = (Description) Description.createObjectInstance(attrValue);
               if (desc != null)
               {
                  descList.add(desc);
               }
               else
               {
                 if(logger.isLoggable(Level.WARNING))
					logger.warning(MessageFormat.format(
								Messages.getString("UDDI_MSG_Invalid_Key_General"),
								new String[] { "name" , "Contact" })
								+ record.getName());
               }
            }
            // The description list is set whenever the attribute had values, even if none of them
            // parsed.
            conObj.setDescriptionList(descList);
         }
         
         // A person name is required. A missing attribute and a value that is blank after trimming
         // both log a not-found warning and return null.
         Attribute personName = attrs.get("uddiPersonName");
         if (personName != null)
         {
            String personName_ = ((String)personName.get()).trim();
            if (personName_.length() == 0)
            {
            	if(logger.isLoggable(Level.WARNING))
					logger.warning(MessageFormat.format(
								Messages.getString("UDDI_MSG_Not_Found_General"),
								new String[] { "Person name", "Contact" }) +
								record.getName());
               return null;
            }		
            // Phones and e-mail addresses are read only inside this branch, after a non-empty
            // person name has been stored.
            conObj.setPersonName(personName_);
	 
      
            // Each phone value goes through Phone.createObjectInstance. Null results are logged
            // with the record name and skipped, and the list is set even when empty.
            Attribute conPhoneAttrib = attrs.get("uddiPhone");
            if ((conPhoneAttrib != null)&&(conPhoneAttrib.size() > 0))
            {
               ArrayList phoneList = new ArrayList(conPhoneAttrib.size());
               Phone phone = null;
               String  attrValue = null;
               int attrCount = conPhoneAttrib.size();
               for (int x=0; x<attrCount; x++)
               {
                  attrValue = (String)conPhoneAttrib.get(x);
                  phone = (Phone) Phone.createObjectInstance(attrValue);
                  if (phone != null)
                  {
                     phoneList.add(phone);
                  }
                  else
                  {
                    if(logger.isLoggable(Level.WARNING))
						logger.warning( MessageFormat.format(
								Messages.getString("UDDI_MSG_Invalid_Key_General"),
								new String[] { "Phone" , "Contact" }) +
								record.getName()
								);
                  }
               }
               conObj.setPhoneList(phoneList);
            }
         
            // E-mail values are handled the same way as phones: each is parsed on its own,
            // failures are skipped, and a possibly empty list is stored.
            Attribute conEmailAttrib = attrs.get("uddiEMail");
            if ((conEmailAttrib != null)&&(conEmailAttrib.size() > 0))
            {
               ArrayList emailList = new ArrayList(conEmailAttrib.size());
               Email email = null;
               String  attrValue = null;
               int attrCount = conEmailAttrib.size();
               for (int x=0; x<attrCount; x++)
               {
                  attrValue = (String)conEmailAttrib.get(x);
                  email =  (Email) Email.createObjectInstance(attrValue);
                  if (email != null)
                  {
                     emailList.add(email);
                  }
                  else
                  {
                    if(logger.isLoggable(Level.WARNING))
						logger.warning(MessageFormat.format(
								Messages.getString("UDDI_MSG_Invalid_Key_General"),
								new String[] { "email id" , "Contact" }) +
								record.getName()
								);
                  }
               }
               conObj.setEmailList(emailList);
            }
         }
	 
         else
         {
       		if(logger.isLoggable(Level.WARNING))
				logger.warning(MessageFormat.format(
							Messages.getString("UDDI_MSG_Not_Found_General"),
							new String[] { "Person name", "Contact" }) +
							record.getName());
            // A missing person name attribute ends the same way as a blank one: a warning and a
            // null result.
            return null;
         }
	 
         return conObj;
    }

    /**
     * Constructs a Address object from information in SearchResult
     * 	@param record SearchResult object containing address information
     */
    static Address createResponseAddress(SearchResult record) 
    	throws CommandException, NamingException
    {
	  // The address converter never returns null. Every attribute is optional, and bad values only
	  // produce warnings.
	  Attributes attrs = record.getAttributes();
      Address addObj = new Address();
       
         Attribute useType = attrs.get("uddiUseType");
         if (useType != null)
         {
            // Use type and sort code are both taken from the attribute's first value without
            // validation.
            addObj.setUseType((String)useType.get());
         }
      
         Attribute sortCode = attrs.get("uddiSortCode");
         if (sortCode != null)
         {
            addObj.setSortCode((String)sortCode.get());
         }
      
         Attribute tModelKey = attrs.get("uddiTModelKey");
         if (tModelKey != null)
         {
            // A tModelKey that setTModelKey rejects is logged and left unset, and the address is
            // still returned. The warning identifies the entry through BackendUddi.getRDN of the
            // record name.
            String tModelKey_ = (String)tModelKey.get();
	    try
            {
               addObj.setTModelKey(tModelKey_);
            }
            catch (MalformedUUIDException e)
            {
                if (logger.isLoggable(Level.WARNING))
                	logger.warning(MessageFormat.format(
								Messages.getString("UDDI_MSG_Invalid_Key_General"),
								new String[] { "tModelKey" , "Address" }) +
								BackendUddi.getRDN(record.getName())
								);
            }
         }
	 
         // Address lines are added one at a time through addAddressLine, in attribute index order.
         // A line whose factory returns null is skipped, and when the attribute is absent no line
         // is added.
         Attribute addLine = attrs.get("uddiAddressLine");
         if ((addLine != null)&&(addLine.size() > 0))
         {
            AddressLine line = null;
            String  attrValue = null;
            int attrCount = addLine.size();
            for (int x=0; x<attrCount; x++)
            {
               attrValue = (String)addLine.get(x);
               line = AddressLine.createObjectInstance(attrValue);
               if (line != null)
               {
                  addObj.addAddressLine(line);
               }
               else
               {
                  if(logger.isLoggable(Level.WARNING))
						logger.warning(MessageFormat.format(
									Messages.getString("UDDI_MSG_Invalid_Key_General"),
									new String[] { "AddressLine" , "Address" }) +
									BackendUddi.getRDN(record.getName())
									);
               }
            }
         }	 
         // The address may have no lines, no tModelKey and no use type if the entry lacked them or
         // they failed to parse.
         return addObj;
    }

   /**
    * Takes no input and returns the fixed LDAP filter that matches entries of object class
    * uddiBusinessService.
    */
   static String getBusinessServiceFilter()
    {
	// The buffer receives one constant piece, so the result is the same string on every call.
	StringBuffer filter = new StringBuffer();	

	filter.append("(objectClass=uddiBusinessService)");

	return filter.toString();
    }

    
	/**
	 * Create the DN from the input that can be used by search to find the
	 * BusinessEntity
	 * 
	 * @param businessEntityKey
	 *            uddiBusinessKey
	 * @return fully qualfied DN
	 */
	protected String createBusinessEntityDN(String businessEntityKey)
	{
		// DN will look like this:
		// uddiBusinessKey=<key>,<uddiDirContext>
		return new StringBuffer().append("uddiBusinessKey").append("=").append(
				businessEntityKey).append(",").append(uddiDirContext).toString();
	}

   
    
 
}
