package org.uddi4j.request;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.business.BusinessEntity;

/**
 * Request for save_business: the BusinessEntity elements to save. uploadRegister is not read. The authInfo is
 * read by the service from the raw element.
 */
public class SaveBusiness extends UDDIElement
{
  /** Constant for UDDI Tag <code>save_business</code> */
  public static final String UDDI_TAG = "save_business";

  /** List of BusinessEntity */
  private ArrayList list = new ArrayList();

  /** Deserialization Constructor */
  public SaveBusiness(UddiInputElement fromThisElement) throws UDDIException {
    super(fromThisElement);
    // Reading happens in the constructor, so an entity that fails to parse fails the whole
    // request.
    readFromXML(fromThisElement);
  }

  /** Returns the live list of BusinessEntity. */
  public List getBusinessEntityList() {
    // Callers get the stored list itself; changes show in the next saveToXML.
    return list;
  }

  /** Reads the BusinessEntity children, appending them to the list. */
  public void readFromXML(UddiInputElement fromThisElement) throws UDDIException {
    // Only children with the businessEntity tag in this element's namespace are read; none gives
    // an empty list.
    List l = fromThisElement.getChildren(BusinessEntity.UDDI_TAG, fromThisElement.getNamespace());
    for (int i = 0; i < l.size(); i++) {
      // If one entity throws, the ones before it stay in the list.
      list.add(new BusinessEntity((UddiInputElement) l.get(i)));
    }
  }

  /** Writes this request as a child of the given element. */
  public void saveToXML(UddiOutputElement toThisElement) throws UDDIException {
    base = toThisElement.createOutputElement(UDDI_TAG, namespace);
    base.setAttribute("generic", generic);
    for (int i = 0; i < list.size(); i++) {
      ((BusinessEntity) list.get(i)).saveToXML(base);
    }
    // The element is attached only after all entities are written into it.
    toThisElement.addContent(base);
  }
}
