package com.novell.ecb.ldap;

import javax.naming.directory.Attributes;

/**
 * An entry of an LDAP directory: its distinguished name and attributes.
 */
public class LdapEntry {

    private String name;
    private Attributes attrs;

    /**
     * Keeps the references given, so later changes to attrs show through.
     */
    public LdapEntry(String name, Attributes attrs) {
        this.name = name;
        this.attrs = attrs;
    }

    public String getName() {
        return name;
    }

    public Attributes getAttributes() {
        return attrs;
    }
}
