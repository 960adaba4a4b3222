package com.novell.ecb.ldap.operation;

import com.sun.jndi.ldap.Ber;
import com.sun.jndi.ldap.BerEncoder;

import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

/**
 * Extended request that opens a group of operations (a transaction) of the given type.
 * Its value is <code>SEQUENCE { createGroupType OCTET STRING, createGroupValue OCTET STRING OPTIONAL }</code>;
 * no group value is sent.
 */
public class CreateGroupingRequest implements ExtendedRequest {

    public static final String OID = "2.16.840.1.113719.1.27.103.1";

    private String groupingType;

    /**
     * @param groupingType the OID of the grouping type
     */
    public CreateGroupingRequest(String groupingType) {
        this.groupingType = groupingType;
    }

    public String getID() {
        return OID;
    }

    /**
     * Encoded again on every call.
     */
    public byte[] getEncodedValue() {
        try {
            BerEncoder ber = new BerEncoder();
            ber.beginSeq(Ber.ASN_SEQUENCE | Ber.ASN_CONSTRUCTOR);
            // True writes the type as UTF-8 bytes in an OCTET STRING.
            ber.encodeString(groupingType, true);
            ber.endSeq();
            return ber.getTrimmedBuf();
        } catch (IOException e) {
            // ExtendedRequest lets getEncodedValue throw no checked exception, so encoding
            // failures come out unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The response decodes the server's value found at offset, for length bytes, in berValue.
     */
    public ExtendedResponse createExtendedResponse(String id, byte[] berValue, int offset, int length)
        throws NamingException {
        return new CreateGroupingResponse(id, berValue, offset, length);
    }
}
