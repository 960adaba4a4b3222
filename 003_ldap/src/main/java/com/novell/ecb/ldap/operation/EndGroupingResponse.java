/*
 * Holds the reply to an end-grouping request: the response ID and the value bytes, which stay null
 * when the server sent no value.
 */
package com.novell.ecb.ldap.operation;

import javax.naming.ldap.ExtendedResponse;

/**
 * Response to an {@link EndGroupingRequest}.
 */
public class EndGroupingResponse implements ExtendedResponse {

    private String id;
    private byte[] value;

    EndGroupingResponse(String id, byte[] berValue, int offset, int length) {
        this.id = id;
        if (berValue != null) {
            value = new byte[length];
            // Copies only the length bytes that start at offset, so getEncodedValue returns
            // exactly the response value and not the rest of the caller's buffer.
            System.arraycopy(berValue, offset, value, 0, length);
        }
    }

    public String getID() {
        return id;
    }

    public byte[] getEncodedValue() {
        return value;
    }
}
