/*
 * Reads and writes the reply to an add request; ldapResult handles the result fields, and this
 * class only adds the application-class constructed tag around them.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

public class AddResponse extends ldapResult
{
	public AddResponse()
	{
	}
	
	public void encode(BerEncoder bere) throws Exception
	{
		bere.beginSeq(0x60 | ProtocolOp.ADDRESPONSE);
		super.encode(bere);
		bere.endSeq();
	}
	
	public int parse(BerDecoder berd) throws Exception
	{
		int len;
        
        int type = berd.parseByte();
        if (type != (ProtocolOp.ADDRESPONSE | 0x60))
        	throw new Exception("Expected "+super.toString()+" - got "+Integer.toHexString(type));
        
        len = berd.parseLength();
        super.parse(berd);
        	
        return len;
	}
}
