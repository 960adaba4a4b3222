/*
 * Turns LDAP search results for binding entries into uddi4j objects and builds the LDAP filter
 * used to find a binding template by its key. createResponseBindingTemplate and
 * createResponseTModelInstanceInfo each read one SearchResult attribute by attribute, fill a new
 * object and return it, or return null when a required key is missing or rejected. Optional text
 * values such as descriptions are checked one by one, and a bad one is only logged and skipped.
 * Both factory methods and the filter builder are static, and they share the class logger for
 * their warnings. getBindingKeyFilter escapes the key before placing it inside the filter.
 */
package com.novell.uddi.backend;

import com.novell.ecb.Connection;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.OverviewDoc;
import org.uddi4j.datatype.binding.AccessPoint;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.HostingRedirector;
import org.uddi4j.datatype.binding.InstanceDetails;
import org.uddi4j.datatype.binding.InstanceParms;
import org.uddi4j.datatype.binding.TModelInstanceInfo;

abstract class BackendBindingUddi extends BackendUddi {

   protected HashMap entryFDN = new HashMap();
   /**
    * Static so the static factory methods can use it; every warning below is guarded by
    * isLoggable, so the messages are only formatted when WARNING output is enabled.
    */
   private static Logger logger = 
      Logger.getLogger("com.novell.uddi.backend.BackendBindingUddi");

   /**
    * Constructor for BackendBindingUddi.
    * Calls the constructor of its super class (BackendUddi)
    * @param conn the connection associated with the API call
    * @throws UDDIException
    */
   BackendBindingUddi(Connection conn) throws UDDIException {
      super(conn);
   }

