/*
 * Carries a bind. parse reads the version, name and a simple password from an application-class
 * constructed tag. process checks them with lc.ls.myTree.bind, records the bound name on lc, and
 * queues a reply holding the result code on lc.sendMsgQueue.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

public class BindRequest extends ProtocolOp
{
	private int version = 0;
	private ldapString name = new ldapString();
	private ldapString authentication = new ldapString();
	//Simple Authentication uses OCTET STRING
	
	public BindRequest()
	{
	}
	
	public void setVersion(int v)
	{
		version = v;
	}
	
	public int getVersion()
	{
		return version;
	}
	
	public void setName(ldapString n)
	{
		name = n;
	}
	
	public ldapString getName()
	{
		return name;
	}
	
	public void setAuthentication(ldapString a)
	{
		authentication = a;
	}
	
	public ldapString getAuthentication()
	{
		return authentication;
	}	
	
	public int parse(BerDecoder berd) throws Exception
	{
		int len;
        
        int type = berd.parseByte();
        if (type != (BINDREQUEST | 0x60))
        	throw new Exception("Expected "+super.toString()+" - got "+Integer.toHexString(type));
        
        len = berd.parseLength();
        version = berd.parseInt();
        name = new ldapString(berd.parseOctetString(4, new int[1]));
        // Peeks so the tag stays in place for parseOctetString, which reads and checks it itself.
        int authType = berd.peekByte();
        // Only simple authentication (context tag 0) is read
        if (authType == 128)
            authentication = new ldapString(berd.parseOctetString(authType, new int[1]));
        
        return len;
	}

	public void process() throws Exception
	{
		int rcode = 0;
        try
        {
            rcode = lc.ls.myTree.bind(name.toString(), authentication.toString());
            // A nonzero code from bind clears isClientConnected on lc. Zero records the name for
            // later requests, such as the add path reading boundName.
            if(rcode != 0)
            {
                lc.isClientConnected = false;
            }
            else
            {
                String bindName = name.toString();
                if(name.length() == 0)
                {
                    // An empty name is recorded as the literal anonymous.
                    bindName = "anonymous";
                }
                lc.boundName = bindName;
            }
        }
        catch(Exception e)
        {
            // An exception from bind gives result code 1 and leaves isClientConnected and
            // boundName unchanged.
            rcode = 1; 
        }
        finally
        {
	        ldapMessage lm = new ldapMessage();
        	lm.setMessageID(messageID);
            BindResponse br = new BindResponse();
            br.setResultCode(rcode);
            lm.setProtocolOp(br);
            lm.encode();
            lc.sendMsgQueue.addElement(lm);
        }
	}
	
    public void encode(BerEncoder bere) throws Exception
	{
        bere.beginSeq(BINDREQUEST | 0x60);
        bere.encodeInt(version);
        bere.encodeOctetString(name.getBytes(), 4);
        // Always writes the password under context tag 0 (128), the simple choice, even when it is
        // empty.
        bere.encodeOctetString(authentication.getBytes(), 128);
        bere.endSeq();
	}
	
	public String toString()
	{
		String output = "";
		output += super.toString();
		output += "\n  Version = "+version;
		output += "\n  Name = "+name.toString();
		output += "\n  Authentication = "+authentication.toString();
		return output;
	}

}
