package com.novell.uddi.soap.data;

import com.novell.uddi.resources.Messages;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.soap.Name;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.Text;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.message.MessageElement;
import org.uddi4j.UDDIException;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * This is an soap implementation of an xml element that
 * can be traversed.
 */
public class SoapInputElement	implements UddiInputElement {

	/**
	 * Shared across instances; only SEVERE messages are logged from this class.
	 */
	private static  Logger	logger			= Logger.getLogger("com.novell.uddi.soap.data");
	private SOAPElement		element;
	private SOAPFactory		factory;
	/**
	 * Built on first attribute lookup and never refreshed, so attributes added afterwards are not
	 * seen.
	 */
	private Map				attlist			= null;

	/**
	 * Constructs a new soap implementation of a lightweight input element
	 * 
	 * @param element
	 * @param factory
	 */
	public SoapInputElement(SOAPElement element, SOAPFactory factory) {
		this.element = element;
		this.factory = factory;
	}

	/**
	 * Returns the text or character data for this element If the element is has
	 * no text/char data then it is considered empty and this method returns an
	 * empty string
	 * 
	 * @return String
	 * @throws UDDIException
	 */
	public String getText() throws UDDIException {
		// getValue is called a second time when not null, so both calls must return the same
		// value.
		return element.getValue() == null ? "" : element.getValue();
	}

	/**
	 * Returns the attribute value with the given name and namespace Note that
	 * due to the xml specification this method will not return any default
	 * attribute values provided by a schema.
	 * 
	 * @param name
	 *            String
	 * @return String The attribute value for the given name
	 * @throws UDDIException
	 */
	public String getAttributeValue(String name) throws UDDIException {
		return getAttributeValue(name, NamespaceFactory.DEFAULT_NAMESPACE);
	}

	/**
	 * Returns the attribute value with the given name and namespace Note that
	 * due to the xml specification this method will not return any default
	 * attribute values provided by a schema.
	 * 
	 * @param name
	 *            String
	 * @param namespace
	 *            DataNamespace
	 * @return String The attribute value for the given name and namespace
	 * @throws UDDIException
	 */
	public String getAttributeValue(String name, DataNamespace namespace)
			throws UDDIException {
		String result = null;
		DataNamespace ns = namespace;

		if (attlist == null)
			processAttribute();

		// The key is the local name, the literal "uri", and the namespace URI, matching
		// processAttribute; for name "key" with no namespace it is "keyuri".
		String lookup = name + "uri" + ns.getURI();
		if (attlist.get(lookup) != null)
			result = element.getAttributeValue((Name) attlist.get(lookup));
		return result;
	}

	/**
	 * Returns a list of the children of the given element name and namespace
	 * 
	 * @param name
	 *            String The element name for which to traverse
	 * @param namespace
	 *            DataNamespace The namespace to use for traversal of children
	 * @return list of children
	 * @throws UDDIException
	 */
	public List getChildren(String name, DataNamespace namespace)
			throws UDDIException {
		return getList(getChildrenIteration(name, namespace));
	}

	/**
	 * Will return the top most child of the given namespace. If no child is
	 * found then null is returned
	 */
	public UddiInputElement getChild(String name, DataNamespace namespace)
			throws UDDIException {
		Iterator it = getChildrenIteration(name, namespace);

		Node toreturn = null;
		while (it.hasNext()) {
			// The name filter can still return text nodes, so they are skipped; a matching element
			// after text is still found.
			toreturn = (Node) it.next();
			//text nodes are skipped, the first element is returned
			if (!(toreturn instanceof Text))
				return new SoapInputElement((SOAPElement) toreturn, factory);
		}
		return null;
	}

	/**
	 * Generates a datastructure containing the attribute names and nodes
	 */
	private void processAttribute() {
		attlist = new HashMap();
		Iterator allAttributes = element.getAllAttributes();
		while (allAttributes.hasNext()) {
			Name name = (Name) allAttributes.next();
			// Same key shape as the lookup in getAttributeValue; the two must stay in step or
			// lookups miss.
			String attname = name.getLocalName() + "uri" + name.getURI();
			attlist.put(attname, name);
		}

	}

