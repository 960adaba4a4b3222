/*
 * Holds one language-tagged name string and moves it between XML elements and a two-token
 * composite string. Text goes through setText, which trims it and cuts it to 255 characters, and
 * xmlLang goes through setXMLLang, which trims it. The constructors, readFromXML and
 * createObjectInstance all use these setters, so whatever they store is trimmed. saveToXML writes
 * the same two fields back out as a child element. As a LanguageSpecifier it can be handed to
 * LanguageValidator, which may replace a blank xmlLang with a default.
 */
package org.uddi4j.datatype;

import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.data.NamespaceFactory;
import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.text.MessageFormat;
import java.util.NoSuchElementException;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * The Name data type represents the name of a business, service, or tModel in a
 * specific language.
 *
 * @see org.uddi4j.datatype.LanguageSpecifier
 * @see org.uddi4j.datatype.business.BusinessEntity
 * @see org.uddi4j.datatype.tmodel.TModel
 */
public final class Name extends UDDIElement implements LanguageSpecifier {
   public static final String UDDI_TAG = "name";

   // Data -----
   private String xmlLang;

   private String text;

   // Construction -----
   public Name() {
   }

   public Name(String text) {
      setText(text);
   }

   public Name(String text, String xmlLang) {
      setText(text);
      setXMLLang(xmlLang);
   }

   public Name(UddiInputElement base) throws UDDIException {
      super(base);
      readFromXML(base);
   }

   // I/O -----
   public void readFromXML(UddiInputElement base) throws UDDIException {

      if (base == null) {
         throw new IllegalArgumentException("base == null");
      }

      // The lang attribute is looked up in the XML namespace, so this reads xml:lang rather than a
      // plain lang attribute.
      setXMLLang(base.getAttributeValue("lang", NamespaceFactory.XML_NAMESPACE));
      setText(base.getText());

      // The check runs on the field after setText, so whitespace-only input, trimmed to "", is
      // rejected too, with error code 10030.
      if (text == null || text.equals("")) {
         throw new UDDIException(10030, MessageFormat.format(Messages.getString("UDDI_MSG_Empty_String_tag_not_allowed"), new String("Name")));
      } //if
   }

   public void saveToXML(UddiOutputElement base) throws UDDIException {
      this.base = base.createOutputElement(UDDI_TAG, namespace);

      // An empty lang is treated like a missing one, so no attribute is written for it.
      if (xmlLang != null && !xmlLang.equals("")) {
         this.base.setAttribute("lang", xmlLang, NamespaceFactory.XML_NAMESPACE);
      }

      if (text != null) {
         this.base.setText(text);
      } //if

      // The new element stays in this.base and is also attached to the given parent.
      base.addContent(this.base);
   }

   /**
    * Gets the name character data.
    *
    * @return java.lang.String
    */
   public String getText() {
      return text;
   }

   /**
    * Sets the name character data.
    *
    * @param text java.lang.String
    */
   public void setText(String text) {
      // For example, 300 characters with surrounding spaces are trimmed, cut to their first 255,
      // then trimmed again, so the result may end up shorter than 255.
      this.text = StringTrimmer.getTrimmedStringtoLength(text, 255);
   }

   // Public Interface -----
   public String getXMLLang() {
      return xmlLang;
   }

   public void setXMLLang(String xmlLang) {
      this.xmlLang = xmlLang;

      if (this.xmlLang != null) {
         this.xmlLang = this.xmlLang.trim();
      } //if
   }

   public boolean equals(Object obj) {
      if (obj != null && obj instanceof Name) {
         Name compName = (Name) obj;

         // Both fields are compared null-safely and case-sensitively: two nulls match and one null
         // does not, so "en" and "EN" differ here even though LanguageValidator treats them as
         // duplicates.
         if ((xmlLang != null) && (compName.xmlLang != null)) {
            if (!xmlLang.equals(compName.xmlLang)) {
               return false;
            }
         } else if ((xmlLang != null) || (compName.xmlLang != null)) {
            return false;
         }

         if ((text != null) && (compName.text != null)) {
            if (!text.equals(compName.text)) {
               return false;
            }
         } else if ((text != null) || (compName.text != null)) {
            return false;
         }

         return true;
      }

      return false;
   }

   /**
    * Builds a Name from its composite string form.
    * @param stringForm String
    * @return Object
    */
   public static Object createObjectInstance(String stringForm) {
      try {
         CompositeStringExtractor strExtractor =
            new CompositeStringExtractor(stringForm, 2);

         // A blank second token, the text, yields null rather than a Name with no text; a blank
         // first token is accepted and only affects xmlLang.
         if (strExtractor.isTokenBlank(1)) {
            return null;
         }

         Name _name = new Name();
         _name.setXMLLang(strExtractor.getTokenat(0));
         _name.setText(strExtractor.getTokenat(1));

         return _name;
      } catch (NoSuchElementException nsee) {
         return null;
      } catch (IllegalArgumentException iae) {
         return null;
      }
   }

   /**
    * Returns the composite string form of this Name.
    * @return String
    */
   public String getStringInstance() {
      CompositeStringCreator strCreator = new CompositeStringCreator();

      // Tokens are added in the order createObjectInstance reads them back: language at index 0,
      // text at index 1.
      strCreator.addToken(xmlLang, false);
      strCreator.addToken(text, true);

      return strCreator.getString();
   }
}
