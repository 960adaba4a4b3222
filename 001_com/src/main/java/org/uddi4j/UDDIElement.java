package org.uddi4j;

import com.novell.uddi.soap.data.DataNamespace;
import com.novell.uddi.soap.data.NamespaceFactory;
import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.logging.Logger;

/**
 * This abstract class represents an UDDI element that can be persisted to
 * or retrieved from an XML stream. All concrete data types are derived from
 * this class.
 */
public abstract class UDDIElement {

	/**
	 * Default value for the generic attribute; elements read from XML replace it with whatever the
	 * input carries.
	 */
	public static final String DEFAULTGENERIC = "2.0";

	/**
	 * Shared by every element that keeps the default, so changes to this object affect all of
	 * them.
	 */
	public static final DataNamespace DEFAULTNAMESPACE = NamespaceFactory.createNamespace("urn:uddi-org:api_v2");

	private static Logger logger;

	/**
	 * <code>generic</code> is an XML attribute used when serializing to and from
	 *  external XML. Specify null if you do not need to use this attribute.
	 */
	public String generic = DEFAULTGENERIC;

	/**
	 * <code>namespace</code> represents the XML namespace prefixes and URI.
	 * It is used when serializing to and from external XML. It may be set to null
	 * if you do not need to specify the XML namespace.
	 */
	public DataNamespace namespace = DEFAULTNAMESPACE;

	/**
	 * Left null by both constructors shown here; subclasses decide when to set it.
	 */
	protected UddiOutputElement base = null;

	/**
	 * This serializes the object to XML 
	 *
	 * @param out the stream to send the XML data to
	 * @exception org.uddi4j.UDDIException if an error occurs
	 */
	public abstract void saveToXML(UddiOutputElement out)
		throws UDDIException;

	/**
	 * This deserializes the object from XML 
	 *
	 * @param from the stream to read the XML data from
	 * @exception org.uddi4j.UDDIException if an error occurs
	 */
	public abstract void readFromXML(UddiInputElement from)
		throws UDDIException;




	/**
	 * constructor for a new UDDI element that is expected to be 
	 * deserialized later.
	 */
	public UDDIElement() {
	}

	/**
	 * constructor for a UDDI element that is deserialized from the
	 * given element.
	 *
	 * @param in the root element to deserialize
	 * @exception UDDIException is thrown on parse errors typically.
	 */
	protected UDDIElement(UddiInputElement in) throws UDDIException {
		// Rejects null before any attribute access, with an unchecked exception instead of
		// UDDIException.
		if (in == null) {
			throw new IllegalArgumentException("in == null");
		}
		// Overwrites the default, so a missing generic attribute leaves whatever getAttributeValue
		// returns for an absent attribute, not "2.0".
		generic = in.getAttributeValue("generic");
		namespace = in.getNamespace();
	}


}
