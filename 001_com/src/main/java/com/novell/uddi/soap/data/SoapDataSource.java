package com.novell.uddi.soap.data;

import com.novell.uddi.resources.Messages;

import java.util.Iterator;
import java.util.Map;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.uddi4j.UDDIException;

/**
 * Soap implementation of uddi data source
 *
 */
public class SoapDataSource implements UddiDataSource {



    /**
     * Body of the incoming message; only its first level of children is inspected.
     */
    private SOAPBody body;
    private SOAPFactory factory;
    /**
     * Cached after the first successful scan, so the body is read only once.
     */
    private UddiInputElement returnelement = null;


    public SoapDataSource(SOAPBody body,SOAPFactory factory){
	if(body == null || factory == null) throw new IllegalArgumentException();
	this.body = body;
	this.factory = factory;
    }

    /**
     * Returns a uddi root xml element
     * @throws UDDIException. An exception is thrown if there is more
     * than 1 uddi request or a child that is not a body element
     */
    public UddiInputElement getInputElement()throws UDDIException{
	// If the body has no children the result stays null, so a later call scans the body again and
	// again returns null.
	if(returnelement == null){
	    Iterator it = body.getChildElements();
	    while(it.hasNext()){
		SOAPElement uddielement = (SOAPElement)it.next();
		// Any non body element child, or a second child, is rejected, so at most one UDDI request
		// is accepted.
		if(!(uddielement instanceof SOAPBodyElement) || returnelement != null){
		    //we found more than 1 or an unexpected child
		    throw new UDDIException(100,Messages.getString("UDDI_MSG_Multiple_Uddi_Request_cannot_be_sent_in_Soap_Body"));
		}
		returnelement = new SoapInputElement(uddielement,factory);
	    }
	}
	return returnelement;
    }

    /**
     * Returns false, this data source does not validate
     */
    public boolean isValidating() {
		return false;                     
	}

	

	/**
	 * Unsupported operation
	 */
    public void validateRequest(Map requestMessages) throws UDDIException,UnsupportedOperationException {
        // Matches isValidating returning false; callers must check isValidating first.
        throw new UnsupportedOperationException();
	}



   }
