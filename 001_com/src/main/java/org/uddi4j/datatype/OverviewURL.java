package org.uddi4j.datatype;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * The OverviewURL class represents a URL to an overview document describing a
 * registered data type. At present, a single optional overviewURL element is
 * supported.
 *
 */
public class OverviewURL extends UDDIElement {
   /** UDDI_TAG=overviewURL */
   public static final String UDDI_TAG = "overviewURL";

   private String text = null;

   // Construction -----
   public OverviewURL() {
   }

   /**
    * The URL is trimmed and capped at 255 characters.
    */
   public OverviewURL(String URL) {
      setText(URL);
   }

   public OverviewURL(UddiInputElement base) throws UDDIException {
      super(base);
      readFromXML(base);
   }

   // I/O -----
   public void readFromXML(UddiInputElement base) throws UDDIException {
      if (base == null) {
         throw new IllegalArgumentException("base == null");
      }
      // An empty text is accepted here, unlike Name. isEmpty reports that case.
      setText(base.getText());
   }

   /**
    * Sets the URL.
    *
    * @param text String The URL text
    */
   public void setText(String text) {
      this.text = StringTrimmer.getTrimmedStringtoLength(text, 255);
   }

   public String getText() {
      return text;
   }

   public boolean isEmpty() {
      // setText trims, so a whitespace-only URL also counts as empty.
      if (text == null || text.length() <= 0) {
         return true;
      }
      return false;
   }

   public void saveToXML(UddiOutputElement base) throws UDDIException {
      this.base = base.createOutputElement(UDDI_TAG, namespace);

      // The element is always written. It is left without text when no URL is set.
      if (text != null) {
         this.base.setText(text);
      }

      base.addContent(this.base);
   }
}
