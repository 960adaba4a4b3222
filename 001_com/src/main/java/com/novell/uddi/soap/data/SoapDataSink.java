/*
 * Hands writers a new SoapOutputElement on each call, all built on the same stored SOAP element
 * and factory.
 */
package com.novell.uddi.soap.data;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

public class SoapDataSink implements UddiDataSink{
    private SOAPElement bodyelement;
    private SOAPFactory factory;

    public SoapDataSink(SOAPElement bodyElement,SOAPFactory factory){
	// Both arguments are required, so a null fails here instead of later during writing.
	if(bodyElement == null || factory == null) throw new IllegalArgumentException();
	this.bodyelement = bodyElement;
	this.factory = factory;
    }

    public UddiOutputElement getOutputElement(){
	return new SoapOutputElement(bodyelement,factory);
    }

}
