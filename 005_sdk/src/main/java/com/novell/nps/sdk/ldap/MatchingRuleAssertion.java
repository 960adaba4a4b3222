/*
 * Decodes, re-encodes and evaluates one extensible-match filter item against entries of the
 * server's pTree. parse fills the rule, type, value and flag from context-tagged fields in
 * whatever order they arrive. encode leaves out an empty rule, an empty type and a false flag.
 * apply tests one entry DN, using the tree's match for attribute values and a plain
 * case-insensitive comparison for the RDN parts.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

/**
 * MatchingRuleAssertion of an extensible filter (RFC 2251 4.5.1). The value is compared with the
 * attribute's equality match: on the named type, or on every attribute when no type is given,
 * and also on the RDN parts of the DN when dnAttributes is set. parse reads the [9] tag; encode
 * writes the content only.
 */
public class MatchingRuleAssertion extends ldapBase
{
    private ldapString matchingRule = new ldapString();
    private ldapString type = new ldapString();
    private ldapString matchValue = new ldapString();
    private boolean dnAttributes = false;

    public int parse(BerDecoder berd) throws Exception
    {
        // Skips the [9] tag byte. The length that follows bounds the loop, which stops once that
        // many content bytes have been read.
        berd.parseByte();
        int len = berd.parseLength();
        int startpos = berd.getParsePosition();

        while ((berd.getParsePosition() - startpos) < len)
        {
            int tag = berd.peekByte();
            // Every field is read as an octet string under its own tag, the boolean too, so a
            // field with any other tag is consumed and dropped.
            ldapString s = new ldapString(berd.parseOctetString(tag, new int[1]));
            // dnAttributes is true when the first content byte is nonzero. For example, a BER TRUE
            // of 0xFF gives true, and 0x00 or an empty field gives false.
            if (tag == 0x81)
                matchingRule = s;
            else if (tag == 0x82)
                type = s;
            else if (tag == 0x83)
                matchValue = s;
            else if (tag == 0x84)
                dnAttributes = (s.length() > 0) && (s.getBytes()[0] != 0);
        }
        return len;
    }

    public void encode(BerEncoder bere) throws Exception
    {
        if (matchingRule.length() > 0)
            bere.encodeOctetString(matchingRule.getBytes(), 0x81);
        if (type.length() > 0)
            bere.encodeOctetString(type.getBytes(), 0x82);
        // matchValue is written even when empty, since it is the one required field.
        bere.encodeOctetString(matchValue.getBytes(), 0x83);
        if (dnAttributes)
            bere.encodeBoolean(true, 0x84);
    }

    public boolean apply(ldapString dn)
    {
        pTree tree = getServer().myTree;
        String name = dn.toString();
        if (type.length() > 0)
        {
            if (tree.match(0, name, type.toString(), matchValue, 1))
                return true;
        }
        else
        {
            // With no type, each attribute of the entry is tried in turn. An unknown DN matches
            // nothing here but can still match through dnAttributes below.
            pTreeObject o = tree.getObject(name);
            if (o != null)
            {
                Object[] attrs = o.getAttributes().values().toArray();
                for (int i = 0; i < attrs.length; i++)
                {
                    if (tree.match(0, name, ((pTreeAttribute)attrs[i]).getName(), matchValue, 1))
                        return true;
                }
            }
        }
        if (dnAttributes)
        {
            String[] rdns = pTree.split(name, ',');
            for (int i = 0; i < rdns.length; i++)
            {
                String[] ava = pTree.split(rdns[i], '=');
                // For example, the DN "cn=Bob,o=example" with no type and value "bob" matches on
                // its cn=Bob part. The comparison ignores case and the matching rule.
                if ((ava.length == 2) && ((type.length() == 0) || ava[0].trim().equalsIgnoreCase(type.toString()))
                    && ava[1].trim().equalsIgnoreCase(matchValue.toString()))
                    return true;
            }
        }
        return false;
    }

    public String toString()
    {
        return "Extensible match: rule = " + matchingRule + ", type = " + type + ", value = " + matchValue
            + ", dnAttributes = " + dnAttributes;
    }
}
