package org.uddi4j.datatype;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * The ServiceKey data type is a UUID key for a specific service.
 *
 * @see org.uddi4j.datatype.service.BindingTemplate
 * @see org.uddi4j.datatype.service.BusinessService
 * @see org.uddi4j.request.FindService
 * @see org.uddi4j.response.ServiceList
 */
public class ServiceKey extends UDDIElement {
   public static final String UDDI_TAG = "serviceKey";

   // Data -----
   private UUID data = new UUID();

   // Construction -----
   public ServiceKey() {
   }

   /**
    * The key must be a bare 36-character UUID, with no "uuid:" prefix. It is stored lowercased.
    */
   public ServiceKey(String service_key) throws MalformedUUIDException {
      setText(service_key);
   }

   public ServiceKey(UddiInputElement base) throws UDDIException {
      super(base);
      readFromXML(base);
   }

   /**
    * Sets the service key character data.
    *
    * @param text java.lang.String A UUID key
    */
   public void setText(String text) throws MalformedUUIDException {
      // A null leaves the previous key unchanged. An empty or blank string is stored as "".
      data.setUUID(text);
   }
   
   /**
    * Gets the service key character data.
    *
    * @return java.lang.String
    */
   public String getText() {
      return data.getUUID();
   }

   // I/O -----
   public void readFromXML(UddiInputElement base) throws UDDIException,
      MalformedUUIDException {
      // The same format rules as setText apply, so a malformed key in the XML fails the read.
      data.setUUID(base.getText());
   }

   public void saveToXML(UddiOutputElement base) throws UDDIException {
      this.base = base.createOutputElement(UDDI_TAG, namespace);

      // The element is always written. It is left without text when no key has been set.
      if (data.getUUID() != null) {
         this.base.setText(data.getUUID());
      }

      base.addContent(this.base);
   }
}
