package org.uddi4j.request;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * The find qualifiers of a find request. Reading keeps every qualifier;
 * validate() tells whether all of them are UDDI v2 qualifiers. Which
 * combinations are allowed is checked by the callers.
 */
public class FindQualifiers extends UDDIElement
{
  /** Constant for UDDI Tag <code>findQualifiers</code> */
  public static final String UDDI_TAG = "findQualifiers";

  /** The qualifiers UDDI v2 defines; they are matched case-sensitively. */
  private static final List V2_QUALIFIERS = Arrays.asList(new String[] {
    "exactNameMatch", "caseSensitiveMatch", "sortByNameAsc", "sortByNameDesc",
    "sortByDateAsc", "sortByDateDesc", "orLikeKeys", "orAllKeys",
    "combineCategoryBags", "serviceSubset", "andAllKeys"});

  /** List of FindQualifier */
  private ArrayList findQualifierList = new ArrayList();

  /** Deserialization Constructor */
  public FindQualifiers(UddiInputElement fromThisElement) throws UDDIException {
    super(fromThisElement);
    readFromXML(fromThisElement);
  }

  /** Returns the live list of FindQualifier. */
  public List getFindQualifierList() {
    // Callers that add to this list must add FindQualifier objects, or the cast fails in saveToXML
    // and in the checks.
    return findQualifierList;
  }

  /** Returns the qualifiers, as FindQualifier, whose text is not a v2 qualifier. */
  public List getInvalidQualifierList() {
    // A new list is built on each call, so changing it leaves the request's qualifiers untouched.
    ArrayList invalid = new ArrayList();
    for (int i = 0; i < findQualifierList.size(); i++) {
      FindQualifier q = (FindQualifier) findQualifierList.get(i);
      // The match is exact and case-sensitive, so "ExactNameMatch" is reported as invalid. A null
      // text is invalid too, since the list holds no null.
      if (!V2_QUALIFIERS.contains(q.getText()))
        invalid.add(q);
    }
    return invalid;
  }

  /** True when every qualifier is a v2 qualifier. */
  public boolean validate() {
    // A request with no qualifiers validates as true.
    return getInvalidQualifierList().isEmpty();
  }

  /** True when a qualifier with exactly this text is present. */
  private boolean contains(String qualifier) {
    // Repeated qualifiers are allowed here, and any one match is enough.
    for (int i = 0; i < findQualifierList.size(); i++) {
      // The constant is on the left of equals, so a qualifier with null text gives false instead
      // of throwing.
      if (qualifier.equals(((FindQualifier) findQualifierList.get(i)).getText()))
        return true;
    }
    return false;
  }

  /**
   * These checks do not depend on validate(). They return true even when other qualifiers in the
   * same request are invalid.
   */
  public boolean containsAndAllKeys() {
    return contains("andAllKeys");
  }

  public boolean containsCombineCategoryBags() {
    return contains("combineCategoryBags");
  }

  public boolean containsExactNameMatch() {
    return contains("exactNameMatch");
  }

  public boolean containsOrAllKeys() {
    return contains("orAllKeys");
  }

  public boolean containsOrLikeKeys() {
    return contains("orLikeKeys");
  }

  public boolean containsServiceSubset() {
    return contains("serviceSubset");
  }

  public boolean containsSortByDateAsc() {
    return contains("sortByDateAsc");
  }

  public boolean containsSortByDateDesc() {
    return contains("sortByDateDesc");
  }

  public boolean containsSortByNameAsc() {
    return contains("sortByNameAsc");
  }

  public boolean containsSortByNameDesc() {
    return contains("sortByNameDesc");
  }

  /** Reads the qualifiers, appending them to the list. */
  public void readFromXML(UddiInputElement fromThisElement) throws UDDIException {
    List l = fromThisElement.getChildren(FindQualifier.UDDI_TAG, fromThisElement.getNamespace());
    for (int i = 0; i < l.size(); i++) {
      findQualifierList.add(new FindQualifier((UddiInputElement) l.get(i)));
    }
  }

  /** Writes the qualifiers as a child of the given element. */
  public void saveToXML(UddiOutputElement toThisElement) throws UDDIException {
    base = toThisElement.createOutputElement(UDDI_TAG, namespace);
    // Qualifiers are written back in the order held, including unknown ones.
    for (int i = 0; i < findQualifierList.size(); i++) {
      ((FindQualifier) findQualifierList.get(i)).saveToXML(base);
    }
    toThisElement.addContent(base);
  }
}
