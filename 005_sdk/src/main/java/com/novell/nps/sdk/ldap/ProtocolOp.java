/*
 * Base class for the protocol operations. Requests override parse, responses override encode, and
 * process does the work. The message ID and the connection are set on the object before process or
 * encode uses them, as SearchResultEntry does.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

/**
 * An LDAP protocolOp (RFC 2251 4.1.1). The constants are the application tag numbers; a request
 * reads its own tag in parse, and a response writes it in encode.
 */
public class ProtocolOp extends ldapBase
{
    public static final int BINDREQUEST = 0;
    public static final int BINDRESPONSE = 1;
    public static final int SEARCHREQUEST = 3;
    public static final int SEARCHRESULTENTRY = 4;
    public static final int SEARCHRESULTDONE = 5;
    public static final int MODIFYREQUEST = 6;
    public static final int MODIFYRESPONSE = 7;
    public static final int ADDREQUEST = 8;
    public static final int ADDRESPONSE = 9;
    public static final int DELREQUEST = 10;
    public static final int DELRESPONSE = 11;
    public static final int COMPAREREQUEST = 14;
    public static final int COMPARERESPONSE = 15;
    public static final int ABANDONREQUEST = 16;

    protected int messageID;
    protected ldapConnection lc;

    public void setMessageID(int id)
    {
        messageID = id;
    }

    public void setConnection(ldapConnection c)
    {
        lc = c;
    }

    public int parse(BerDecoder berd) throws Exception
    {
        // By default parse refuses, so an operation that does not override it fails with an
        // exception naming its class and message ID.
        throw new Exception(toString() + " cannot be parsed");
    }

    public void encode(BerEncoder bere) throws Exception
    {
    }

    public void process() throws Exception
    {
    }

    public String toString()
    {
        // For example, a SearchResultEntry for message 5 prints "SearchResultEntry (message 5)".
        return getClass().getSimpleName() + " (message " + messageID + ")";
    }
}