   /**
    * - Gets the attributes from the search result and creates a BindingTemplate
    *   object with these attributes. lenient is used to indicate whether a
    *   missing or invalid service key only drops the service key or aborts
    *   the operation.
    * @param sr a SearchResult object from which attributes are got
    * @param lenient to specify whether BindingTemplate instantiation has to be 
    *                lenient or not 
    * @return BindingTemplate   object containing all the attributes
    * @throws NamingException
    */
   static BindingTemplate createResponseBindingTemplate(
      SearchResult sr, 
      boolean      lenient)
      throws NamingException {
      
      // All values come from this one Attributes set; a single-valued read such as attr.get()
      // takes only the first value of a multi-valued attribute.
      final Attributes attrs = sr.getAttributes();
      final BindingTemplate templOut = new BindingTemplate();
      String attrVal;
      
      AccessPoint ap = null;
      String bindingKey = null;
      Description description = null; 
      HostingRedirector hr = null;
      ArrayList descriptionList = null;
      Attribute attr_Description = null;
        
      // Set only by service key problems; every other failure returns null at once, so lenient has
      // no effect on them.
      boolean processingErrors = false;
         // Check the binding key
         final Attribute attr_BindingKey = attrs.get("uddiBindingKey"); 
         // A missing uddiBindingKey reaches the else branch and returns null whatever lenient is,
         // since a template without its own key cannot be built.
         if (attr_BindingKey != null) {
            // The value is trimmed before it is checked, so "  abc  " is stored as "abc" and a
            // value of only spaces counts as empty.
            attrVal = ((String)attr_BindingKey.get()).trim();
            // Kept even if the key is later rejected, because the service key, description, access
            // point and redirector warnings all quote it.
            bindingKey = attrVal;
            if (attrVal.length() == 0) {
               if (logger.isLoggable(Level.WARNING)) {
                  logger.warning( 					MessageFormat.format( 									           				Messages.getString("UDDI_MSG_Invalid_Key_General"),  						new Object[] { "BindingKey" , "BindingTemplate" } ) );
                  logger.warning( 					MessageFormat.format(
                         Messages.getString("UDDI_MSG_ElementKey_is"), 
						            new Object[] { "BindingTemplate", attrVal } ) );
               }
               // An empty binding key aborts the whole template, even in lenient mode.
               return null;
            } else {
               try {
                  // setBindingKey throws MalformedUUIDException for a key it will not accept, and
                  // that is handled like an empty key.
                  templOut.setBindingKey(attrVal);
               } catch (MalformedUUIDException e) {
                  if (logger.isLoggable(Level.WARNING)) {
                     logger.warning( 					MessageFormat.format( 									           				Messages.getString("UDDI_MSG_Invalid_Key_General"),  						new Object[] { "BindingKey" , "BindingTemplate" } ) );
                     logger.warning( 					MessageFormat.format(
                            Messages.getString("UDDI_MSG_ElementKey_is"), 
		   							     new Object[] { "BindingTemplate", attrVal } ) );
                  }
                  return null;
               }
            }
         } else {
            return null;
         }
         // Check the service key
         final Attribute attr_ServiceKey = attrs.get("uddiServiceKey"); 
         // Unlike the binding key, every service key failure here only sets processingErrors, and
         // the decision is made after all three cases are checked.
         if (attr_ServiceKey != null) {
            attrVal = ((String)attr_ServiceKey.get()).trim();
            if (attrVal.length() == 0) {
               if (logger.isLoggable(Level.WARNING)) {
                  logger.warning( 					MessageFormat.format( 									           				Messages.getString("UDDI_MSG_Invalid_Key_General"),  						new Object[] { "ServiceKey" , "BindingTemplate" } ) );
                  logger.warning( 					MessageFormat.format(
                         Messages.getString("UDDI_MSG_ElementKey_is"), 
						            new Object[] { "BindingTemplate", bindingKey } ) );
               }
               processingErrors = true;
            } else {
               try {
                  templOut.setServiceKey(attrVal);
               } catch (MalformedUUIDException e) {
                  if (logger.isLoggable(Level.WARNING)) {
                     logger.warning( 					MessageFormat.format( 									           				Messages.getString("UDDI_MSG_Invalid_Key_General"),  						new Object[] { "ServiceKey" , "BindingTemplate" } ) );
                     logger.warning( 					MessageFormat.format(
                            Messages.getString("UDDI_MSG_ElementKey_is"), 
							               new Object[] { "BindingTemplate", bindingKey } ) );
                  }
                  processingErrors = true;
               }
            }
         } else {
            if (logger.isLoggable(Level.WARNING)) {
               logger.warning( 					MessageFormat.format( 					Messages.getString("UDDI_MSG_Not_Found_General"),  					new Object[] { "ServiceKey" , "BindingTemplate" } ) );
               logger.warning( 					MessageFormat.format(
                      Messages.getString("UDDI_MSG_ElementKey_is"), 
						         new Object[] { "BindingTemplate", bindingKey } ) );
            }
            processingErrors = true;
         }
         // Example: no uddiServiceKey and lenient true gives two warnings and a template with no
         // service key; the same entry with lenient false gives null.
         if (processingErrors && !lenient) {
            return null;
         }         
         // Each value of the multi-valued uddiDescription attribute becomes one Description;
         // because size() is above zero, the list is set even when every value was rejected and it
         // ends up empty.
         attr_Description = attrs.get("uddiDescription"); 
         if ((attr_Description != null) && (attr_Description.size() > 0)) {
            final int len = attr_Description.size();
            descriptionList=new ArrayList(len);
            description = null;
            for (int i=0; i<len; i++) {
               attrVal = (String)attr_Description.get(i);
               // A null result is treated as an invalid description; that one value is logged and
               // left out, and the template is still built.
               description = 							(Description)Description.createObjectInstance(attrVal);
               if (description != null) {
                  descriptionList.add(description);
               } else {
                  if (logger.isLoggable(Level.WARNING)) {
                     logger.warning( 					MessageFormat.format( 									           				Messages.getString("UDDI_MSG_Invalid_Key_General"),  						new Object[] { "Description" , "BindingTemplate" } ) );
                     logger.warning( 					MessageFormat.format(
                         Messages.getString("UDDI_MSG_ElementKey_is"), 
						               new Object[] { "BindingTemplate", bindingKey } ) );
                  }
               }
            }
            
            templOut.setDescriptionList(descriptionList);
         }
         final Attribute attr_AccessPoint = attrs.get("uddiAccessPoint"); 
         if (attr_AccessPoint != null) {
            // Only the first access point value is used, and a value that cannot be converted
            // aborts the whole template whatever lenient is.
            ap=(AccessPoint)AccessPoint.createObjectInstance((String) attr_AccessPoint.get());
            if (ap != null) {
               templOut.setAccessPoint(ap);
            } else {
               if (logger.isLoggable(Level.WARNING)) {
                  logger.warning( 					MessageFormat.format( 					Messages.getString("UDDI_MSG_Invalid_Key_General"),  					new Object[] { "AccessPoint" , "BindingTemplate" } ) );
                  logger.warning( 					MessageFormat.format(
                         Messages.getString("UDDI_MSG_ElementKey_is"), 
						            new Object[] { "BindingTemplate", bindingKey } ) );
               }
               return null;
            }
         }
         final Attribute attr_HostingRedirector = 			attrs.get("uddiHostingRedirector");
         if (attr_HostingRedirector != null) {
            attrVal = ((String)attr_HostingRedirector.get()).trim();
            // The redirector must be non-empty and must not point back to this binding; the test
            // ignores case, so bindingKey "abc" and redirector "ABC" are rejected and null is
            // returned.
            if ((attrVal.length() == 0) || 							(attrVal.equalsIgnoreCase(bindingKey))) {
               if (logger.isLoggable(Level.WARNING)) {
                  logger.warning( 					MessageFormat.format( 									           				Messages.getString("UDDI_MSG_Invalid_Key_General"),  						new Object[] { "BindingKey" , "HostingRedirector" } ) );
                  logger.warning( 					MessageFormat.format(
                         Messages.getString("UDDI_MSG_ElementKey_is"), 
						            new Object[] { "BindingTemplate", bindingKey } ) );
               }
               return null;
            } else {
               try {
                  hr = new HostingRedirector(attrVal);
               } catch (MalformedUUIDException e) {
                  if (logger.isLoggable(Level.WARNING)) {
                     logger.warning( 					MessageFormat.format( 									           				Messages.getString("UDDI_MSG_Invalid_Key_General"),  						new Object[] { "BindingKey" , "HostingRedirector" } ) );
                     logger.warning( 					MessageFormat.format(
                            Messages.getString("UDDI_MSG_ElementKey_is"), 
							               new Object[] { "BindingTemplate", bindingKey } ) );
                  }
                  return null;
               }
               // Reached only after the HostingRedirector was built without exception, so a
               // rejected redirector never leaves a partial value on the template.
               templOut.setHostingRedirector(hr);
            }
         }
         return templOut;
     }


