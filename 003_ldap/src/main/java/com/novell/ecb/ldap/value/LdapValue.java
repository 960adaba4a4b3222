package com.novell.ecb.ldap.value;

import com.novell.ecb.value.Value;

/**
 * A value of an LDAP attribute; <code>getObjectInstance()</code> gives the object
 * that JNDI sends for it, such as a String or a byte[].
 */
public
interface LdapValue
extends Value
{
}
