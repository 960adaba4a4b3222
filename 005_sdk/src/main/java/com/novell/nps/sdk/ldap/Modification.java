package com.novell.nps.sdk.ldap;

/**
 * One change of a ModifyRequest: operation 0 add, 1 delete, 2 replace (RFC 2251 4.6).
 */
public class Modification
{
    /**
     * pTree.modObject reads the type and values of this through getType and getValues.
     */
    public int operation;
    public AttributeTypeAndValues modification;
}
