package com.novell.uddi.soap.data;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.soap.Name;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.Text;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A class for traversing the references of an xml Node
 */

public class SoapXMLReader	implements XMLReader {

	/**
	 * Must be set through setContentHandler before parse, or parse throws NullPointerException.
	 */
	private ContentHandler	handler;
	private SOAPElement		element;

	public SoapXMLReader(SOAPElement elem) {
		this.element = elem;
	}

	/**
	 * Returns the contenthandler that receives all processed content
	 */
	public ContentHandler getContentHandler() {
		return handler;
	}

	/**
	 * Returns null
	 */
	public DTDHandler getDTDHandler() {
		return null;
	}

	/**
	 * Returns null
	 */
	public EntityResolver getEntityResolver() {
		return null;
	}

	/**
	 * Returns null
	 */
	public ErrorHandler getErrorHandler() {
		return null;
	}

	/**
	 *  Returns false
	 */
	public boolean getFeature(String arg0) throws SAXNotRecognizedException,
			SAXNotSupportedException {
		return false;
	}

	/**
	 * Returns null
	 */
	public Object getProperty(String arg0) throws SAXNotRecognizedException,
			SAXNotSupportedException {
		return null;
	}

	/**
	 * Does nothing; only parse(InputSource) walks the tree, and its argument is ignored.
	 */
	public void parse(String systemid) throws IOException, SAXException {
	}

	/**
	 * Traverses all xml elements starting from element given pass through it's
	 * children. By the original toplevel element.
	 */
	public void parse(InputSource arg0) throws IOException, SAXException {
		handler.startDocument();
		Map namespacestack = new HashMap();
		//push the xml namespace prefix for internal use
		namespacestack.put("xml", NamespaceFactory.XML_NAMESPACE);
		traversetree(element, namespacestack);
		handler.endDocument();
	}

	/**
	 * Method to traverse the SoapElements
	 */
	private void traversetree(SOAPElement element, Map namespacestack)
			throws SAXException {
		if (element == null)
			return;
		Map mappings = new HashMap();
		// Copy for the children, so mappings declared here do not leak to siblings.
		Map savedstack = new HashMap(namespacestack);
		//Starts the prefix mapping
		//A prefix is only mapped if and only if it is declared in the
		//current element that is being traversed
		Iterator it = element.getNamespacePrefixes();
		while (it.hasNext()) {
			String prefix = (String) it.next();
			DataNamespace namespace = NamespaceFactory.createNamespace(element.getNamespaceURI(prefix));
			//we process new namespaces only
			if (namespacestack.get(prefix) != namespace) {
				handler.startPrefixMapping(prefix, namespace.getURI());
				mappings.put(prefix, namespace);
			}
		}
		AttributesImpl attlist = new AttributesImpl();
		it = element.getAllAttributes();
		while (it.hasNext()) {
			Name soapattr = (Name) it.next();
			String prefix = soapattr.getPrefix();
			String attnmsp = soapattr.getURI();
			//we namespace the attr prefix if
			if(attnmsp != null && !attnmsp.trim().equals("")){
				DataNamespace namespace = NamespaceFactory.createNamespace(attnmsp);
				//we process new namespaces only
				if (namespacestack.get(prefix) != namespace) {
					handler.startPrefixMapping(prefix, namespace.getURI());
					mappings.put(prefix, namespace);
				}
			}
			//add attributes here
			attlist.addAttribute(soapattr.getURI(), soapattr.getLocalName(),
					soapattr.getQualifiedName(), "CDATA",
					element.getAttributeValue(soapattr));
		}
        //update the namespace stack passed to the children
		savedstack.putAll(mappings);
		//add the namespace declarations as attributes
		//only if there are newly declared namesaces
		if (!mappings.isEmpty()) {
			it = mappings.keySet().iterator();
			while (it.hasNext()) {
				String prefix = (String) it.next();
				DataNamespace namespace = (DataNamespace) mappings.get(prefix);
				String qname = "xmlns:" + prefix;
				// The empty prefix means a default namespace, declared as plain xmlns.
				if (prefix.trim().equals(""))
					qname = "xmlns";
				//we don't add the attribute if it is already given
				//the use of getValue will not work for default namespaces because
				//they use  quanames do not start with a prefix
				if (attlist.getValue(qname) == null) {
					attlist.addAttribute("", prefix, qname, "CDATA",namespace.getURI());
				}
			}

		}

		Name name = element.getElementName();
		//Starts the element using the given name and attrs
		handler.startElement(name.getURI(), name.getLocalName(), name
				.getQualifiedName(), attlist);
		it = element.getChildElements();

		while (it.hasNext()) {
			Node node = (Node) it.next();
			//if we have a text node then point the handler to the
			//characters in the node
			if (node instanceof Text) {
				// Reads the value of this text node only, so each text child emits its own text.
				String text = ((Text) node).getValue();
				if (text != null) {
					char[] chararr = new char[text.length()];
					text.getChars(0, text.length(), chararr, 0);
					handler.characters(chararr, 0, chararr.length);
				}
			} else {
				//Only traverse elements
				//traverse the child element
				traversetree((SOAPElement) node, savedstack);
			}
		}

		//end element
		handler.endElement(name.getURI(), name.getLocalName(), name
				.getQualifiedName());
		//end start
		if (!mappings.isEmpty()) {
			// Mappings end after endElement, as SAX requires, and only those this element started.
			it = mappings.keySet().iterator();
			while (it.hasNext())
				handler.endPrefixMapping((String) it.next());
		}

	}

	/**
	 * Sets the contenthandler to the given value
	 * 
	 * @param contenthandler
	 *            ContentHandler
	 */
	public void setContentHandler(ContentHandler contenthandler) {
		handler = contenthandler;
	}

	/**
	 * Does nothing return immediately
	 * 
	 * @param arg0
	 *            DTDHandler
	 */
	public void setDTDHandler(DTDHandler arg0) {
		/**
                    *   does nothing
                    */
	}

	/**
	 * Does nothing return immediately
	 * 
	 * @param arg0
	 *            EntityResolver
	 */
	public void setEntityResolver(EntityResolver arg0) {
		/**
                    *   does nothing
		 */
	}

	/**
	 * Does nothing return immediately
	 * 
	 * @param arg0
	 *            ErrorHandler
	 */
	public void setErrorHandler(ErrorHandler arg0) {
		/**
                    *   does nothing
		 */
	}

	/**
	 * Does nothing, return immediately
	 * 
	 * @param arg0
	 *            String
	 * @param arg1
	 *            boolean
	 * @throws SAXNotRecognizedException
	 * @throws SAXNotSupportedException
	 */
	public void setFeature(String arg0, boolean arg1)
			throws SAXNotRecognizedException, SAXNotSupportedException {
		/**
                    *   does nothing
		 */
		if (arg0 == null)
			return;

	}

	/**
	 * Does nothing return immediately
	 * 
	 * @param arg0
	 *            String
	 * @param arg1
	 *            Object
	 * @throws SAXNotRecognizedException
	 * @throws SAXNotSupportedException
	 */
	public void setProperty(String arg0, Object arg1)
			throws SAXNotRecognizedException, SAXNotSupportedException {
		/**
                    *   does nothing
		 */
		if (arg0 == null)
			return;
	}

}
