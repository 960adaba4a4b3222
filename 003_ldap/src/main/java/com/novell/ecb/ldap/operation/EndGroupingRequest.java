package com.novell.ecb.ldap.operation;

import com.sun.jndi.ldap.Ber;
import com.sun.jndi.ldap.BerEncoder;

import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

/**
 * Extended request that closes a group of operations. Its value is
 * <code>SEQUENCE { endGroupCookie INTEGER, endGroupValue OCTET STRING OPTIONAL }</code>;
 * without a value the group's operations are committed, an empty value aborts them.
 */
public class EndGroupingRequest implements ExtendedRequest {

    public static final String OID = "2.16.840.1.113719.1.27.103.2";

    private int cookie;
    private byte[] groupValue;

    /** Ends the group, committing its operations. */
    public EndGroupingRequest(int cookie) {
        this(cookie, null);
    }

    /** Ends the group, sending the given value; an empty value aborts it. */
    public EndGroupingRequest(int cookie, byte[] groupValue) {
        this.cookie = cookie;
        this.groupValue = groupValue;
    }

    public String getID() {
        return OID;
    }

    /**
     * Encoded again on every call from the fixed cookie and value. For cookie 5 without a value
     * this gives 30 03 02 01 05; with an empty value it gives 30 05 02 01 05 04 00.
     */
    public byte[] getEncodedValue() {
        try {
            BerEncoder ber = new BerEncoder();
            ber.beginSeq(Ber.ASN_SEQUENCE | Ber.ASN_CONSTRUCTOR);
            ber.encodeInt(cookie);
            // Only null leaves the field out, which commits. An empty array is still sent as a
            // zero-length OCTET STRING, which aborts.
            if (groupValue != null) {
                ber.encodeOctetString(groupValue, Ber.ASN_OCTET_STR);
            }
            ber.endSeq();
            return ber.getTrimmedBuf();
        } catch (IOException e) {
            // getEncodedValue declares no checked exception, so encoder errors leave unchecked.
            throw new IllegalStateException(e);
        }
    }

    public ExtendedResponse createExtendedResponse(String id, byte[] berValue, int offset, int length)
        throws NamingException {
        return new EndGroupingResponse(id, berValue, offset, length);
    }
}
