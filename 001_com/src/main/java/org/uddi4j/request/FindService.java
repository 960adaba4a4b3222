package org.uddi4j.request;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.Name;

/**
 * Request for find_service. businessKey and maxRows are kept as the raw
 * attributes; absent criteria are null, except the name list, which is empty.
 */
public class FindService extends UDDIElement
{
  /** Constant for UDDI Tag <code>find_service</code> */
  public static final String UDDI_TAG = "find_service";

  /** Raw attribute; null when absent, "0" asks for no results. */
  private String maxRows = null;
  private String businessKey = null;
  private FindQualifiers findQualifiers = null;
  /** List of Name */
  private ArrayList nameList = new ArrayList();
  private CategoryBag categoryBag = null;
  private TModelBag tModelBag = null;

  /** Deserialization Constructor */
  public FindService(UddiInputElement fromThisElement) throws UDDIException {
    super(fromThisElement);
    readFromXML(fromThisElement);
  }

  /** Returns the businessKey attribute; null when absent. */
  public String getBusinessKey() {
    return businessKey;
  }

  public CategoryBag getCategoryBag() {
    return categoryBag;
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

  /** Returns the live list of Name. */
  public List getNameList() {
    // Callers that add to this list must add Name objects, or the cast in saveToXML fails.
    return nameList;
  }

  public TModelBag getTModelBag() {
    return tModelBag;
  }

  /** Reads the attributes and children of the given element. */
  public void readFromXML(UddiInputElement fromThisElement) throws UDDIException {
    maxRows = fromThisElement.getAttributeValue("maxRows");
    // The businessKey is kept as sent and is not checked as a key here.
    businessKey = fromThisElement.getAttributeValue("businessKey");
    List l = fromThisElement.getChildren(FindQualifiers.UDDI_TAG, fromThisElement.getNamespace());
    // For findQualifiers, categoryBag and tModelBag, only the first matching child is taken.
    // Duplicates are ignored and are not written back.
    if (l.size() > 0)
      findQualifiers = new FindQualifiers((UddiInputElement) l.get(0));
    l = fromThisElement.getChildren(Name.UDDI_TAG, fromThisElement.getNamespace());
    // Every name child is kept, in document order. Names are appended, so reading again adds to
    // the names already held.
    for (int i = 0; i < l.size(); i++)
      nameList.add(new Name((UddiInputElement) l.get(i)));
    l = fromThisElement.getChildren(CategoryBag.UDDI_TAG, fromThisElement.getNamespace());
    if (l.size() > 0)
      categoryBag = new CategoryBag((UddiInputElement) l.get(0));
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
    if (businessKey != null)
      base.setAttribute("businessKey", businessKey);
    // Children are written in the same order readFromXML looks for them: findQualifiers, names,
    // categoryBag, tModelBag.
    if (findQualifiers != null)
      findQualifiers.saveToXML(base);
    for (int i = 0; i < nameList.size(); i++)
      ((Name) nameList.get(i)).saveToXML(base);
    if (categoryBag != null)
      categoryBag.saveToXML(base);
    if (tModelBag != null)
      tModelBag.saveToXML(base);
    toThisElement.addContent(base);
  }
}
