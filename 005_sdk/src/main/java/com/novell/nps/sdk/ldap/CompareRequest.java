/*
 * Models an LDAP compare operation. parse reads the application tag, length, entry name and
 * attribute value assertion from BER, and encode writes them in that order. process tests the
 * assertion against the entry with equality matching and queues a CompareResponse on the
 * connection's send queue.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

public class CompareRequest extends ProtocolOp
{

	private ldapString entry = new ldapString();
	private AttributeValueAssertion ava = null;
	
	public CompareRequest()
	{
	}
	
    public void setEntry(ldapString e)
    {
        entry = e;
    }
    
    public ldapString getEntry()
    {
    	return entry;
    }
    
    public void setAttributeValueAssertion(AttributeValueAssertion a)
    {
    	ava = a;
    }
    
    public AttributeValueAssertion getAttributeValueAssertion()
    {
    	return ava;
    }
    
    public int parse(BerDecoder berd) throws Exception
	{
		int len;
        
        int type = berd.parseByte();
        // 0x60 marks an application-class constructed tag, so only a compare request's tag passes.
        if (type != (COMPAREREQUEST | 0x60))
        	throw new Exception("Expected "+super.toString()+" - got "+Integer.toHexString(type));
        
        len = berd.parseLength();
        entry = new ldapString(berd.parseOctetString(4, new int[1]));
        ava = new AttributeValueAssertion();
        // The assertion receives this request's server before it parses.
        ava.setServer(getServer());
        ava.parse(berd);
        
        // Returns the declared content length, not the bytes consumed.
        return len;
	}

    public void encode(BerEncoder bere) throws Exception
	{
		bere.beginSeq(COMPAREREQUEST | 0x60);
		
		bere.encodeOctetString(entry.getBytes(), 4);
		// 0x30 is the universal SEQUENCE tag wrapping the assertion.
		bere.beginSeq(0x30);
		ava.encode(bere);
		bere.endSeq();
		
		bere.endSeq();
	}
	
	public void process() throws Exception
	{
        int result = 5; // compareFalse
        try
        {
			if (ava.apply(entry, Filter.EQUALITYMATCH))
				result = 6; // compareTrue
        }
    	catch(Exception e)
    	{
    		// Any failure while applying the assertion reports result code 1 (operationsError).
    		result = 1; 
    	}
    	finally
    	{
            ldapMessage lm = new ldapMessage();
        	lm.setMessageID(messageID);
            CompareResponse cr = new CompareResponse();
            cr.setResultCode(result);
            lm.setProtocolOp(cr);
            lm.encode();
            lc.sendMsgQueue.addElement(lm);
    	}
	}
	
	public String toString()
	{
		String output = "";
		output += super.toString();
		output += "\n  Entry = "+entry.toString();
		output += "\n  AttributeValueAssertion:";
		// Throws if no assertion has been set or parsed.
		output += "\n    "+ava.toString();
		return output;
	}
}
