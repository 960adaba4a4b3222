package org.uddi4j.request;

import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.TModelKey;

/**
 * Request for get_tModelDetail. The keys are written as child elements, in list order.
 */
public class GetTModelDetail extends UDDIElement
{
  /** Constant for UDDI Tag <code>get_tModelDetail</code> */
  public static final String UDDI_TAG = "get_tModelDetail";

  /** List of TModelKeys for this request */
  private ArrayList tModelKeyList = new ArrayList();

  /** Default Constructor */
  public GetTModelDetail() {
  }

  /** Constructor that accepts required params */
  public GetTModelDetail(String[] tModelKeys) throws MalformedUUIDException {
    tModelKeyList = new ArrayList();
    for (int i = 0, iMax = tModelKeys.length; i < iMax; i++)
    {
      // Each string is wrapped in a TModelKey, so one malformed key throws MalformedUUIDException
      // and no object is returned.
      tModelKeyList.add(new TModelKey(tModelKeys[i]));
    }
  }

  /** Deserialization Constructor */
  public GetTModelDetail(UddiInputElement fromThisElement)
    throws UDDIException {
    super(fromThisElement);
    // Keys are appended to the empty list made by the field initializer, so the result holds
    // exactly the keys read.
    readFromXML(fromThisElement);
  }

  /**
   * Set this list to an empty list, then add all elements
   * in newList to this list.
   * @param newList Must be a <code>List</code> of
   * <code>TModelKey</code>. If <code>null</code> or a
   * zero-element <code>List</code>, this list is cleared.
   */
  public void setTModelKeyList(List newList) {
    // Clears in place, so a list earlier returned by getTModelKeyList sees the new contents.
    // Elements are copied as given, with no check that they are TModelKey.
    tModelKeyList.clear();
    if ((newList != null) && (newList.size() != 0)) {
      tModelKeyList.addAll(newList);
    }
  }

  /**
   * Clear out this object's existing tModel keys and load
   * the parameter tModel keys as the object's new list of
   * tModel keys.<br>
   * @param newKeys If an empty array, the method is basically
   * reduced to a <code>clear()</code> operation.
   */
  public void setTModelKeyList(String[] newKeys)
    throws MalformedUUIDException {
    // Clears the same list, so a held reference sees the change. A malformed key throws part way
    // and leaves only the keys added before it.
    tModelKeyList.clear();
    for (int i = 0, iMax = newKeys.length; i < iMax; i++)
    {
      tModelKeyList.add(new TModelKey(newKeys[i]));
    }
  }

  /**
   * Return the current list of tModel keys as an intrinsic UDDI
   * data object, org.uddi4j.datatype.TModelKey
   * @return the current list of tModel keys, as a <code>List</code> of
   * TModelKey.
   */
  public List getTModelKeyList() {
    // Returns the live list, so changes made through it change this request.
    return tModelKeyList;
  }

  /**
   * Return the current list of tModel keys as a straight String
   * array.
   * @return the current list of tModel keys, as an array of String
   */
  public String[] getTModelKeys() {
    String returnString[] = new String[tModelKeyList.size()];
    for (int i = 0, iMax = tModelKeyList.size(); i < iMax; i++)
    {
      Object key = tModelKeyList.get(i);
      returnString[i] = (key instanceof TModelKey) ? ((TModelKey) key).getText() : (String) key;
    }
    return returnString;
  }

  /** Writes this request as a child of the given element. */
  public void saveToXML(UddiOutputElement toThisElement)
    throws UDDIException {
    base = toThisElement.createOutputElement(UDDI_TAG,namespace);
    base.setAttribute("generic", generic);

    for (int i = 0, iMax = tModelKeyList.size(); i < iMax; i++) {
      Object key = tModelKeyList.get(i);
      ((key instanceof TModelKey) ? (TModelKey) key : new TModelKey((String) key)).saveToXML(base);
    }
    toThisElement.addContent(base);
  }

  /** Reads the tModel keys from the given element; blank keys are rejected. */
  public void readFromXML(UddiInputElement fromThisElement)
    throws UDDIException {
    UddiInputElement e;
    List l = fromThisElement.getChildren("tModelKey",
                                    fromThisElement.getNamespace());
    for (int i = 0, iMax = l.size(); i < iMax; i++) {
      e = (UddiInputElement)l.get(i);
      String keyString =e.getText();
      // Whitespace-only text counts as blank. For example, "  " trims to "" and is rejected before
      // any key is built.
      if (keyString.trim().equals("")) {
        throw new MalformedUUIDException(java.text.MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_tModel_Key___"), new Object[] {keyString}));
      }
      // Appends to the keys already held, so a second call adds to them. A key read here is held
      // as a String, which is how GetTModelDetailUddi reads it.
      tModelKeyList.add(new TModelKey(e).getText());
    }
  }
}
