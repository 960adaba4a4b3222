package org.uddi4j.request;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.TModelKey;

/**
 * The tModel keys a find request matches against. Unlike the key lists of
 * the get and delete requests it holds TModelKey objects, and empty keys are
 * allowed.
 */
public class TModelBag extends UDDIElement
{
  /** Constant for UDDI Tag <code>tModelBag</code> */
  public static final String UDDI_TAG = "tModelBag";

  /** List of TModelKey */
  private ArrayList tModelKeyList = new ArrayList();

  /** Deserialization Constructor */
  public TModelBag(UddiInputElement fromThisElement) throws UDDIException {
    super(fromThisElement);
    readFromXML(fromThisElement);
  }

  /** Returns the live list of TModelKey. */
  public List getTModelKeyList() {
    // Callers get the stored list itself; changes show in size, containsOnlyEmptyKeys and
    // saveToXML.
    return tModelKeyList;
  }

  /** Number of keys */
  public int size() {
    return tModelKeyList.size();
  }

  /** True when no key has text, which includes an empty bag. */
  public boolean containsOnlyEmptyKeys() {
    // A null key text and a zero-length one both count as empty; a key of only spaces counts as a
    // key.
    for (int i = 0; i < tModelKeyList.size(); i++) {
      String key = ((TModelKey) tModelKeyList.get(i)).getText();
      if (key != null && key.length() != 0)
        return false;
    }
    return true;
  }

  /** Reads the keys, appending them; a malformed key fails the read. */
  public void readFromXML(UddiInputElement fromThisElement) throws UDDIException {
    // Only tModelKey children in this element's namespace are read; empty keys are kept, not
    // rejected.
    List l = fromThisElement.getChildren(TModelKey.UDDI_TAG, fromThisElement.getNamespace());
    for (int i = 0; i < l.size(); i++) {
      tModelKeyList.add(new TModelKey((UddiInputElement) l.get(i)));
    }
  }

  /** Writes the keys as a child of the given element; an empty bag is left out. */
  public void saveToXML(UddiOutputElement toThisElement) throws UDDIException {
    base = toThisElement.createOutputElement(UDDI_TAG, namespace);
    // Unlike the requests, no generic attribute is written on the bag.
    for (int i = 0; i < tModelKeyList.size(); i++) {
      ((TModelKey) tModelKeyList.get(i)).saveToXML(base);
    }
    // The element is always built but attached only when there is at least one key, so a bag
    // holding only empty keys is still written.
    if (tModelKeyList.size() > 0)
      toThisElement.addContent(base);
  }
}
