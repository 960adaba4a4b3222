package com.novell.uddi.soap.data;

import com.novell.uddi.resources.Messages;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.uddi4j.UDDIException;
import org.xml.sax.InputSource;

/**
 * Wraps a SOAPElement being built; attached records whether it is already in the message tree.
 */
public class SoapOutputElement	implements UddiOutputElement {

	private static  Logger	logger	= Logger.getLogger("com.novell.uddi.soap.data");
	private SOAPElement		element;
	private SOAPFactory		factory;
	private boolean			attached	= false;
	/**
	 * Set by getNamespacePrefix when a new prefix is generated; nothing in this class reads it.
	 */
	private boolean			created		= false;

	/**
	 * @param element
	 */
	public SoapOutputElement(SOAPElement element, SOAPFactory factory) {
		this.element = element;
		this.factory = factory;
	}

	public SoapOutputElement(SOAPElement element, SOAPFactory factory,
			boolean attached) {
		this.element = element;
		this.factory = factory;
		this.attached = attached;
	}

	/**
	 * Sets the text value of the current element
	 * 
	 * @param text
	 *            String
	 * @throws UDDIException
	 */
	public void setText(String text) throws UDDIException {
		try {
			// Adds a new text node each call, so calling twice appends rather than replaces.
			element.addTextNode(text);
		} catch (SOAPException e) {
			if(logger.isLoggable(Level.SEVERE))
				logger.severe(e.getMessage());
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}

	}

	/**
	 * Adds an element contained in the UddiOutputElement to the current element
	 * as a child element
	 * 
	 * @param e
	 *            UddiOutputElement
	 * @throws UDDIException
	 */
	public void addContent(UddiOutputElement e) throws UDDIException {
		try {
			if (e == null)
				throw new IllegalArgumentException();
			// Only SoapOutputElement instances are accepted; any other implementation throws
			// ClassCastException, not UDDIException.
			SoapOutputElement soele = (SoapOutputElement) e;
			//we only append if the element is not a new element in soap
			//and not an attached element as
			//in the case of MessageElement n' SoapbodyElement
			if (!soele.isAttached())
				element.addChildElement(soele.getElement());
		} catch (SOAPException e1) {
			if(logger.isLoggable(Level.SEVERE))
				logger.severe(e1.getMessage());
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}

	}