   /**
    * - Gets the attributes from the search result and creates a 
    *   TModelInstanceInfo object with these attributes. 
    * @param sr a SearchResult object from which attributes are got
    * @return TModelInstanceInfo   object containing all the attributes
    * @throws NamingException
    */
   static TModelInstanceInfo createResponseTModelInstanceInfo(
      SearchResult sr)
      throws NamingException {
      
      // Only uddiTModelKey is required; every other attribute below is optional and is set only
      // when present.
      final Attributes attrs = sr.getAttributes();
      final TModelInstanceInfo tmInfoOut = new TModelInstanceInfo();

      ArrayList descriptionList = null;
      Description description = null;
      InstanceParms instParms = null;

      // A missing tModelKey takes the outer else branch and returns null; unlike the binding key
      // this value is not trimmed before use.
      Attribute attr = attrs.get("uddiTModelKey"); 
      if (attr != null) {
         // key is reused below as a scratch variable for each later attribute value, not only for
         // the tModel key.
         String key = (String)attr.get();
         try {
            tmInfoOut.setTModelKey(key);
         } catch (MalformedUUIDException e) {
            if (logger.isLoggable(Level.WARNING)) {
               // The warning ends with the RDN of the entry name so the bad entry can be found.
               logger.warning( 					MessageFormat.format( 													Messages.getString("UDDI_MSG_Invalid_Key_General"),  							new Object[] { "tModelKey" , 
													"tModelInstanceInfo" } ) +  							BackendUddi.getRDN (sr.getName()) );
            }
            return null;
         }
         // Collects the instance descriptions, the overview document and the instance parameters,
         // and is attached to the result only if something was put in it.
         final InstanceDetails instDetails = new InstanceDetails();
         attr = attrs.get("uddiDescription"); 
         if ((attr != null) && (attr.size() > 0)) {
            int len = attr.size();
            descriptionList=new ArrayList(len);
            description = null;
            for (int i=0; i<len; i++) {
               key = (String)attr.get(i);
               description = 												(Description)Description.createObjectInstance(key);
               if (description != null) {
                  descriptionList.add(description);
               } else {
                  if (logger.isLoggable(Level.WARNING)) {
                     logger.warning( 							MessageFormat.format( 									           				Messages.getString("UDDI_MSG_Invalid_Key_General"),  						new Object[] { "Description" , 
				"tModelInstanceInfo" } ) +  							BackendUddi.getRDN (sr.getName()));
                  }
               }
            }
            tmInfoOut.setDescriptionList(descriptionList);
         }
         // Instance descriptions belong to the InstanceDetails, unlike the uddiDescription values
         // above, which go on the TModelInstanceInfo itself.
         attr = attrs.get("uddiInstanceDescription"); 
         if ((attr != null) && (attr.size() > 0)) {
            int len = attr.size();
            descriptionList=new ArrayList(len);
            description = null;
            for (int i=0; i<len; i++) {
               key = (String)attr.get(i);
               description = 												(Description)Description.createObjectInstance(key);
               if (description != null) {
                  descriptionList.add(description);
               } else {
                  if (logger.isLoggable(Level.WARNING)) {
                     logger.warning( 							MessageFormat.format( 									           				Messages.getString("UDDI_MSG_Invalid_Key_General"),  						new Object[] { "InstanceDescription" , 
				"tModelInstance" } ) +  							BackendUddi.getRDN(sr.getName()));
                  }
               }
            }
            instDetails.setDescriptionList(descriptionList);
         }
         // Built from the overview descriptions and the first uddiOverviewURL value, then attached
         // only when isEmpty reports false, so an entry with neither leaves no empty OverviewDoc.
         final OverviewDoc overviewDoc = new OverviewDoc();
         attr = attrs.get("uddiOverviewDescription"); 
         if ((attr != null) && (attr.size() > 0)) {
            int len = attr.size();
            descriptionList=new ArrayList(len);
            description = null;
            for (int i=0; i<len; i++) {
               key = (String)attr.get(i);
               description = 												(Description)Description.createObjectInstance(key);
               if (description != null) {
                  descriptionList.add(description);
               } else {               
                  if (logger.isLoggable(Level.WARNING)) {
                     logger.warning( 							MessageFormat.format( 								           				Messages.getString("UDDI_MSG_Invalid_Key_General"),  						new Object[] { "OverviewDescription" , 
			               "tModelInstance" } ) +  							BackendUddi.getRDN(sr.getName()) ); 
                  }
               }
            }
            overviewDoc.setDescriptionList(descriptionList);
         }
         attr = attrs.get("uddiOverviewURL"); 
         if (attr != null) {
            key = (String)attr.get();
            overviewDoc.setOverviewURL(key);
         }
         if (!overviewDoc.isEmpty()) {
            instDetails.setOverviewDoc(overviewDoc);
         }
         attr = attrs.get("uddiInstanceParms"); 
         if (attr != null) {
            key = (String)attr.get();
            // Only the first uddiInstanceParms value is used, and it is passed as is, without a
            // conversion check.
            instParms = new InstanceParms(key);
            instDetails.setInstanceParms(instParms);
         }
         // Example: an entry with only a tModelKey leaves instDetails empty, so the result carries
         // the key alone.
         if (!instDetails.isEmpty()) {
            tmInfoOut.setInstanceDetails(instDetails);
         }
      } else {
         return null;
      }
      return tmInfoOut;
   }
   
