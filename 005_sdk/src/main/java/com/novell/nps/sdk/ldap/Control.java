/*
 * Models one request control: a SEQUENCE of a type string, an optional criticality flag and an
 * optional value string. parse and encode move it between BER and these fields.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

public class Control extends ldapBase
{
	private ldapString controlType = new ldapString();
	private boolean criticality = false;
	private ldapString controlValue = new ldapString();
	
	public Control()	
	{	
	}

    public void setControlType( ldapString t )
	{
		controlType = t;
	}

	public ldapString getControlType()
	{
	    return controlType;
	}
	
	public void setCriticality( boolean c )
	{
		criticality = c;
	}

	public boolean getCriticality()
	{
	    return criticality;
	}  

    public void setControlValue( ldapString cv )
	{
		controlValue = cv;
	}

	public ldapString getControlValue()
	{
	    return controlValue;
	}

    public int parse(BerDecoder berd) throws Exception
	{
		int len;
        
        int[] lenarray = new int[1];
        berd.parseSeq(lenarray);
        len = lenarray[0];
        
        controlType = new ldapString(berd.parseOctetString(4, new int[1]));
        // Peeking for tag 1 (BOOLEAN) and tag 4 (OCTET STRING) decides which optional fields
        // follow; an absent field keeps its default.
        try
        {
        	// Criticality and value are optional
        	if(berd.peekByte() == 1)
        	{
        		criticality = berd.parseBoolean();
        	}
        	if(berd.peekByte() == 4)
        	{
        		controlValue = new ldapString(berd.parseOctetString(4, new int[1]));
        	}
        }
        catch(Exception e){}
        	
        // Any exception while reading the optional fields, such as peeking past the buffer end, is
        // swallowed, so the control keeps what was read so far.
        return len;
	}

    public void encode(BerEncoder bere) throws Exception
	{
		bere.beginSeq(48);
		
		bere.encodeOctetString(controlType.getBytes(), 4);
		// Criticality is written only when true; an absent flag reads back as false.
		if(criticality)
		{
			bere.encodeBoolean(criticality);
		}
		bere.encodeOctetString(controlValue.getBytes(), 4);
		bere.endSeq();
	}

    public void process()
    {
    }
    
    public String toString()
    {
    	String output = "";
    	output += "Type = "+controlType.toString()+"  -  Criticality = "+criticality+"  -  Value = "+controlValue.toString();
    	return output;
    }
}
