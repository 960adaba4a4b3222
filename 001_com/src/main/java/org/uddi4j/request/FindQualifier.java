package org.uddi4j.request;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 * One find qualifier of a find request. The text is kept as sent, so an
 * unknown qualifier can be named back to the caller.
 */
public class FindQualifier extends UDDIElement
{
  /** Constant for UDDI Tag <code>findQualifier</code> */
  public static final String UDDI_TAG = "findQualifier";

  private String text = null;

  /** Deserialization Constructor */
  public FindQualifier(UddiInputElement fromThisElement) throws UDDIException {
    super(fromThisElement);
    readFromXML(fromThisElement);
  }

  /** Returns the qualifier text. */
  public String getText() {
    return text;
  }

  /** Reads the qualifier text. */
  public void readFromXML(UddiInputElement fromThisElement) throws UDDIException {
    // The text is stored untrimmed and unchecked. FindQualifiers compares it exactly, so "
    // exactNameMatch" with a leading space counts as unknown.
    text = fromThisElement.getText();
  }

  /** Writes this qualifier as a child of the given element. */
  public void saveToXML(UddiOutputElement toThisElement) throws UDDIException {
    base = toThisElement.createOutputElement(UDDI_TAG, namespace);
    // With null text, no text is set on the written element.
    if (text != null)
      base.setText(text);
    toThisElement.addContent(base);
  }
}
