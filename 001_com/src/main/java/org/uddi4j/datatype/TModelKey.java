package org.uddi4j.datatype;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * The TModelKey data type is a UUID key for a specific tModel.
 *
 * @see org.uddi4j.datatype.service.BindingTemplate
 * @see org.uddi4j.datatype.tmodel.TModel
 * @see org.uddi4j.response.TModelList
 * @see org.uddi4j.request.FindTModel
 */
public class TModelKey extends UDDIElement {
   public static final String UDDI_TAG = "tModelKey";

   // Data -----
   private UUID data = new UUID();

   // Construction -----
   public TModelKey() {
   }

   /**
    * Unlike ServiceKey, the key must carry the "uuid:" prefix, 41 characters in all.
    */
   public TModelKey(String tModelKey) throws MalformedUUIDException {
      setText(tModelKey);
   }

   public TModelKey(UddiInputElement base) throws UDDIException {
      super(base);
      readFromXML(base);
   }

   /**
    * Sets the tModel key character data.
    *
    * @param text java.lang.String A UUID key
    */
   public void setText(String text) throws MalformedUUIDException {
      // A null leaves the previous key unchanged. An empty string is stored as "". The prefix is
      // kept and lowercased.
      data.setTModelUUID(text);
   }

   /**
    * Gets the tModel key character data.
    *
    * @return java.lang.String
    */
   public String getText() {
      return data.getUUID();
   }

   // I/O -----
   public void readFromXML(UddiInputElement base) throws UDDIException,
      MalformedUUIDException {
      // A missing or wrong prefix in the XML fails the read with a MalformedUUIDException.
      data.setTModelUUID(base.getText());
   }

   public void saveToXML(UddiOutputElement base) throws UDDIException {
      this.base = base.createOutputElement(UDDI_TAG, namespace);

      // The element is always written, without text when no key has been set.
      if (data.getUUID() != null) {
         this.base.setText(data.getUUID());
      }

      base.addContent(this.base);
   }
}
