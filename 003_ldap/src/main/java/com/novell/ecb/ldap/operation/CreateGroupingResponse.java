package com.novell.ecb.ldap.operation;

import com.sun.jndi.ldap.Ber;
import com.sun.jndi.ldap.BerDecoder;

import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedResponse;

/**
 * Response to a {@link CreateGroupingRequest}. Its value is
 * <code>SEQUENCE { createGroupCookie INTEGER, createGroupValue OCTET STRING OPTIONAL }</code>.
 */
public class CreateGroupingResponse implements ExtendedResponse {

    private String id;
    private byte[] value;
    private int groupCookie;
    private byte[] groupValue;

    /**
     * Decodes the response value; a response without one leaves the cookie 0.
     */
    CreateGroupingResponse(String id, byte[] berValue, int offset, int length) throws NamingException {
        this.id = id;
        if (berValue == null) {
            return;
        }
        // The copy holds only this response's bytes, so getEncodedValue does not return the larger
        // buffer that offset points into.
        value = new byte[length];
        System.arraycopy(berValue, offset, value, 0, length);
        try {
            // The decoder reads only the length bytes that start at offset.
            BerDecoder ber = new BerDecoder(berValue, offset, length);
            // Steps past the SEQUENCE header; null means its length is not handed back.
            ber.parseSeq(null);
            groupCookie = ber.parseInt();
            // The optional value is read only when bytes remain after the cookie, so anything that
            // follows the SEQUENCE would be taken for it.
            if (ber.bytesLeft() > 0) {
                groupValue = ber.parseOctetString(Ber.ASN_OCTET_STR, null);
            }
        } catch (IOException e) {
            // createExtendedResponse may throw only NamingException, so the IOException travels as
            // its root cause.
            NamingException ne = new NamingException("Cannot decode the create grouping response");
            ne.setRootCause(e);
            throw ne;
        }
    }

    public String getID() {
        return id;
    }

    public byte[] getEncodedValue() {
        return value;
    }

    /** Returns the cookie that names the group in later operations. */
    public int getGroupCookie() {
        return groupCookie;
    }

    /** Returns the group value, or null when the server sent none. */
    public byte[] getGroupValue() {
        return groupValue;
    }
}
