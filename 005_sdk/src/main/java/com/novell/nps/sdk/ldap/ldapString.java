/*
 * Wraps the raw bytes of an LDAP octet string; a null array becomes an empty one, so length and
 * getBytes always work on an array.
 */
package com.novell.nps.sdk.ldap;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An LDAP OCTET STRING (LDAPString, LDAPDN, AttributeValue), kept as its bytes.
 */
public class ldapString
{
    private byte[] bytes;

    public ldapString()
    {
        bytes = new byte[0];
    }

    public ldapString(byte[] b)
    {
        bytes = (b == null) ? new byte[0] : b;
    }

    public ldapString(String s)
    {
        this(s.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public int length()
    {
        return bytes.length;
    }

    /**
     * Equality and hash follow the bytes, so "CN" and "cn" differ.
     */
    public boolean equals(Object o)
    {
        return (o instanceof ldapString) && Arrays.equals(bytes, ((ldapString)o).bytes);
    }

    public int hashCode()
    {
        return Arrays.hashCode(bytes);
    }

    public String toString()
    {
        // Bytes that are not valid UTF-8 show as replacement characters.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
