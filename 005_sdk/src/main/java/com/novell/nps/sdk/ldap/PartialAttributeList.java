/*
 * Holds the attributes returned for one search entry as a flat vector of alternating pairs: an
 * ldapString attribute name at each even index, followed by a Vector of ldapString values at the
 * next odd index. The add methods keep that pairing, and encode, parse and toString walk the
 * vector two items at a time, so its size must stay even. encode writes the list as a SEQUENCE of
 * SEQUENCE {name, SET of values}, and parse reads that layout back.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

/**
 *  PartialAttributeList class
 *
 */
public class PartialAttributeList extends ldapBase {
    private Vector list;

    public PartialAttributeList() {
        list = new Vector();
    }

    public void setList(Vector v) {
        list = v;
    }

    public Vector getList() {
        return list;
    }

    /**
     * Appends the name and the attribute's value vector as one pair, without checking for an
     * existing entry of the same name. vals must hold ldapString items, since encode casts each
     * one.
     */
    public void addAttribute(Attribute at) {
        list.addElement(at.type);
        list.addElement((at.vals));
    }

    /**
     * Adds one value under attr, matched with ldapString.equals. For example, [cn, [a]] plus (cn,
     * b) gives [cn, [a, b]], and adding (sn, c) then appends a new pair, giving [cn, [a, b], sn,
     * [c]]. If the name occurs in several pairs, every matching value vector receives the value.
     */
    public void addPartialAttributeValue(ldapString attr, ldapString value) {
        ldapString attrName;
        boolean inList = false;
        
        for (int i=0; i<list.size(); i+=2) {
            attrName = (ldapString) list.elementAt(i);
            
            if (attr.equals(attrName)) {
                inList = true;
                Vector values = (Vector) list.elementAt(i+1);
                values.addElement(value);
            }
        }
        
        if (inList == false) {
            list.addElement(attr);
            Vector values = new Vector();
            values.addElement(value);
            list.addElement(values);
        }
    }

    /**
     *  Serialize this object into BER encoding
     *
     * @param  bere               Basic Encoding Rules Encoder object.
     *
     * @exception  Exception  Parent class exception
     */
    public void encode(BerEncoder bere)
        throws Exception {
        ldapString type;
        Vector values;

        bere.beginSeq(0x30);
        
        for (int i=0; i<list.size(); i+=2) {
            bere.beginSeq(0x30);

            type = (ldapString) list.elementAt(i);
            bere.encodeOctetString(type.getBytes(), 0x04);
            // The values go in a SET (0x31) nested inside each attribute's SEQUENCE.
            bere.beginSeq(0x31);
            values = (Vector) list.elementAt(i+1);
            
            for (int j=0; j<values.size(); j++) {
                ldapString value = (ldapString) values.elementAt(j);
                bere.encodeOctetString(value.getBytes(), 0x04);
            }
            bere.endSeq();
            bere.endSeq();
        }

        bere.endSeq();
    }

    /**
     *  Take the BER encoded stream and populate the object attributes/sub-objects
     *
     * @param  berd               Basic Encoding Rules Decoder object.
     * @return  int Number of bytes parsed
     * @exception  Exception  Parent class exception
     */
    public int parse(BerDecoder berd)
        throws Exception {
        int startpos, currpos, startpos2, currpos2, j;
        int[] len = new int[1];
        ldapString type, av;
        Vector attributeValue;
        
        berd.parseSeq(len);
        startpos = berd.getParsePosition();
        currpos = startpos;
        
        while ((currpos - startpos) < len[0]) {
            berd.parseSeq(new int[1]);
            type = new ldapString(berd.parseOctetString(0x04, new int[1]));
            list.addElement(type);
            attributeValue = new Vector();
            // Consumes the SET tag of the value list without checking it, and the length that
            // follows bounds the inner loop.
            berd.parseByte();
            j = berd.parseLength();
            startpos2 = berd.getParsePosition();
            currpos2 = startpos2;
            
            while ((currpos2 - startpos2) < j) {
                av = new ldapString(berd.parseOctetString(0x04, new int[1]));
                attributeValue.addElement(av);
                currpos2 = berd.getParsePosition();
            }
            
            list.addElement(attributeValue);
            currpos = berd.getParsePosition();
        }
        
        // Returns the outer content length. Parsed pairs are appended after any pairs already in
        // list.
        return len[0];
    }
    
    public String toString() {
        String output = "";
        Vector values;
        
        for (int i=0; i<list.size(); i+=2) {
            output += "\n  Attribute Description = " + list.elementAt(i);
            values = (Vector) list.elementAt(i + 1);
            
            for (int j=0; j<values.size(); j++) {
                ldapString value = (ldapString) values.elementAt(j);
                output += "\n    Value = " + value.toString();
            }
        }
        
        return output;
    }
}
