/*
 * Represents one node of an LDAP search filter tree, which it decodes from BER, re-encodes and
 * evaluates against a directory entry name. type holds the node kind, numbered like the context
 * tags of the filter choice. filters holds the operands: child Filter nodes for AND, OR and NOT,
 * or a single leaf operand at index 0 for the other kinds. parse builds the tree recursively and
 * gives every new node the same server, which apply needs when a presence test queries the
 * server's tree.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

/**
 *  Filter class
 *
 */
public class Filter extends ldapBase
{
    /**
     * Filter kind from 0 to 9, as in the constants below; it also supplies the low bits of the BER
     * tag, so AND (0) encodes as 0xA0 and OR (1) as 0xA1.
     */
    private int type;
    /**
     * Operands of this node. encode and apply cast element 0, or every element for AND and OR, to
     * the class that type expects, so the element classes must agree with type.
     */
    private Vector filters = new Vector();
    /**
     * These kind codes equal the context tag numbers of the filter choice: parse takes them from
     * the low five bits of the tag, and encode ORs them back in.
     */
    public static int AND = 0;
    public static int OR = 1;
    public static int NOT = 2;
    public static int EQUALITYMATCH = 3;
    public static int SUBSTRINGS = 4;
    public static int GREATEROREQUAL = 5;
    public static int LESSOREQUAL = 6;
    public static int PRESENT = 7;
    public static int APPROXMATCH = 8;
    public static int EXTENSIBLEMATCH = 9;


    public void setType(int t)
    {
        type = t;
    }

    public int getType()
    {
        return type;
    }

    public void setFilters(Vector v)
    {
        filters = v;
    }

    public Vector getFilters()
    {
        return filters;
    }

    public void addFilter(Object f)
    {
        filters.addElement(f);
    }

    /**
     *  Take the BER encoded stream and populate the object attributes/sub-objects
     *
     * @param  berd               Basic Encoding Rules Decoder object.
     * @return  int Number of bytes parsed
     * @exception  Exception  Parent class exception
     */
    public int parse(BerDecoder berd)
        throws Exception
    {
        int startpos, currpos;
        Filter f;
        int len = 0;

        // The tag is peeked, not read, because several branches below leave it in the stream for a
        // sub-parser or for parseOctetString. Masking with 0x1f keeps only the tag number, so 0x87
        // gives 7 (PRESENT) and 0xA3 gives 3 (EQUALITYMATCH).
        type = berd.peekByte() & 0x1f;

        // For composite kinds the tag and length are consumed here, then child filters are parsed
        // until the bytes read since the content start reach that length. A length of 0 yields no
        // children.
        if ((type == AND) || (type == OR)) {
            berd.parseByte();
            len = berd.parseLength();
            startpos = berd.getParsePosition();
            currpos = startpos;

            while ((currpos - startpos) < len) {
                f = new Filter();
                // Children share this node's server so that apply on them reaches the same tree.
                f.setServer(getServer());
                f.parse(berd);
                filters.addElement(f);
                currpos = berd.getParsePosition();
            }
        }

        if (type == NOT) {
            berd.parseByte();
            len = berd.parseLength();
            f = new Filter();
            f.setServer(getServer());
            f.parse(berd);
            filters.addElement(f);
        }

        // These four kinds share one operand layout, and the sub-parser's return value becomes
        // this method's result.
        if ((type == EQUALITYMATCH) ||
            (type == GREATEROREQUAL) ||
            (type == LESSOREQUAL) ||
            (type == APPROXMATCH)) {
            AttributeValueAssertion ava = new AttributeValueAssertion();
            ava.setServer(getServer());
            len = ava.parse(berd);
            filters.addElement(ava);
        }

        if (type == SUBSTRINGS) {
            SubstringFilter sf = new SubstringFilter();
            sf.setServer(getServer());
            len = sf.parse(berd);
            filters.addElement(sf);
        }

        if (type == PRESENT) {
            int[] lengths = new int[1];
        
            // A presence test carries only the attribute name, as a primitive octet string, so the
            // peeked tag is passed as the expected tag and lengths[0] receives the value length.
            ldapString object = new ldapString(berd.parseOctetString(berd.peekByte(), lengths));
            len = lengths[0];
            filters.addElement(object);
        }

        if (type == EXTENSIBLEMATCH) {
            MatchingRuleAssertion mra = new MatchingRuleAssertion();
            mra.setServer(getServer());
            len = mra.parse(berd);
            filters.addElement(mra);
        }

        return len;
    }
    
