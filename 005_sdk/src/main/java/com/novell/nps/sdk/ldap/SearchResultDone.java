package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

/**
 *  SearchResultDone class
 *
 */
public class SearchResultDone extends ldapResult {
    /**
     *  Serialize this object into BER encoding
     *
     * @param  bere               Basic Encoding Rules Encoder object.
     *
     * @exception  Exception  Parent class exception
     */
    public void encode(BerEncoder bere)
        throws Exception {
        // The 0x60 bits form an application-class constructed tag, and the low bits mark this as
        // the search's final message. The result fields are nested inside.
        bere.beginSeq(0x60 | ProtocolOp.SEARCHRESULTDONE);
        super.encode(bere);
        bere.endSeq();
    }

    /**
     *  Take the BER encoded stream and populate the object attributes/sub-objects
     *
     * @param  berd               Basic Encoding Rules Decoder object.
     *
     * @exception  Exception  Parent class exception
     */
    public int parse(BerDecoder berd)
        throws Exception {
        int type = berd.parseByte();
        if (type != (0x60 | ProtocolOp.SEARCHRESULTDONE))
            throw new Exception("Expected " + super.toString() + " - got " + Integer.toHexString(type));
        
        // The return value counts only the contents. The tag and length bytes already read are
        // excluded.
        int len = berd.parseLength();
        super.parse(berd);
        return len;
    }
}