   /**
    * Builds an AND filter that matches entries of class uddiBindingTemplate whose uddiBindingKey
    * equals the given key.
    */
   static String getBindingKeyFilter( String bKey ) {
      StringBuffer   filter = new StringBuffer();
      filter.append( "(&(objectClass=uddiBindingTemplate)" );
      filter.append( "(uddiBindingKey=" );
      // StringBuffer.append with a null String writes the text "null", so a null key gives the
      // filter (&(objectClass=uddiBindingTemplate)(uddiBindingKey=null)).
      if (bKey == null) {
         filter.append( bKey );
      } else {
         // escape LDAP filter special characters in the key value
         for (int i = 0; i < bKey.length(); i++) {
            char c = bKey.charAt(i);
            // Each LDAP filter special character is replaced by a backslash and its two-digit hex
            // code, as RFC 4515 requires; for example "a*b" becomes "a\2ab", so it matches that
            // literal key and is not read as a wildcard.
            switch (c) {
               case '\\': filter.append( "\\5c" ); break;
               case '*':  filter.append( "\\2a" ); break;
               case '(':  filter.append( "\\28" ); break;
               case ')':  filter.append( "\\29" ); break;
               case '\0': filter.append( "\\00" ); break;
               default:   filter.append( c );
            }
         }
      }
      // The first bracket closes the key comparison and the second closes the AND group opened at
      // the start.
      filter.append( "))" );

      return filter.toString();
   }
}
