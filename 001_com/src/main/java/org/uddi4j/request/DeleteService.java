package org.uddi4j.request;

import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.ServiceKey;
import org.uddi4j.datatype.MalformedUUIDException;

/**
 * Request for delete_service. The authInfo is read by the service from the raw element.
 */
public class DeleteService extends UDDIElement
{
  /** Constant for UDDI Tag <code>delete_service</code> */
  public static final String UDDI_TAG = "delete_service";

  /** Keys of this request, as validated lowercased Strings */
  private ArrayList keyList = new ArrayList();

  /** Deserialization Constructor */
  public DeleteService(UddiInputElement fromThisElement) throws UDDIException {
    // Keys are read inside the constructor, so a blank or malformed key makes construction throw
    // and no request object is produced.
    super(fromThisElement);
    readFromXML(fromThisElement);
  }

  /** Returns the live list of keys, as Strings. */
  public List getServiceKeyList() {
    // Callers that add to this list must add Strings, or the cast in saveToXML fails.
    return keyList;
  }

  /** Writes this request as a child of the given element. */
  public void saveToXML(UddiOutputElement toThisElement) throws UDDIException {
    base = toThisElement.createOutputElement(UDDI_TAG, namespace);
    base.setAttribute("generic", generic);
    for (int i = 0; i < keyList.size(); i++) {
      // Keys are written in list order.
      new ServiceKey((String) keyList.get(i)).saveToXML(base);
    }
    toThisElement.addContent(base);
  }

  /** Reads the keys from the given element; blank or malformed keys are rejected. */
  public void readFromXML(UddiInputElement fromThisElement) throws UDDIException {
    List l = fromThisElement.getChildren(ServiceKey.UDDI_TAG, fromThisElement.getNamespace());
    for (int i = 0; i < l.size(); i++) {
      UddiInputElement e = (UddiInputElement) l.get(i);
      // The text is trimmed before the check, so a key of only spaces is rejected like an empty
      // one. The message gets an empty argument, not the sent text.
      if (e.getText().trim().equals("")) {
        throw new MalformedUUIDException(MessageFormat.format(
          Messages.getString("UDDI_MSG_Invalid_Service_Key___"), new Object[] {""}));
      }
      // Each key passes through ServiceKey before only its text is stored. Keys are appended, so
      // calling this again adds to the keys already held.
      keyList.add(new ServiceKey(e).getText());
    }
  }
}
