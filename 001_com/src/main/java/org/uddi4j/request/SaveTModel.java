package org.uddi4j.request;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.tmodel.TModel;

/**
 * Request for save_tModel: the TModel elements to save. uploadRegister is not read. The authInfo is
 * read by the service from the raw element.
 */
public class SaveTModel extends UDDIElement
{
  /** Constant for UDDI Tag <code>save_tModel</code> */
  public static final String UDDI_TAG = "save_tModel";

  /** List of TModel */
  private ArrayList list = new ArrayList();

  /** Deserialization Constructor */
  public SaveTModel(UddiInputElement fromThisElement) throws UDDIException {
    super(fromThisElement);
    // Reading happens in the constructor, so a tModel that fails to parse fails the whole request.
    readFromXML(fromThisElement);
  }

  /** Returns the live list of TModel. */
  public List getTModelList() {
    // Callers get the stored list itself; changes show in the next saveToXML.
    return list;
  }

  /** Reads the TModel children, appending them to the list. */
  public void readFromXML(UddiInputElement fromThisElement) throws UDDIException {
    // Only children with the tModel tag in this element's namespace are read; none gives an empty
    // list.
    List l = fromThisElement.getChildren(TModel.UDDI_TAG, fromThisElement.getNamespace());
    for (int i = 0; i < l.size(); i++) {
      // If one tModel throws, the ones before it stay in the list.
      list.add(new TModel((UddiInputElement) l.get(i)));
    }
  }

  /** Writes this request as a child of the given element. */
  public void saveToXML(UddiOutputElement toThisElement) throws UDDIException {
    base = toThisElement.createOutputElement(UDDI_TAG, namespace);
    base.setAttribute("generic", generic);
    for (int i = 0; i < list.size(); i++) {
      ((TModel) list.get(i)).saveToXML(base);
    }
    // The element is attached only after all tModels are written into it.
    toThisElement.addContent(base);
  }
}
