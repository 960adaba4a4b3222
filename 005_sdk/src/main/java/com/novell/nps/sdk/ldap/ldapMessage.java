package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerEncoder;

/**
 * An LDAPMessage envelope (RFC 2251 4.1.1). encode() keeps the BER bytes, which the connection
 * writes to the client when it drains its send queue.
 */
public class ldapMessage
{
    private int messageID;
    private ProtocolOp protocolOp;
    private byte[] encoded;

    public void setMessageID(int id)
    {
        messageID = id;
    }

    public int getMessageID()
    {
        return messageID;
    }

    public void setProtocolOp(ProtocolOp op)
    {
        protocolOp = op;
    }

    public void encode() throws Exception
    {
        // Gives the op the envelope's ID, so its toString shows it.
        protocolOp.setMessageID(messageID);
        BerEncoder bere = new BerEncoder();
        bere.beginSeq(0x30);
        bere.encodeInt(messageID);
        protocolOp.encode(bere);
        bere.endSeq();
        // Kept for getBytes and null until encode has run; changes made to the op after encode are
        // not sent.
        encoded = bere.getTrimmedBuf();
    }

    public byte[] getBytes()
    {
        return encoded;
    }

    public String toString()
    {
        return protocolOp.toString();
    }
}
