package org.uddi4j.request;

import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.BusinessKey;
import org.uddi4j.datatype.MalformedUUIDException;

/**
 * Request for get_businessDetail. The keys are written as child elements, in list order.
 */
public class GetBusinessDetailExt extends UDDIElement
{
  /** Constant for UDDI Tag <code>get_businessDetail</code> */
  public static final String UDDI_TAG = "get_businessDetail";

  /** List of BusinessKeys for this request */
  private ArrayList businessKeyList = new ArrayList();

  /** Default Constructor */
  public GetBusinessDetailExt() {
  }

  /** Constructor that accepts required params */
  public GetBusinessDetailExt(String[] businessKeys)
    throws MalformedUUIDException {
    // Each string is wrapped in a BusinessKey, so one malformed key throws MalformedUUIDException
    // and no object is returned.
    businessKeyList = new ArrayList();
    for (int i = 0, iMax = businessKeys.length; i < iMax; i++) {
      businessKeyList.add(new BusinessKey(businessKeys[i]));
    }
  }

  /** Deserialization Constructor */
  public GetBusinessDetailExt(UddiInputElement fromThisElement)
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
   * <code>BusinessKey</code>. If <code>null</code> or a
   * zero-element <code>List</code>, this list is cleared.
   */
  public void setBusinessKeyList(List newList) {
    // Clears in place, so a list earlier returned by getBusinessKeyList sees the new contents.
    // Elements are copied as given, with no check that they are BusinessKey.
    businessKeyList.clear();
    if ((newList != null) && (newList.size() != 0)) {
      businessKeyList.addAll(newList);
    }
  }

  /**
   * Replace this object's existing business keys with a new list
   * built from the parameter business keys.<br>
   * @param newKeys If an empty array, the method is basically
   * reduced to a clear() operation.
   */
  public void setBusinessKeyList(String[] newKeys)
    throws MalformedUUIDException {
    // Assigns a new list, so a list earlier returned by getBusinessKeyList keeps the old keys. A
    // malformed key throws part way, after the old keys are already dropped.
    businessKeyList = new ArrayList();
    for (int i = 0, iMax = newKeys.length; i < iMax; i++) {
      businessKeyList.add(new BusinessKey(newKeys[i]));
    }
  }

  /**
   * Return the current list of business keys as an intrinsic UDDI
   * data object, org.uddi4j.datatype.BusinessKey
   * @return the current list of business keys, as a List of
   * BusinessKey.
   */
  public List getBusinessKeyList() {
    // Returns the live list, so changes made through it change this request.
    return businessKeyList;
  }

  /**
   * Return the current list of business keys as a straight string
   * array.
   * @return the current list of business keys, as an array of String
   */
  public String[] getBusinessKeys() {
    String returnString[] = new String[businessKeyList.size()];
    for (int i = 0, iMax = businessKeyList.size(); i < iMax; i++)
    {
      Object key = businessKeyList.get(i);
      returnString[i] = (key instanceof BusinessKey) ? ((BusinessKey) key).getText() : (String) key;
    }
    return returnString;
  }

  /** Writes this request as a child of the given element. */
  public void saveToXML(UddiOutputElement toThisElement)
    throws UDDIException {
    base = toThisElement.createOutputElement(UDDI_TAG,namespace);
    base.setAttribute("generic", generic);
    for (int i = 0; i < businessKeyList.size(); i++) {
      Object key = businessKeyList.get(i);
      ((key instanceof BusinessKey) ? (BusinessKey) key : new BusinessKey((String) key)).saveToXML(base);
    }
    toThisElement.addContent(base);
  }

  /** Reads the business keys from the given element; blank keys are rejected. */
  public void readFromXML(UddiInputElement fromThisElement)
    throws UDDIException {
    UddiInputElement e;
    List l = fromThisElement.getChildren("businessKey",
                                    fromThisElement.getNamespace());
    for (int i = 0, iMax = l.size(); i < iMax; i++) {
      e = (UddiInputElement)l.get(i);
      String keyString =e.getText();
      // Whitespace-only text counts as blank. For example, "  " trims to "" and is rejected before
      // any key is built.
      if (keyString.trim().equals("")) {
        throw new MalformedUUIDException(java.text.MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Business_Key___"), new Object[] {keyString}));
      }
      // Appends to the keys already held, so a second call adds to them. A key read here is held
      // as a String, which is how GetBusinessDetailExtUddi reads it.
      businessKeyList.add(new BusinessKey(e).getText());
    }
  }
}