	/**
	 * Creates a new UddiOutputElement
	 * 
	 * @param name
	 *            String the element name
	 * @param namespace
	 *            DataNamespace
	 * @return UddiOutputElement
	 * @throws UDDIException
	 */
	public UddiOutputElement createOutputElement(String name,
			DataNamespace namespace) throws UDDIException {
		try {
			//check if we have a well formed name
			checkWellformedName(name);

			DataNamespace ns = namespace;
			// A null namespace means an unqualified name in the default namespace.
			if (ns == null)
				ns = NamespaceFactory.DEFAULT_NAMESPACE;
			String prefix = getNamespacePrefix(ns);
			Name soapname = factory.createName(name, prefix, ns.getURI());
			if (element instanceof Detail) {
				Detail det = (Detail) element;
				//creating a detailentry automatically appends the element to the
				//detail with the given name and namespace.
				DetailEntry det_entry = det.addDetailEntry(soapname);
				return new SoapOutputElement(det_entry, factory, true /*
																	   * this is
																	   * already
																	   * attached
																	   * to the
																	   * soap
																	   * detail
																	   * element
																	   */);
			}

			else if (element instanceof SOAPBody) {
				SOAPBody soapbody = (SOAPBody) element;
				//creating a bodyelement automatically appends the element to the
				//soap body with the given name and namespace
				SOAPBodyElement body_element = soapbody.addBodyElement(soapname);
				return new SoapOutputElement(body_element, factory, true /*
																		   * this
																		   * is
																		   * already
																		   * attached
																		   * to
																		   * the
																		   * soap
																		   * body
																		   * element
																		   */);

			}

			// A detached element; it enters the tree only when passed to addContent of its parent.
			return new SoapOutputElement(factory.createElement(soapname),
					factory, false);

		} catch (SOAPException e) {
			if(logger.isLoggable(Level.SEVERE))
				logger.severe(e.getMessage());
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}

	/**
	 * Sets an attribute value with the given name and default namespace to the
	 * current element
	 * 
	 * @param string
	 *            String
	 * @param text
	 *            String
	 * @throws UDDIException
	 */
	public void setAttribute(String string, String string1) throws UDDIException {
		setAttribute(string, string1, NamespaceFactory.DEFAULT_NAMESPACE);
	}

	/**
	 * Sets an attribute value with the given name and namespace to the current
	 * element
	 * 
	 * @param string
	 *            String
	 * @param string1
	 *            String
	 * @param namespace
	 *            DataNamespace
	 * @throws UDDIException
	 */
	public void setAttribute(String string, String string1,
			DataNamespace namespace) throws UDDIException {
		try {
			//check first for the wellness of the name
			checkWellformedName(string);
			//check the wellness of the value
			checkWellformedValue(string1);
			DataNamespace ns = namespace;
			//use the default namespace if no namespace is specified
			if (ns == null
					|| ns == NamespaceFactory.DEFAULT_NAMESPACE)
				ns = getNamespace();
			String prefix = getNamespacePrefix(ns);

			Name soapname = factory.createName(string, prefix, ns.getURI());
			element.addAttribute(soapname, string1);
		} catch (SOAPException e) {
			if(logger.isLoggable(Level.SEVERE))
				logger.severe(e.getMessage());
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
		return;
	}

	/**
	 * Returns the saop element representation
	 * 
	 * @return SOAPElement
	 */
	protected SOAPElement getElement() {
		return element;
	}

	/**
	 * Returns true if the element is already attached to the soap document
	 * otherwise is false
	 * 
	 * @return boolean
	 */
	protected boolean isAttached() {
		return attached;
	}

	/**
	 * Returns the prefix given the URI of the element
	 * 
	 * @param uri
	 *            String
	 * @return String
	 */
	private String getPrefix(String uri) {
		// The xml prefix is reserved and is always bound to this URI, so it is never looked up.
		if (uri.equals(NamespaceFactory.XML_NAMESPACE.getURI()))
			return "xml";
		// The empty URI maps to the empty prefix, giving an unprefixed name.
		if (uri.equals(NamespaceFactory.DEFAULT_NAMESPACE.getURI()))
			return "";
		Iterator it = element.getNamespacePrefixes();
		String prefix = null;
		while (it.hasNext()) {
			prefix = (String) it.next();
			// Only prefixes declared on this element are checked, not those inherited from
			// ancestors.
			if (element.getNamespaceURI(prefix).equals(uri))
				return prefix;
		}
		return null;
	}

	/**
	 * Creates a new prefix
	 * 
	 * @return String
	 */
	private String createPrefix() {
		String prefix = null;
		boolean found = false;
		int i = 0;
		// Tries "", then "ps1", "ps2" and so on, returning the first not declared on this element;
		// "ps0" is never produced.
		while (!found) {
			found = true;
			prefix = "ps" + i;
			if (i == 0)
				prefix = "";
			i++;
			Iterator it = element.getNamespacePrefixes();
			while (it.hasNext()) {
				String prefix1 = (String) it.next();
				if (prefix.equals(prefix1)) {
					found = false;
				}
			}
		}
		return prefix;
	}

	/**
	 * Generates or returns a prefix for the given namespace
	 * 
	 * @param namespace
	 *            DataNamespace
	 * @return String
	 * @throws SOAPException
	 */
	private String getNamespacePrefix(DataNamespace namespace)throws SOAPException {
		created = false;
		String prefix = getPrefix(namespace.getURI());
		// A new prefix is generated but not declared here; createName binds it through the URI
		// passed with it.
		if (prefix == null) {
			created = true;
			prefix = createPrefix();
		}
		return prefix;
	}

	/**
	 * Returns a string representation of the current element and its children.
	 * Elements contained in namespaces are taken into consideration
	 * 
	 * @return String The string representation including children
	 * @throws UDDIException
	 */
	public String getStringRepresentation() throws UDDIException {
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			Source domsrc = null;
			SoapXMLReader read = new SoapXMLReader(element);
			SAXSource saxsrc = new SAXSource(read, new InputSource());
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			StreamResult streamresult = new StreamResult(bas);

			// Unlike SoapInputElement, no output properties are set, so the XML declaration is
			// kept.
			transformer.transform(saxsrc, streamresult);
			return new String(bas.toByteArray(), "UTF-8");
		} catch (Exception e) {
			if(logger.isLoggable(Level.SEVERE))
				logger.severe(e.getMessage());
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}

	}

	/**
	 * Checks the well formedness of an xml value
	 */
	private void checkWellformedName(String value)
			throws IllegalArgumentException {
		checkWellformedXMLData(value);
		// Only spaces and ampersands are rejected; other characters illegal in XML names pass
		// through.
		if (value.indexOf(' ') != -1) throw new IllegalArgumentException();
		if (value.indexOf('&') != -1) throw new IllegalArgumentException();

	}

	/**
	 * Checks input against well formedness rules of xml
	 */
	private void checkWellformedXMLData(String value)
			throws IllegalArgumentException {
		// All these checks throw IllegalArgumentException, which the callers' SOAPException
		// handlers do not catch.
		if (value == null) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Checks the well formedness of an xml value
	 */
	private void checkWellformedValue(String value)
			throws IllegalArgumentException {
		checkWellformedXMLData(value);
	}

	private DataNamespace getNamespace() throws UDDIException {
		return NamespaceFactory.createNamespace(element.getElementName().getURI());
	}
}
