package org.uddi4j.request;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * Request for find_binding: the bindings of one service that reference the
 * tModels of the bag. serviceKey and maxRows are kept as the raw attributes.
 */
public class FindBinding extends UDDIElement
{
  /** Constant for UDDI Tag <code>find_binding</code> */
  public static final String UDDI_TAG = "find_binding";

  /** Raw attribute; null when absent, "0" asks for no results. */
  private String maxRows = null;
  private String serviceKey = null;
  private FindQualifiers findQualifiers = null;
  private TModelBag tModelBag = null;

  /** Deserialization Constructor */
  public FindBinding(UddiInputElement fromThisElement) throws UDDIException {
    super(fromThisElement);
    readFromXML(fromThisElement);
  }

  public FindQualifiers getFindQualifiers() {
    return findQualifiers;
  }

  /** Returns maxRows as sent, or as last set. */
  public String getMaxRows() {
    return maxRows;
  }

  /** Returns maxRows as a number; 0, also when absent, means no limit. */
  public int getMaxRowsInt() {
    // An empty attribute counts as absent and gives 0. Any other text that is not a plain integer,
    // such as "ten" or " 5", makes Integer.parseInt throw NumberFormatException.
    return (maxRows == null || maxRows.length() == 0) ? 0 : Integer.parseInt(maxRows);
  }

  public void setMaxRows(int maxRows) {
    // Stores the decimal text, so after setMaxRows(25) getMaxRows returns "25" and saveToXML
    // writes maxRows="25".
    this.maxRows = String.valueOf(maxRows);
  }

  /** Returns the serviceKey attribute; null when absent. */
  public String getServiceKey() {
    return serviceKey;
  }

  public TModelBag getTModelBag() {
    return tModelBag;
  }

  /** Reads the attributes and children of the given element. */
  public void readFromXML(UddiInputElement fromThisElement) throws UDDIException {
    maxRows = fromThisElement.getAttributeValue("maxRows");
    // The serviceKey is kept as sent, without the blank and format checks the key lists of other
    // requests get.
    serviceKey = fromThisElement.getAttributeValue("serviceKey");
    List l = fromThisElement.getChildren(FindQualifiers.UDDI_TAG, fromThisElement.getNamespace());
    // Only the first child of each kind is read. Extra findQualifiers or tModelBag elements are
    // dropped and are not written back.
    if (l.size() > 0)
      findQualifiers = new FindQualifiers((UddiInputElement) l.get(0));
    l = fromThisElement.getChildren(TModelBag.UDDI_TAG, fromThisElement.getNamespace());
    if (l.size() > 0)
      tModelBag = new TModelBag((UddiInputElement) l.get(0));
  }

  /** Writes this request as a child of the given element. */
  public void saveToXML(UddiOutputElement toThisElement) throws UDDIException {
    base = toThisElement.createOutputElement(UDDI_TAG, namespace);
    base.setAttribute("generic", generic);
    // Absent attributes stay absent on output instead of being written empty.
    if (maxRows != null)
      base.setAttribute("maxRows", maxRows);
    if (serviceKey != null)
      base.setAttribute("serviceKey", serviceKey);
    if (findQualifiers != null)
      findQualifiers.saveToXML(base);
    if (tModelBag != null)
      tModelBag.saveToXML(base);
    toThisElement.addContent(base);
  }
}
