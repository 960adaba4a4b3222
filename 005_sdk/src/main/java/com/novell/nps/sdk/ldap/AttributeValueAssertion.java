/*
 * Holds an attribute description and an assertion value and tests them against an entry. parse
 * reads both from a SEQUENCE, encode writes them back, and apply runs the test through
 * getServer().myTree.match.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

public class AttributeValueAssertion extends ldapBase
{
	
	private ldapString attributeDesc;
	private ldapString assertionValue;
	
	
	public AttributeValueAssertion()
	{
		attributeDesc = new ldapString();
		assertionValue = new ldapString();
	}
	
	public void setAttributeDesc(ldapString ad)
	{
		attributeDesc = ad;
	}
	
	public ldapString getAttributeDesc()
	{
		return attributeDesc;
	}
	
	public void setAssertionValue(ldapString av)
	{
		assertionValue = av;
	}
	
	public ldapString getAssertionValue()
	{
		return assertionValue;
	}
	public int parse(BerDecoder berd) throws Exception
	{
		int[] len = new int[1];
		
        berd.parseSeq(len);  
        attributeDesc = new ldapString(berd.parseOctetString(4, new int[1]));
        assertionValue = new ldapString(berd.parseOctetString(4, new int[1]));
		// Returns the sequence content length.
		return len[0];	
	}

    public void encode(BerEncoder bere) throws Exception
	{
        // Writes only the two octet strings with no SEQUENCE header, unlike parse, which consumes
        // one.
        bere.encodeOctetString(attributeDesc.getBytes(), 4);
        bere.encodeOctetString(assertionValue.getBytes(), 4);
	}
	
	/**
	 * Chooses the match arguments by filter type. Equality and approximate match both pass 0 and
	 * 1, greater-or-equal passes 2 and 1, and less-or-equal passes 2 and -1. Any other type
	 * returns false without consulting the tree.
	 */
	public boolean apply(ldapString dn, int type)
	{
		if(type == Filter.EQUALITYMATCH)
		{
			return getServer().myTree.match(0, dn.toString(), attributeDesc.toString(), assertionValue, 1);
		}
		else if(type == Filter.GREATEROREQUAL)
		{
			return getServer().myTree.match(2, dn.toString(), attributeDesc.toString(), assertionValue, 1);
		}
		else if(type == Filter.LESSOREQUAL)
		{
			return getServer().myTree.match(2, dn.toString(), attributeDesc.toString(), assertionValue, -1);
		}
		else if(type == Filter.APPROXMATCH)
		{
			return getServer().myTree.match(0, dn.toString(), attributeDesc.toString(), assertionValue, 1);
		}
		return false;
	}
	
	public String toString()
	{
		String output = "";
		output += "Attribute Description = "+attributeDesc.toString();
		output += "\n    Assertion Value = "+assertionValue.toString();
		
		return output;
	}	
}
