package com.novell.ecb.ldap.operation;

import com.sun.jndi.ldap.Ber;
import com.sun.jndi.ldap.BerEncoder;

import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

/**
 * Extended request for the entry rights a trustee holds on an entry. Its value is three
 * OCTET STRINGs one after the other, with no SEQUENCE around them: dn, trusteeDN and the
 * attribute name, which is "[Entry Rights]" for entry rights.
 */
public class GetEffectiveRightsRequest implements ExtendedRequest {

    public static final String OID = "2.16.840.1.113719.1.27.100.33";

    /**
     * Asks for rights on the entry itself rather than on one named attribute.
     */
    private static final String ENTRY_RIGHTS = "[Entry Rights]";

    private String dn;
    private String trustee;

    /**
     * @param dn the entry the rights are on
     * @param trustee the DN of the trustee whose rights are asked for
     */
    public GetEffectiveRightsRequest(String dn, String trustee) {
        this.dn = dn;
        this.trustee = trustee;
    }

    public String getID() {
        return OID;
    }

    /**
     * The order dn, trustee, attribute name is the wire order. There is deliberately no beginSeq,
     * since the value has no SEQUENCE around it.
     */
    public byte[] getEncodedValue() {
        try {
            BerEncoder ber = new BerEncoder();
            // true encodes the string as UTF-8.
            ber.encodeString(dn, true);
            ber.encodeString(trustee, true);
            ber.encodeString(ENTRY_RIGHTS, true);
            return ber.getTrimmedBuf();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public ExtendedResponse createExtendedResponse(String id, byte[] berValue, int offset, int length)
        throws NamingException {
        return new GetEffectiveRightsResponse(id, berValue, offset, length);
    }
}
