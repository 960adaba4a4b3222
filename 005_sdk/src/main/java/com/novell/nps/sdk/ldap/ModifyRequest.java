/*
 * Carries an LDAP modify request: the target entry name plus an ordered list of Modification
 * records, each holding an operation code and an AttributeTypeAndValues. parse and encode convert
 * between that list and BER. process applies the whole list to the server's tree under the
 * connection's bound name, then queues a ModifyResponse holding the result code.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

/**
 *  ModifyRequest class
 *
 */
public class ModifyRequest extends ProtocolOp {
    private ldapString object;
    /**
     * Vector of Modification objects kept in wire order, since encode and process walk it front to
     * back.
     */
    private Vector modification;

    public ModifyRequest() {
        object = new ldapString();
        modification = new Vector();
    }
    
    public void setObject(ldapString o) {
        object = o;
    }
    
    public ldapString getObject() {
        return object;
    }
    
    public void setModification(Vector v) {
        modification = v;
    }
    
    /**
     * Returns the field's own vector, so changes made through it reach encode and process.
     */
    public Vector getModificationOperation() {
        return modification;
    }
    
    /**
     * Wraps op and m in a new Modification and appends it; encode later writes op as the
     * enumerated operation value.
     */
    public void addModificationOperation(int op, AttributeTypeAndValues m) {
        Modification mod = new Modification();
        
        mod.operation = op;
        mod.modification = m;
        modification.addElement(mod);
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
        Modification mod;
        int type, startpos, currpos;
        int[] length = new int[1];
        
        type = berd.parseByte();
        
        if (type != (0x60 | ProtocolOp.MODIFYREQUEST)) {
            throw new Exception("Expected " + super.toString() + " - got " + Integer.toHexString(type));
        }
        
        int len = berd.parseLength();
        // After the request length comes the entry name, read as a universal octet string (0x04).
        object = new ldapString(berd.parseOctetString(0x04, new int[1]));
        // Reads the header of the modification list, and its content length in length[0] bounds
        // the loop below.
        berd.parseSeq(length);
        startpos = berd.getParsePosition();
        currpos = startpos;
        
        while ((currpos - startpos) < length[0]) {
            mod = new Modification();
            
            // Each item is its own SEQUENCE; its length is discarded because the two reads that
            // follow consume exactly its contents.
            berd.parseSeq(new int[1]);
            mod.operation = berd.parseEnumeration();
            mod.modification = new AttributeTypeAndValues();
            mod.modification.parse(berd);
            modification.addElement(mod);
            
            currpos = berd.getParsePosition();
        }

        // Returns the request's content length, which does not include the tag and length bytes.
        return len;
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
        Modification mod;
        
        // Three levels of sequences are nested here: the request, the list (0x30) and one per
        // modification. The endSeq calls close them innermost first.
        bere.beginSeq(0x60 | ProtocolOp.MODIFYREQUEST);
        bere.encodeOctetString(object.getBytes(), 0x04);
        bere.beginSeq(0x30);

        for (int i=0; i<modification.size(); i++) {
            mod = (Modification) modification.elementAt(i);
            bere.beginSeq(0x30);
            // The operation is written as ENUMERATED (tag 0x0a), matching parseEnumeration in
            // parse.
            bere.encodeInt(mod.operation, 0x0a);            
            mod.modification.encode(bere);
            bere.endSeq();
        }
        bere.endSeq();
        bere.endSeq();
    }
    
    /**
     *  Do the actual work for the modify operation.
     *
     * @exception  Exception Error modifying Op in backend
     */
    public void process()
        throws Exception {
        int rcode = 0;
        
        try {
            // If modObject throws, the result code becomes 1; otherwise its return value is sent
            // as it is.
            rcode = lc.ls.myTree.modObject(object.toString(), modification, lc.boundName);
        }
        catch (Exception e) {
            rcode = 1;
        }
        finally {
            // A response is queued whether or not the modify succeeded. It reuses the request's
            // messageID so the client can pair the two, and it is encoded before it is queued.
            ldapMessage lm = new ldapMessage();
            lm.setMessageID(messageID);
            
            ModifyResponse mr = new ModifyResponse();
            mr.setResultCode(rcode);
            lm.setProtocolOp(mr);
            lm.encode();
            lc.sendMsgQueue.addElement(lm);
        }
    }
    
    /**
     *  Create a string containing all the values in this object, its sub-objects
     *      and any inheritance chains.
     *
     * @return  String Results of this object.
     */
    public String toString() {
        Modification mod;
        String output = "";
        
        output += super.toString();
        output += "\n  LdapDN = " + object.toString();
        output += "\n  Modification:";
        
        for (int i=0; i<modification.size(); i++) {
            mod = (Modification) modification.elementAt(i);
            
            output += "\n    Operation = " + mod.operation;
            output += "\n    Values = " + mod.modification.toString();
        }
        return output;
    }
}
