package org.uddi4j.datatype.binding;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.UUID;

/**
 * Points a binding template at another binding template that holds the
 * access point; only the bindingKey attribute is carried.
 */
public class HostingRedirector extends UDDIElement
{
	public static final String UDDI_TAG = "hostingRedirector";

	/**
	 * The binding key is the only content. saveToXML writes an empty element while getUUID returns
	 * null.
	 */
	private UUID bindingKey = new UUID();

	/**
	 * Constructor with the bare UUID of the binding redirected to
	 */
	public HostingRedirector(String bindingKey) throws MalformedUUIDException
	{
		// A malformed key throws from the constructor, so no redirector is built with a bad key.
		this.bindingKey.setUUID(bindingKey);
	}

	/**
	 * Constructor used when creating the object from a element
	 */
	public HostingRedirector(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}

	/**
	 * Basic Getter
	 */
	public String getBindingKey()
	{
		return bindingKey.getUUID();
	}

	/**
	 * method to readFromXML; a malformed key fails the read.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException
	{
		// The attribute value is passed on unchecked. What a missing attribute gives is up to
		// UUID.setUUID.
		bindingKey.setUUID(base.getAttributeValue("bindingKey"));
	}

	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException
	{
		this.base = base.createOutputElement(UDDI_TAG, namespace);

		if (bindingKey.getUUID() != null)
			this.base.setAttribute("bindingKey", bindingKey.getUUID());

		base.addContent(this.base);
	}
}