    /**
     *  Apply this filter to a DN
     *
     * @param  dn               ldapString DN object
     * @return  boolean TRUE or FALSE
     * 
     */
    public boolean apply(ldapString dn) {
        boolean rcode = false;
        Filter f;
        int i;
        
        // Every child is evaluated, even after one has failed, and an AND with no children yields
        // true.
        if (type == AND) {
            rcode = true;
            for (i=0; i<filters.size(); i++) {
                f = (Filter) filters.elementAt(i);
                
                if (f.apply(dn) == false) {
                    rcode = false;
                }
            }
        }

        // rcode starts false, so an OR with no children yields false.
        if (type == OR) {
            for (i=0; i<filters.size(); i++) {
                f = (Filter) filters.elementAt(i);
                
                if (f.apply(dn) == true) {
                    rcode = true;
                }
            }
        }

        if (type == NOT) {
            // NOT reads only element 0, so an empty operand list throws from elementAt.
            f = (Filter) filters.elementAt(0);
            if (f.apply(dn) == false) {
                rcode = true;
            }
        }

        if (type == SUBSTRINGS) {
            SubstringFilter sf = (SubstringFilter) filters.elementAt(0);
            rcode = sf.apply(dn);
        }

        if ((type == EQUALITYMATCH) ||
            (type == GREATEROREQUAL) ||
            (type == LESSOREQUAL) ||
            (type == APPROXMATCH)) {
            AttributeValueAssertion ava = (AttributeValueAssertion) filters.elementAt(0);
            // The type is passed along so that one assertion class can serve the equality,
            // ordering and approximate kinds.
            rcode = ava.apply(dn, type);
        }

        if (type == PRESENT) {
            ldapString object = (ldapString) filters.elementAt(0);
            // The server's tree decides presence from the entry name and the attribute name.
            rcode = getServer().myTree.isAttributePresent(dn.toString(), object.toString());
        }

        if (type == EXTENSIBLEMATCH) {
            MatchingRuleAssertion mra = (MatchingRuleAssertion) filters.elementAt(0);
            rcode = mra.apply(dn);
        }
        
        // A type outside 0 to 9 matches no branch and yields false.
        return rcode;
    }

    /**
     *  Serialize this object into BER encoding
     *
     * @param  bere               Basic Encoding Rules Encoder object.
     *
     * @exception  Exception  Parent class exception
     */
    public void encode(BerEncoder bere)
        throws Exception
    {
        Filter f;
        int i;
        
        if ((type == AND) || (type == OR)) {
            // The constructed context tag is 0xA0 plus the kind, for example 0xA1 for OR. The
            // children are nested inside, and endSeq closes the length.
            bere.beginSeq(0xA0 | type);

            for (i=0; i<filters.size(); i++) {
                f = (Filter) filters.elementAt(i);
                f.encode(bere);
            }
            bere.endSeq();
        }

        if (type == NOT) {
            bere.beginSeq(0xA0 | type);
            f = (Filter) filters.elementAt(0);
            f.encode(bere);
            bere.endSeq();
        }

        if ((type == EQUALITYMATCH) ||
                (type == GREATEROREQUAL) ||
                (type == LESSOREQUAL) ||
                (type == APPROXMATCH)) {
            bere.beginSeq(0xA0 | type);
            AttributeValueAssertion ava = (AttributeValueAssertion) filters.elementAt(0);
            ava.encode(bere);
            bere.endSeq();
        }

        if (type == SUBSTRINGS) {
            bere.beginSeq(0xA0 | type);
            SubstringFilter sf = (SubstringFilter) filters.elementAt(0);
            sf.encode(bere);
            bere.endSeq();
        }

        if (type == PRESENT) {
            ldapString object = (ldapString) filters.elementAt(0);
            // PRESENT is the only primitive form: tag 0x80 | 7 = 0x87, with the attribute name
            // bytes as content and no nested sequence.
            bere.encodeOctetString(object.getBytes(), 0x80 | type);
        }
            
        if (type == EXTENSIBLEMATCH) {
            bere.beginSeq(0xA0 | type);
            MatchingRuleAssertion mra = (MatchingRuleAssertion) filters.elementAt(0);
            mra.encode(bere);
            bere.endSeq();
        }
    }
    
    /**
     *  Create a string containing all the values in this object, its sub-objects
     *      and any inheritance chains.
     *
     * @return  String Results of this object.
     */
    public String toString() {
        String output = "";
        
        output += "\n    Type = " + type;
        
        // Kind 7 (PRESENT) prints only the attribute name at index 0.
        if (type != 7) {
            for (int i=0; i<filters.size(); i++) {
                output += "\n    " + filters.elementAt(i).toString();
            }
        } else {
            output += "\n    " + ((ldapString) filters.elementAt(0)).toString();
        }
        
        return output;
    }
}
