package org.uddi4j.datatype;

import com.novell.uddi.resources.Messages;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.uddi4j.UDDIException;

/**
 * Validates a list of language specifiers for compliance with the UDDI
 * specifications.
 *
 * @see org.uddi4j.datatype.LanguageSpecifier
 * @see org.uddi4j.datatype.Description
 * @see org.uddi4j.datatype.Name
 */
public class LanguageValidator {
   // Stores the set of specified languages while traversing the list. The
   // set allows us to verify these only appear once
   private HashSet set = new HashSet();

   /**
    * Every element must be a LanguageSpecifier. Blank entries are filled in with defaultLanguage,
    * so two blank entries count as a duplicate of each other.
    */
   public void validateLang(List langList, String defaultLanguage)
      throws UDDIException {
      // The set is reused across calls, so it is emptied first. Otherwise languages from an
      // earlier list would count as duplicates.
      set.clear();
      Iterator i = langList.iterator();
      while (i.hasNext()) {
         processLang((LanguageSpecifier) i.next(), defaultLanguage);
      }
   }

   private void processLang(LanguageSpecifier langItem, String defaultLanguage)
      throws UDDIException {
      String xmlLang = langItem.getXMLLang();

      // This changes the caller's item: its language is replaced with the default before the
      // duplicate check.
      if (xmlLang == null || xmlLang.trim().equals("")) {
         // If the lang field is blank or null, set it to the default
         xmlLang = defaultLanguage;
         langItem.setXMLLang(xmlLang);
      }

      // Language codes are case-insensitive, so "en" and "EN" are duplicates.
      if (set.contains(xmlLang.toLowerCase())) {
         throw new UDDIException(10060, Messages
            .getString("UDDI_MSG_Duplicate_Language"));
      } else {
         set.add(xmlLang.toLowerCase());
      }

   }
}
