/*
 * Builds one search result for a client. The caller sets the DN, the attributes, the message ID
 * and the connection. process then wraps the entry in an ldapMessage with the same message ID,
 * encodes it and appends it to that connection's send queue.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerEncoder;

/**
 * SearchResultEntry (RFC 2251 4.5.2): process() queues it on the client's connection.
 */
public class SearchResultEntry extends ProtocolOp
{
    private ldapString objectName = new ldapString();
    private PartialAttributeList attributes = new PartialAttributeList();

    public void setObjectName(ldapString n)
    {
        objectName = n;
    }

    public void setAttributes(PartialAttributeList pal)
    {
        attributes = pal;
    }

    public void encode(BerEncoder bere) throws Exception
    {
        // 0x60 | 4 gives 0x64, the constructed application tag of SearchResultEntry. The attribute
        // list is encoded inside the same sequence.
        bere.beginSeq(0x60 | SEARCHRESULTENTRY);
        bere.encodeOctetString(objectName.getBytes(), 0x04);
        attributes.encode(bere);
        bere.endSeq();
    }

    public void process() throws Exception
    {
        ldapMessage lm = new ldapMessage();
        lm.setMessageID(messageID);
        lm.setProtocolOp(this);
        lm.encode();
        lc.sendMsgQueue.addElement(lm);
    }

    public String toString()
    {
        return super.toString() + "\n  Object Name = " + objectName + attributes;
    }
}
