package org.uddi4j.request;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.service.BusinessService;

/**
 * Request for save_service: the BusinessService elements to save. The authInfo is
 * read by the service from the raw element.
 */
public class SaveService extends UDDIElement
{
  /** Constant for UDDI Tag <code>save_service</code> */
  public static final String UDDI_TAG = "save_service";

  /** List of BusinessService */
  private ArrayList list = new ArrayList();

  /** Deserialization Constructor */
  public SaveService(UddiInputElement fromThisElement) throws UDDIException {
    super(fromThisElement);
    // Reading happens in the constructor, so a service that fails to parse fails the whole
    // request.
    readFromXML(fromThisElement);
  }

  /** Returns the live list of BusinessService. */
  public List getBusinessServiceList() {
    // Callers get the stored list itself; changes show in the next saveToXML.
    return list;
  }

  /** Reads the BusinessService children, appending them to the list. */
  public void readFromXML(UddiInputElement fromThisElement) throws UDDIException {
    // Only children with the businessService tag in this element's namespace are read; none gives
    // an empty list.
    List l = fromThisElement.getChildren(BusinessService.UDDI_TAG, fromThisElement.getNamespace());
    for (int i = 0; i < l.size(); i++) {
      // If one service throws, the ones before it stay in the list.
      list.add(new BusinessService((UddiInputElement) l.get(i)));
    }
  }

  /** Writes this request as a child of the given element. */
  public void saveToXML(UddiOutputElement toThisElement) throws UDDIException {
    base = toThisElement.createOutputElement(UDDI_TAG, namespace);
    base.setAttribute("generic", generic);
    for (int i = 0; i < list.size(); i++) {
      ((BusinessService) list.get(i)).saveToXML(base);
    }
    // The element is attached only after all services are written into it.
    toThisElement.addContent(base);
  }
}
