/*
 * Reads and writes the reply to a bind; the result fields come from ldapResult, and the SASL
 * credential field appears only in toString.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

public class BindResponse extends ldapResult
{
	
	/**
	 * Null unless setServerSaslCred is called; encode and parse neither write nor read it.
	 */
	private ldapString serverSaslCred = null;
	
	public BindResponse()
	{
	}
	
    
    public void setServerSaslCred(ldapString s)
    {
        serverSaslCred = s;
    }
    
    public ldapString getServerSaslCred()
    {
        return serverSaslCred;
    }
	
	public void encode(BerEncoder bere) throws Exception
	{
		// Writes the literal tag 97, while parse checks against BINDRESPONSE | 0x60.
		bere.beginSeq(97);
		super.encode(bere);
		bere.endSeq();
	}
	
	public int parse(BerDecoder berd) throws Exception
	{
		int len;
        
        int type = berd.parseByte();
        if (type != (ProtocolOp.BINDRESPONSE | 0x60))
        	throw new Exception("Expected "+super.toString()+" - got "+Integer.toHexString(type));
        
        len = berd.parseLength();
        super.parse(berd);
        	
        return len;
	}

	public void process() throws Exception
	{
	}
	
	public String toString()
	{
		String output = "";
		output += super.toString();
		if(serverSaslCred != null)
		{
			output += "\n  ServerSaslCred = "+serverSaslCred.toString();
		}
		return output;
	}
}
