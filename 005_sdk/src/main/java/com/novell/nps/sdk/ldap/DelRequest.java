/*
 * Carries a delete request whose content is just the entry name, under an application-class
 * primitive tag. process passes that name to lc.ls.myTree.delObject and queues a reply with the
 * result code on lc.sendMsgQueue.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

public class DelRequest extends ProtocolOp
{
	private ldapString ldapDN = new ldapString();
	
	public DelRequest()
	{
	}
	
	public void setLdapDN(ldapString dn)
	{
		ldapDN = dn;
	}
	
	public ldapString getLdapDN()
	{
		return ldapDN;
	}
	
	public int parse(BerDecoder berd) throws Exception
	{
		int len;
        
        // Peeks rather than parses, because parseOctetString below reads and checks the same tag.
        int type = berd.peekByte();
        if (type != (DELREQUEST | 0x40))
        	throw new Exception("Expected "+super.toString()+" - got "+Integer.toHexString(type));
        
		int[] lenarray = new int[1];
        ldapDN = new ldapString(berd.parseOctetString(type, lenarray));
        len = lenarray[0];
        
        return len;
	}

    public void encode(BerEncoder bere) throws Exception
	{
		bere.encodeOctetString(ldapDN.getBytes(), 0x40 | DELREQUEST);
	}

	public void process() throws Exception
	{
        int rcode = 0;
        try
        {
            rcode = lc.ls.myTree.delObject(ldapDN.toString());
        }
        catch(Exception e)
        {
            System.out.println(e.getLocalizedMessage());
            e.printStackTrace();
            // Any failure in delObject becomes result code 1.
            rcode = 1; 
        }
        finally
        {
            // Runs on both paths, so a response with this request's message ID is queued whether
            // or not delObject threw.
            ldapMessage lm = new ldapMessage();
        	lm.setMessageID(messageID);
            DelResponse dr = new DelResponse();
            dr.setResultCode(rcode);
            lm.setProtocolOp(dr);
            lm.encode();
            lc.sendMsgQueue.addElement(lm);
        }
	}
	
	public String toString()
	{
		String output = "";
		output += super.toString();
		output += "\n  LdapDN = "+ldapDN.toString(); 
		return output;
	}
}
