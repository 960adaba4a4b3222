package org.uddi4j;

import com.novell.uddi.soap.data.SoapDataSink;
import com.novell.uddi.soap.data.SoapDataSource;
import com.novell.uddi.soap.data.UddiInputElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.TreeSet;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.SchemaFactory;

import org.apache.axis.soap.MessageFactoryImpl;
import org.apache.axis.soap.SOAPFactoryImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads and writes fork elements through a SOAP body, the way ServletRouter hands them to the
 * server: Axis SAAJ with SoapDataSource and SoapDataSink.
 */
public final class XmlTestSupport {

	public static final String UDDI_NS = "urn:uddi-org:api_v2";

	private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The request element of a SOAP body that holds the given XML. */
	public static UddiInputElement read(String xml) throws Exception {
		// The xml must be a single element that declares its own namespace; the envelope adds only
		// the SOAP wrapper.
		String envelope = "<e:Envelope xmlns:e='" + ENVELOPE + "'><e:Body>" + xml + "</e:Body></e:Envelope>";
		MimeHeaders headers = new MimeHeaders();
		// UTF-8 is declared to match the bytes produced below.
		headers.addHeader("Content-Type", "text/xml; charset=UTF-8");
		SOAPMessage msg = new MessageFactoryImpl().createMessage(headers,
				new ByteArrayInputStream(envelope.getBytes("UTF-8")));
		return new SoapDataSource(msg.getSOAPPart().getEnvelope().getBody(), new SOAPFactoryImpl())
				.getInputElement();
	}

	/** Writes the element into a SOAP body and returns it as parsed back from the message bytes. */
	public static Element write(UDDIElement element) throws Exception {
		SOAPMessage msg = new MessageFactoryImpl().createMessage();
		element.saveToXML(new SoapDataSink(msg.getSOAPPart().getEnvelope().getBody(), new SOAPFactoryImpl())
				.getOutputElement());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Serialized and parsed again, so callers see the bytes that go over the wire rather than
		// the SAAJ tree.
		msg.writeTo(out);
		Element body = (Element) parse(out.toByteArray()).getElementsByTagNameNS(ENVELOPE, "Body").item(0);
		// The first element under Body in document order, which is the written root.
		return (Element) body.getElementsByTagNameNS("*", "*").item(0);
	}

	/** Validates the element against uddi_v2.xsd (a test resource of uddi-ws). */
	public static void validate(Element element) throws Exception {
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(XmlTestSupport.class.getResource("/uddi_v2.xsd")).newValidator()
				.validate(new DOMSource(element));
	}

	/**
	 * A prefix-free form of the element for comparison: namespace and name, sorted attributes
	 * (namespace declarations left out), trimmed text and children in order.
	 */
	public static String canonical(Element e) {
		StringBuffer buf = new StringBuffer("{" + e.getNamespaceURI() + "}" + e.getLocalName());
		// A sorted set, so attribute order in the source does not matter.
		TreeSet attributes = new TreeSet();
		NamedNodeMap map = e.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Node a = map.item(i);
			// Declarations are skipped because they vary with the writer's choice of prefix.
			if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI()))
				attributes.add("{" + a.getNamespaceURI() + "}" + a.getLocalName() + "=" + a.getNodeValue());
		}
		buf.append(attributes).append('(');
		// Whitespace-only text, comments and other nodes are ignored; only elements and non-blank
		// text count.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				buf.append(canonical((Element) n));
			else if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() > 0)
				buf.append('"').append(n.getNodeValue().trim()).append('"');
		}
		return buf.append(')').toString();
	}

	/** The canonical form of an XML text. */
	public static String canonical(String xml) throws Exception {
		return canonical(parse(xml.getBytes("UTF-8")).getDocumentElement());
	}

	private static org.w3c.dom.Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Without namespace awareness getLocalName and getNamespaceURI would not give the names
		// canonical relies on.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}
}
