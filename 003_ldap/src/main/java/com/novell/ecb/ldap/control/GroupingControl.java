package com.novell.ecb.ldap.control;

import com.sun.jndi.ldap.Ber;
import com.sun.jndi.ldap.BerEncoder;

import java.io.IOException;

import javax.naming.ldap.BasicControl;

/**
 * The grouping control: sent with an operation, it makes the operation part of the
 * group (the transaction) that a create grouping request opened.
 * Its value is <code>SEQUENCE { groupingCookie INTEGER, groupValue OCTET STRING OPTIONAL }</code>.
 */
public class GroupingControl extends BasicControl {

    public static final String OID = "2.16.840.1.113719.1.27.103.7";

    /**
     * @param cookie the cookie of the group, from the create grouping response
     * @param groupValue the group value from the same response; null for none
     * @param critical true if the operation must fail when the server cannot group it
     */
    public GroupingControl(int cookie, byte[] groupValue, boolean critical) throws IOException {
        // The value is encoded before the control exists; an encoding failure leaves no control.
        super(OID, critical, encode(cookie, groupValue));
    }

    private static byte[] encode(int cookie, byte[] groupValue) throws IOException {
        BerEncoder ber = new BerEncoder();
        // The constructed SEQUENCE tag, 0x30.
        ber.beginSeq(Ber.ASN_SEQUENCE | Ber.ASN_CONSTRUCTOR);
        ber.encodeInt(cookie);
        // A null groupValue is left out entirely; an empty array still goes out as an empty OCTET
        // STRING.
        if (groupValue != null) {
            ber.encodeOctetString(groupValue, Ber.ASN_OCTET_STR);
        }
        ber.endSeq();
        // Only the bytes written, without the encoder's spare buffer.
        return ber.getTrimmedBuf();
    }
}
