package org.uddi4j.response;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.business.BusinessEntity;

/**
 * Entry of businessDetailExt: a business entity, with no extension content.
 */
public class BusinessEntityExt extends UDDIElement {

	public static final String UDDI_TAG = "businessEntityExt";

	private BusinessEntity businessEntity = null;

	/**
	 * A null entity is allowed; it yields an empty businessEntityExt element.
	 */
	public BusinessEntityExt(BusinessEntity businessEntity) {
		this.businessEntity = businessEntity;
	}

	/**
	 * Responses are only written by the server; nothing reads them.
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException {
	}

	public void saveToXML(UddiOutputElement base) throws UDDIException {
		// No generic or operator attribute is written on the entry itself.
		this.base = base.createOutputElement(UDDI_TAG, namespace);
		if (businessEntity != null)
			businessEntity.saveToXML(this.base);
		// The element is attached even when there is no entity to write in it.
		base.addContent(this.base);
	}
}
