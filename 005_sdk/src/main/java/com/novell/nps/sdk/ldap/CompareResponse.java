/*
 * Reads and writes the reply to a compare request, wrapping the ldapResult fields in an
 * application-class constructed tag. parse rejects any other tag with an exception that names the
 * byte found.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

public class CompareResponse extends ldapResult
{
	
	public CompareResponse()
	{
	}
	
	public void encode(BerEncoder bere) throws Exception
	{
		bere.beginSeq(0x60 | ProtocolOp.COMPARERESPONSE);
		super.encode(bere);
		bere.endSeq();
	}
	
	public int parse(BerDecoder berd) throws Exception
	{
		int len;
        
        int type = berd.parseByte();
        if (type != (ProtocolOp.COMPARERESPONSE | 0x60))
        	throw new Exception("Expected "+super.toString()+" - got "+Integer.toHexString(type));
        
        len = berd.parseLength();
        super.parse(berd);
        	
        return len;
	}

	
}
