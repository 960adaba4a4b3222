package com.novell.ecb.ldap.operation;

import com.novell.ecb.ldap.rights.NdsEntryRights;
import com.sun.jndi.ldap.BerDecoder;

import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedResponse;

/**
 * Response to a {@link GetEffectiveRightsRequest}. Its value is a bare INTEGER, the mask
 * of entry rights.
 */
public class GetEffectiveRightsResponse implements ExtendedResponse {

    private String id;
    private byte[] value;
    private NdsEntryRights rights;

    /**
     * Decodes the response value; a response without one gives no rights.
     */
    GetEffectiveRightsResponse(String id, byte[] berValue, int offset, int length) throws NamingException {
        this.id = id;
        // Stays 0 when the server sends no value, so every has* check on the result is false.
        int mask = 0;
        if (berValue != null) {
            value = new byte[length];
            System.arraycopy(berValue, offset, value, 0, length);
            try {
                // The value is a bare INTEGER, so parseInt reads it with no SEQUENCE step. For
                // example, 02 01 0A gives mask 10, which is Add and Rename.
                mask = new BerDecoder(berValue, offset, length).parseInt();
            } catch (IOException e) {
                NamingException ne = new NamingException("Cannot decode the effective rights response");
                ne.setRootCause(e);
                throw ne;
            }
        }
        // rights is set on every path that returns, so getRights never gives null.
        rights = new NdsEntryRights(mask);
    }

    public String getID() {
        return id;
    }

    public byte[] getEncodedValue() {
        return value;
    }

    public NdsEntryRights getRights() {
        return rights;
    }
}
