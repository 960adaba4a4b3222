package org.uddi4j.request;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * Request for get_authToken: the user and credentials, as attributes.
 */
public class GetAuthToken extends UDDIElement
{
  /** Constant for UDDI Tag <code>get_authToken</code> */
  public static final String UDDI_TAG = "get_authToken";

  private String userID = null;
  private String cred = null;

  /** Deserialization Constructor */
  public GetAuthToken(UddiInputElement fromThisElement) throws UDDIException {
    super(fromThisElement);
    readFromXML(fromThisElement);
  }

  /** Returns the credentials; null when absent. */
  public String getCred() {
    return cred;
  }

  /** Returns the user; null when absent. */
  public String getUserID() {
    return userID;
  }

  /** Reads the userID and cred attributes. */
  public void readFromXML(UddiInputElement fromThisElement) throws UDDIException {
    userID = fromThisElement.getAttributeValue("userID");
    // Both attributes are taken as sent, with no trimming and no presence check. A missing one
    // stays null.
    cred = fromThisElement.getAttributeValue("cred");
  }

  /** Writes this request as a child of the given element. */
  public void saveToXML(UddiOutputElement toThisElement) throws UDDIException {
    base = toThisElement.createOutputElement(UDDI_TAG, namespace);
    base.setAttribute("generic", generic);
    // Absent values are left out on output, so a request read without cred is written back without
    // a cred attribute.
    if (userID != null)
      base.setAttribute("userID", userID);
    if (cred != null)
      base.setAttribute("cred", cred);
    toThisElement.addContent(base);
  }
}
