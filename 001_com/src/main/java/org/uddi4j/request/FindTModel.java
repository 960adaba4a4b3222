package org.uddi4j.request;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.IdentifierBag;
import org.uddi4j.datatype.Name;

/**
 * Request for find_tModel, with at most one name. maxRows is kept as the raw
 * attribute; absent criteria are null.
 */
public class FindTModel extends UDDIElement
{
  /** Constant for UDDI Tag <code>find_tModel</code> */
  public static final String UDDI_TAG = "find_tModel";

  /** Raw attribute; null when absent, "0" asks for no results. */
  private String maxRows = null;
  private FindQualifiers findQualifiers = null;
  private Name name = null;
  private IdentifierBag identifierBag = null;
  private CategoryBag categoryBag = null;

  /** Deserialization Constructor */
  public FindTModel(UddiInputElement fromThisElement) throws UDDIException {
    super(fromThisElement);
    readFromXML(fromThisElement);
  }

  public CategoryBag getCategoryBag() {
    return categoryBag;
  }

  public FindQualifiers getFindQualifiers() {
    return findQualifiers;
  }

  public IdentifierBag getIdentifierBag() {
    return identifierBag;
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

  /** Returns the name searched for, or null. */
  public Name getName() {
    return name;
  }

  /** Reads the attributes and children of the given element. */
  public void readFromXML(UddiInputElement fromThisElement) throws UDDIException {
    maxRows = fromThisElement.getAttributeValue("maxRows");
    List l = fromThisElement.getChildren(FindQualifiers.UDDI_TAG, fromThisElement.getNamespace());
    // For each criterion, only the first matching child is taken. Duplicates are ignored and are
    // not written back.
    if (l.size() > 0)
      findQualifiers = new FindQualifiers((UddiInputElement) l.get(0));
    l = fromThisElement.getChildren(Name.UDDI_TAG, fromThisElement.getNamespace());
    // Only the first name child is read. Further names are dropped, unlike find_business and
    // find_service, which keep every name.
    if (l.size() > 0)
      name = new Name((UddiInputElement) l.get(0));
    l = fromThisElement.getChildren(IdentifierBag.UDDI_TAG, fromThisElement.getNamespace());
    if (l.size() > 0)
      identifierBag = new IdentifierBag((UddiInputElement) l.get(0));
    l = fromThisElement.getChildren(CategoryBag.UDDI_TAG, fromThisElement.getNamespace());
    if (l.size() > 0)
      categoryBag = new CategoryBag((UddiInputElement) l.get(0));
  }

  /** Writes this request as a child of the given element. */
  public void saveToXML(UddiOutputElement toThisElement) throws UDDIException {
    base = toThisElement.createOutputElement(UDDI_TAG, namespace);
    base.setAttribute("generic", generic);
    if (maxRows != null)
      base.setAttribute("maxRows", maxRows);
    // Children are written in the same order readFromXML looks for them: findQualifiers, name,
    // identifierBag, categoryBag.
    if (findQualifiers != null)
      findQualifiers.saveToXML(base);
    if (name != null)
      name.saveToXML(base);
    if (identifierBag != null)
      identifierBag.saveToXML(base);
    if (categoryBag != null)
      categoryBag.saveToXML(base);
    toThisElement.addContent(base);
  }
}
