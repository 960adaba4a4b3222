/*
 * Handles an add request. parse reads the entry name and its attributes from an application-class
 * constructed tag. process hands them to lc.ls.myTree.addObject along with lc.boundName, then
 * queues a reply carrying the result code on lc.sendMsgQueue.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

public class AddRequest extends ProtocolOp
{
	private ldapString entry = new ldapString();
	/**
	 * Stays null until setAttributes or parse fills it; encode, process and toString all read it.
	 */
	private AttributeList attributes = null;
	
	public AddRequest()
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
	
	public void setAttributes(AttributeList al)
	{
		attributes = al;
	}
	
	public AttributeList getAttributes()
	{
		return attributes;
	}
	
	public int parse(BerDecoder berd) throws Exception
	{
		int len;
        
        int type = berd.parseByte();
        if (type != (ADDREQUEST | 0x60))
        	throw new Exception("Expected "+super.toString()+" - got "+Integer.toHexString(type));
        
        len = berd.parseLength();
        entry = new ldapString(berd.parseOctetString(4, new int[1]));
        attributes = new AttributeList();
        attributes.parse(berd);
        	
        return len;
	}

    public void encode(BerEncoder bere) throws Exception
	{
        bere.beginSeq(ADDREQUEST | 0x60);
        bere.encodeOctetString(entry.getBytes(), 4);
        // AttributeList.encode reads its vector as alternating ldapString types and Vectors of
        // values.
        attributes.encode(bere);
        bere.endSeq();
	}
	
	public void process() throws Exception
	{
        int rcode = 0;
        try
        {
            rcode = lc.ls.myTree.addObject(entry.toString(), 
                                           attributes.getAttributeList(),
                                           lc.boundName);
        }
        catch(Exception e)
        {
            System.out.println(e.getLocalizedMessage());
            e.printStackTrace();
            // Any failure in addObject is reported to the client as result code 1.
            rcode = 1; 
        }
        finally
        {
        	// Runs whether or not addObject threw, so a response with this request's message ID is
        	// queued on both paths.
        	ldapMessage lm = new ldapMessage();
        	lm.setMessageID(messageID);
            AddResponse ar = new AddResponse();
            ar.setResultCode(rcode);
            lm.setProtocolOp(ar);
            lm.encode();
            lc.sendMsgQueue.addElement(lm);
        }
	}
	
	public String toString()
	{
		String output = "";
		output += super.toString();
		output += "\n  Entry = "+entry.toString();
		output += "\n  Attributes:";
		output += "\n  "+attributes.toString();
		return output;
	}
}
