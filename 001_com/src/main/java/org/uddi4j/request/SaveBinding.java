package org.uddi4j.request;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.binding.BindingTemplate;

/**
 * Request for save_binding: the BindingTemplate elements to save. The authInfo is
 * read by the service from the raw element.
 */
public class SaveBinding extends UDDIElement
{
  /** Constant for UDDI Tag <code>save_binding</code> */
  public static final String UDDI_TAG = "save_binding";

  /** List of BindingTemplate */
  private ArrayList list = new ArrayList();

  /** Deserialization Constructor */
  public SaveBinding(UddiInputElement fromThisElement) throws UDDIException {
    super(fromThisElement);
    // Reading happens in the constructor, so a template that fails to parse fails the whole
    // request.
    readFromXML(fromThisElement);
  }

  /** Returns the live list of BindingTemplate. */
  public List getBindingTemplateList() {
    // Callers get the stored list itself; changes show in the next saveToXML.
    return list;
  }

  /** Reads the BindingTemplate children, appending them to the list. */
  public void readFromXML(UddiInputElement fromThisElement) throws UDDIException {
    // Only children with the bindingTemplate tag in this element's namespace are read; none gives
    // an empty list.
    List l = fromThisElement.getChildren(BindingTemplate.UDDI_TAG, fromThisElement.getNamespace());
    for (int i = 0; i < l.size(); i++) {
      // If one template throws, the ones before it stay in the list.
      list.add(new BindingTemplate((UddiInputElement) l.get(i)));
    }
  }

  /** Writes this request as a child of the given element. */
  public void saveToXML(UddiOutputElement toThisElement) throws UDDIException {
    base = toThisElement.createOutputElement(UDDI_TAG, namespace);
    base.setAttribute("generic", generic);
    for (int i = 0; i < list.size(); i++) {
      ((BindingTemplate) list.get(i)).saveToXML(base);
    }
    // The element is attached only after all templates are written into it.
    toThisElement.addContent(base);
  }
}
