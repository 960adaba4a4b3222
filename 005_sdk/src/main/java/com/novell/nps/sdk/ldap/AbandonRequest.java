/*
 * Reads, writes and acts on a request that names an earlier message ID. parse takes the ID from an
 * application-class primitive tag, and encode writes it back under the same tag. process removes
 * every message in lc.sendMsgQueue that carries that ID, and sends no reply of its own.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Enumeration;

public class AbandonRequest extends ProtocolOp
{
	
	/**
	 * Stays -1 until parse or setAbandonMessageID sets it.
	 */
	private int abandonMessageID = -1;
	
	public AbandonRequest()
	{
	}
	    
    public void setAbandonMessageID(int id)
    {
        abandonMessageID = id;
    }
    
    public int getAbandonMessageID()
    {
    	return abandonMessageID;
    }
    
    public int parse(BerDecoder berd) throws Exception
	{
		int len;
        int i;
        
        int type = berd.parseByte();
        if (type != (ABANDONREQUEST | 0x40))
        	throw new Exception("Expected "+super.toString()+" - got "+Integer.toHexString(type));
        
        len = berd.parseLength();
        // Reset before accumulating; for example, content bytes 0x01 0x02 give (1 << 8) + 2 = 258.
        abandonMessageID = 0;
        // Big-endian integer content, one byte at a time
        for (i = 0; i < len; i++)
        	abandonMessageID = (abandonMessageID << 8) + berd.parseByte();
        	
        // Returns the content length, not counting the tag and length bytes.
        return len;
	}

    public void encode(BerEncoder bere) throws Exception
	{
		bere.encodeInt(abandonMessageID, ABANDONREQUEST | 0x40);
	}
	
	public void process()
	{
		Enumeration enumeration = lc.sendMsgQueue.elements();
		while (enumeration.hasMoreElements())
		{ 
		    ldapMessage lm = (ldapMessage)enumeration.nextElement(); 
		    int mid = lm.getMessageID();
	        if(abandonMessageID == mid)
	        { //Remove the message to be abandoned.
	            lc.sendMsgQueue.remove(lm);
	        }
		}
		return;
	}
	
	public String toString()
	{
		String output = "";
		output += super.toString();
		output += "\n  Abandon Message ID = "+abandonMessageID;
		return output;
	}
}
