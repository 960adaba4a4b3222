/*
 * Holds a list of attributes and moves it between BER and Java objects. parse turns a SEQUENCE of
 * type-plus-SET-of-values entries into Attribute objects, which toString prints. encode instead
 * expects a vector of alternating types and value vectors.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

public class AttributeList extends ldapBase
{
	private Vector attributeList; //Attribute objects after parsing; alternating type and value Vector when encoding
	
	public AttributeList()
	{
	    attributeList = new Vector();
	}
	public void setAttributeList(Vector v)
	{
	   	attributeList = v;
	}
	
	public Vector getAttributeList()
	{
	    return attributeList;
	}
	
	public int parse(BerDecoder berd) throws Exception
	{
		int[] len = new int[1];

        berd.parseSeq(len);  
        
        int startpos = berd.getParsePosition();
        int currpos = startpos;
        
        // The loop ends once the bytes consumed since the outer header reach its length; a zero
        // length yields an empty list.
        while ((currpos - startpos) < len[0])
        {
        	// Each attribute's own sequence length is discarded; the inner value loop bounds the
        	// read instead.
        	berd.parseSeq(new int[1]);
        	Attribute at = new Attribute();
        	at.type = new ldapString(berd.parseOctetString(4, new int[1]));
        	// Skips the SET tag; the length that follows bounds the value loop.
        	berd.parseByte();
        	int j = berd.parseLength();
        	
            int startpos2 = berd.getParsePosition();
            int currpos2 = startpos2;
            
            // For example, a set length of 10 holding two 3-byte values, each with a 2-byte
            // header, ends after the second value, once 10 bytes have been consumed.
            while ((currpos2 - startpos2) < j)
            {
                ldapString av = new ldapString(berd.parseOctetString(4, new int[1]));
                at.vals.addElement(av);
                currpos2 = berd.getParsePosition();
            }
            attributeList.addElement(at);
        	currpos = berd.getParsePosition();
        }
        	
        return len[0];
	}

    public void encode(BerEncoder bere) throws Exception
	{
        bere.beginSeq(48);
        
        // Steps by two: element i is the type and element i+1 the Vector of its values.
        for(int i = 0; i < attributeList.size(); i+=2)
        {
        	bere.beginSeq(48);
            
	        ldapString type = (ldapString)attributeList.elementAt(i);
	        bere.encodeOctetString(type.getBytes(), 4);
	        bere.beginSeq(49);
	        Vector values = (Vector)attributeList.elementAt(i+1);
	        for(int j = 0; j < values.size(); j++)
	        {
	        	ldapString value = (ldapString)values.elementAt(j);
	        	bere.encodeOctetString(value.getBytes(), 4);
	        }        
	        bere.endSeq();
        	bere.endSeq();
        }
        bere.endSeq();
	}
	public String toString()
	{
		String output = "";
		
		for(int i = 0; i < attributeList.size(); i++)
		{
			Attribute at = (Attribute)attributeList.elementAt(i);
			output += "\nAttribute Description = "+at.type.toString();
			Vector attributeValue = at.vals;
			for (int j=0; j < attributeValue.size(); j++)
				output += "\n  Attribute Value = "+ attributeValue.elementAt(j).toString();
	    }
		return output;
	}	
}
