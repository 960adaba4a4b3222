/*
 * Decodes, re-encodes and evaluates a substring filter item on entries of the server's pTree.
 * parse keeps the attribute type, the initial and final parts, and each any part in order. apply
 * fetches that attribute from the entry and tests each of its values, decoded as UTF-8. Both sides
 * are lower-cased unless the tree reports the attribute as exact.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * SubstringFilter (RFC 2251 4.5.1): an attribute with initial, any and final parts. parse reads
 * the [4] tag; encode writes the content only, as Filter writes the tag.
 */
public class SubstringFilter extends ldapBase
{
    private ldapString type = new ldapString();
    private ldapString initial = null;
    private Vector any = new Vector();
    private ldapString fin = null;

    public int parse(BerDecoder berd) throws Exception
    {
        // Skips the [4] tag. len is returned to the caller, while the loop below is bounded by the
        // inner SEQUENCE length.
        berd.parseByte();
        int len = berd.parseLength();
        type = new ldapString(berd.parseOctetString(0x04, new int[1]));
        int[] seqlen = new int[1];
        berd.parseSeq(seqlen);
        int startpos = berd.getParsePosition();

        while ((berd.getParsePosition() - startpos) < seqlen[0])
        {
            int tag = berd.peekByte();
            ldapString s = new ldapString(berd.parseOctetString(tag, new int[1]));
            // Any tag other than 0x80 or 0x82 is kept as an any part, so 0x81 and unknown tags
            // both land there.
            if (tag == 0x80)
                initial = s;
            else if (tag == 0x82)
                fin = s;
            else
                any.addElement(s);
        }
        return len;
    }

    public void encode(BerEncoder bere) throws Exception
    {
        bere.encodeOctetString(type.getBytes(), 0x04);
        // The parts are written back in initial, any, final order inside a universal SEQUENCE
        // (0x30), whatever order they arrived in.
        bere.beginSeq(0x30);
        if (initial != null)
            bere.encodeOctetString(initial.getBytes(), 0x80);
        for (int i = 0; i < any.size(); i++)
            bere.encodeOctetString(((ldapString)any.elementAt(i)).getBytes(), 0x81);
        if (fin != null)
            bere.encodeOctetString(fin.getBytes(), 0x82);
        bere.endSeq();
    }

    /**
     * True when one value of the attribute of the entry dn holds the parts in order.
     */
    public boolean apply(ldapString dn)
    {
        pTree tree = getServer().myTree;
        pTreeObject o = tree.getObject(dn.toString());
        // A missing entry or a missing attribute gives false.
        pTreeAttribute a = (o == null) ? null : o.getAttribute(type.toString());
        if (a == null)
            return false;
        boolean exact = tree.isExact(a.getName());
        pTreeValue[] values = a.getValues();
        for (int i = 0; i < values.length; i++)
        {
            if (matches(new String(values[i].getValue(), StandardCharsets.UTF_8), exact))
                return true;
        }
        return false;
    }

    private boolean matches(String s, boolean exact)
    {
        s = fold(s, exact);
        int pos = 0;
        if (initial != null)
        {
            String i = fold(initial.toString(), exact);
            if (!s.startsWith(i))
                return false;
            pos = i.length();
        }
        for (int k = 0; k < any.size(); k++)
        {
            String a = fold(any.elementAt(k).toString(), exact);
            // Each any part must be found at or after the end of the previous match, so parts
            // never overlap. For example, s = "abcabc" with initial "ab" and any "c" gives pos 2,
            // then idx 2, then pos 3.
            int idx = s.indexOf(a, pos);
            if (idx < 0)
                return false;
            pos = idx + a.length();
        }
        if (fin != null)
        {
            String f = fold(fin.toString(), exact);
            // The length check stops the final part from reusing matched characters. For example,
            // s = "abc" with initial "ab" and final "bc" gives pos 2; 3 - 2 = 1 is less than 2, so
            // the result is false even though s ends with "bc".
            return (s.length() - pos >= f.length()) && s.endsWith(f);
        }
        return true;
    }

    private static String fold(String s, boolean exact)
    {
        return exact ? s : s.toLowerCase();
    }

    public String toString()
    {
        return "Substrings of " + type + ": initial = " + initial + ", any = " + any + ", final = " + fin;
    }
}
