package org.uddi4j.request;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.AuthInfo;

/**
 * Request for get_registeredInfo. authInfo is optional and is left out of the output when null.
 */
public class GetRegisteredInfo extends UDDIElement {

  /** Constant for UDDI Tag <code>get_registeredInfo</code> */
  public static final String UDDI_TAG = "get_registeredInfo";

  /** Optional property <code>authInfo</code> */
  private AuthInfo authInfo;

  /** Default Constructor */
  public GetRegisteredInfo() {
  }

  /** Constructor that accepts required params */
  public GetRegisteredInfo(String authInfo) {
    this.authInfo = new AuthInfo(authInfo);
  }

  /** Deserialization Constructor */
  public GetRegisteredInfo(UddiInputElement fromThisElement) throws UDDIException {
    super(fromThisElement);
    readFromXML(fromThisElement);
  }

  /** Reads the authInfo from the given element, if present. */
  public void readFromXML(UddiInputElement fromThisElement)
    throws UDDIException {
    List l = fromThisElement.getChildren("authInfo",
                                    fromThisElement.getNamespace());
    // Only the first authInfo child is read. With none, the field keeps its current value.
    if (l.size() > 0)
      authInfo = new AuthInfo((UddiInputElement)l.get(0));
  }

  /** Writes this request as a child of the given element. */
  public void saveToXML(UddiOutputElement toThisElement) throws UDDIException {
    // Create the element
    base = toThisElement.createOutputElement(UDDI_TAG,namespace);
    base.setAttribute("generic", generic);

    // put the subelements on the base
    if(authInfo != null)
      authInfo.saveToXML(base);

    // Add self to the parent
    toThisElement.addContent(base);
  }

  /** Returns the operator/security token. */
  public AuthInfo getAuthInfo() {
    return authInfo;
  }

  /**
   * Sets the operator/security token.
   *
   * @param authInfo The security token.
   */
  public void setAuthInfo(AuthInfo authInfo) {
    // Null is accepted and makes saveToXML omit the authInfo element.
    this.authInfo = authInfo;
  }

  /** Returns the operator/security token. */
  public String getAuthInfoString() {
    // Needs authInfo to be set. After the default constructor it is null, and this call throws
    // NullPointerException.
    return authInfo.getText();
  }

  /**
   * Sets the operator/security token.
   *
   * @param authInfo The security token.
   */
  public void setAuthInfo(String authInfo) {
    this.authInfo = new AuthInfo(authInfo);
  }
}
