/*
 * Models one attribute type with its set of values and converts it to and from BER. The BER form
 * is a SEQUENCE holding the type as an OCTET STRING and a SET of OCTET STRING values.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

public class AttributeTypeAndValues extends ldapBase
{
	private ldapString type;
	private Vector values;
	
	public AttributeTypeAndValues()
	{
	    type = new ldapString();
	    values = new Vector();
	}
	public void setType(ldapString t)
	{
	   	type = t;
	}
	
	public ldapString getType()
	{
	    return type;
	}
	
	public void setValues(Vector v)
	{
		values = v;
	}
	
	public Vector getValues()
	{
		return values;
	}

	public int parse(BerDecoder berd) throws Exception
	{
		int[] len = new int[1];

        berd.parseSeq(len);  	
        type = new ldapString(berd.parseOctetString(4, new int[1]));
        
        berd.parseByte(); // SET tag
        // The set length bounds the value loop, which stops once that many bytes past the set
        // header have been read.
        int length = berd.parseLength();

        int startpos = berd.getParsePosition();
        int currpos = startpos;
        
        while ((currpos - startpos) < length)
        {
            ldapString value = new ldapString(berd.parseOctetString(4, new int[1]));
            // Appends to the current vector, so parsing twice into one object keeps the earlier
            // values.
            values.addElement(value);
            currpos = berd.getParsePosition();
        }
        // Returns the outer sequence content length.
        return len[0];
	}

    public void encode(BerEncoder bere) throws Exception
	{
        bere.beginSeq(48);
        bere.encodeOctetString(type.getBytes(), 4);
        
        // 49 is the universal constructed SET tag, and the 48 above is the SEQUENCE tag.
        bere.beginSeq(49);
        for(int i = 0; i < values.size(); i++)
        {
        	ldapString value = (ldapString)values.elementAt(i);
        	bere.encodeOctetString(value.getBytes(), 4);
        }
        bere.endSeq();
        
        bere.endSeq();
	}
	public String toString()
	{
		String output = "";
		output += "\n    Type = "+type.toString();
		output += "\n    Values = ";
		for (int i=0; i < values.size(); i++)
			output += "\n      "+ values.elementAt(i).toString();
		
		return output;
	}	
}
