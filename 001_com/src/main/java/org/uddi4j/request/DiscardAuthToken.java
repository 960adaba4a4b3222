package org.uddi4j.request;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.AuthInfo;

/**
 * Request for discard_authToken: the token to discard, in authInfo.
 */
public class DiscardAuthToken extends UDDIElement
{
  /** Constant for UDDI Tag <code>discard_authToken</code> */
  public static final String UDDI_TAG = "discard_authToken";

  private AuthInfo authInfo = null;

  /** Deserialization Constructor */
  public DiscardAuthToken(UddiInputElement fromThisElement) throws UDDIException {
    super(fromThisElement);
    readFromXML(fromThisElement);
  }

  /** Returns the token text; null without an authInfo element. */
  public String getAuthInfoText() {
    return authInfo == null ? null : authInfo.getText();
  }

  /** Reads the first authInfo child, if present. */
  public void readFromXML(UddiInputElement fromThisElement) throws UDDIException {
    List l = fromThisElement.getChildren(AuthInfo.UDDI_TAG, fromThisElement.getNamespace());
    // Only the first authInfo child is used and any others are ignored. With none, the field stays
    // null and getAuthInfoText returns null.
    if (l.size() > 0)
      authInfo = new AuthInfo((UddiInputElement) l.get(0));
  }

  /** Writes this request as a child of the given element. */
  public void saveToXML(UddiOutputElement toThisElement) throws UDDIException {
    base = toThisElement.createOutputElement(UDDI_TAG, namespace);
    base.setAttribute("generic", generic);
    // Without an authInfo, the element is written with no token child, so the output carries no
    // token to discard.
    if (authInfo != null)
      authInfo.saveToXML(base);
    toThisElement.addContent(base);
  }
}
