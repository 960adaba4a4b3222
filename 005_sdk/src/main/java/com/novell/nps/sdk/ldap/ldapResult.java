/*
 * Holds a response's result code, matched DN and error message, writes them as the three BER
 * fields of an LDAPResult and reads them back in the same order.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

/**
 * The LDAPResult body shared by the responses (RFC 2251 4.1.10); the subclass writes and reads
 * the application tag around it.
 */
public class ldapResult extends ProtocolOp
{
    private int resultCode = 0;
    private ldapString matchedDN = new ldapString();
    private ldapString errorMessage = new ldapString();

    public void setResultCode(int r)
    {
        resultCode = r;
    }

    public void setMatchedDN(ldapString dn)
    {
        matchedDN = dn;
    }

    public void encode(BerEncoder bere) throws Exception
    {
        // The code goes out as ENUMERATED (tag 0x0a), e.g. 53 as 0a 01 35; both strings follow as
        // OCTET STRING (tag 0x04), an empty one as 04 00.
        bere.encodeInt(resultCode, 0x0a);
        bere.encodeOctetString(matchedDN.getBytes(), 0x04);
        bere.encodeOctetString(errorMessage.getBytes(), 0x04);
    }

    public int parse(BerDecoder berd) throws Exception
    {
        int[] len = new int[1];
        // Same order as encode: code, then matched DN, then error message.
        resultCode = berd.parseEnumeration();
        matchedDN = new ldapString(berd.parseOctetString(0x04, len));
        errorMessage = new ldapString(berd.parseOctetString(0x04, len));
        return 0;
    }

    public String toString()
    {
        // The error message line is added only when it has bytes.
        return super.toString() + "\n  Result Code = " + resultCode + "\n  Matched DN = " + matchedDN
            + (errorMessage.length() > 0 ? "\n  Error Message = " + errorMessage : "");
    }
}