	/**
	 * Converts an iterator of SoapElements to an UddiInputElements
	 */
	private List getList(Iterator elements) {
		ArrayList list = new ArrayList();
		while (elements.hasNext()) {
			Node node = (Node) elements.next();
			// Non text nodes are cast to SOAPElement, so any other node type here would fail with
			// ClassCastException.
			if (!(node instanceof Text))
				list.add(new SoapInputElement((SOAPElement) node, factory));
		}
		return list;
	}

	/**
	 * Returns the element name of the current element
	 * 
	 * @return String
	 * @throws UDDIException
	 */
	public String getName() throws UDDIException {
		return element.getElementName().getLocalName();
	}

	/**
	 * Returns a list of the children of the current element
	 * 
	 * @return List
	 * @throws UDDIException
	 */
	public List getChildren() throws UDDIException {
		return getList(element.getChildElements());

	}

	/**
	 * Returns the default namespace of the current element
	 * 
	 * @return DataNamespace
	 * @throws UDDIException
	 */
	public DataNamespace getNamespace() throws UDDIException {
		// Goes through the factory so the same URI always yields the same DataNamespace instance.
		return NamespaceFactory.createNamespace(element.getElementName()
				.getURI());
	}

	/**
	 * Returns the string representation of the whole xml document starting at
	 * the current element. This method needs to be used with acution since the
	 * representation in the data structure may be lost in the string.
	 * 
	 * @return String
	 * @throws UDDIException
	 */
	public String getStringRepresentation() throws UDDIException {
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			Source domsrc = null;
			try {
				//check for axis dom element
				Class.forName("org.apache.axis.message.MessageElement");
				if (element instanceof MessageElement) {
					Element domroot = ((MessageElement) element)
							.getAsDOM();
					domsrc = new DOMSource(domroot);
				}
			} catch (ClassNotFoundException e) {
				//not a dom element
			}
			// Non Axis elements are serialized by walking the tree through SoapXMLReader.
			if (domsrc == null) {
				SAXSource saxsrc = new SAXSource(new SoapXMLReader(element),
						new InputSource());
				domsrc = saxsrc;
			}
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			StreamResult streamresult = new StreamResult(bas);
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			//transform to string
			transformer.transform(domsrc, streamresult);
			// Decoded as UTF-8, the transformer's default output encoding.
			return new String(bas.toByteArray(), "UTF-8");
		} catch (Exception e) {
			if(logger.isLoggable(Level.SEVERE))
				logger.severe(e.getMessage());
			// All failures, including transformer setup, are reported as UDDI error 10500 and the
			// cause is only logged.
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));

		}
	}

	/**
	 * Returns a list of child elements given the input element name
	 * 
	 * @param name
	 *            String
	 * @return List
	 * @throws UDDIException
	 */
	public List getChildren(String name) throws UDDIException {
		return getChildren(name, NamespaceFactory.DEFAULT_NAMESPACE);
	}


	/**
	 * Returns null when no prefix on this element maps to the URI; only declarations on this
	 * element are checked.
	 */
	private String getPrefix(String uri){
		Iterator it = element.getNamespacePrefixes();
        String prefix = null;
        while(it.hasNext()){
        	prefix = (String)it.next();
        	// getNamespaceURI may return null for a prefix, which would throw here.
        	if(element.getNamespaceURI(prefix).equals(uri))
        	    return prefix;
        }
        return null;
	}


    private Iterator getChildrenIteration(String name, DataNamespace namespace)
            throws UDDIException {
        DataNamespace ns = namespace;

	try {

	    // A null prefix is passed through when the URI is not declared on this element.
	    Name qname = factory.createName(name,getPrefix(ns.getURI()),ns.getURI());

	    return element.getChildElements(qname);
	} catch (SOAPException e) {
	       if(logger.isLoggable(Level.SEVERE))
	    	   logger.severe(e.getMessage());
	    throw new UDDIException(10500,
		    Messages.getString("UDDI_MSG_Internal_Server_Error"));
	}

    }

}
