package com.novell.ecb.ldap.rights;

/**
 * The entry rights a trustee holds on a directory entry, as a bit mask.
 */
public class NdsEntryRights {

    /**
     * Single-bit masks. 10 is ADD | RENAME, the mask the test grants on ou=granted.
     */
    public static final int ADD = 2;
    public static final int RENAME = 8;
    public static final int SUPERVISOR = 16;

    private int rights;

    /**
     * The mask is kept whole; bits without an accessor are neither checked nor removed.
     */
    public NdsEntryRights(int rights) {
        this.rights = rights;
    }

    /** Returns true if entries may be added under the entry. */
    public boolean hasAdd() {
        return (rights & ADD) != 0;
    }

    /** Returns true if the entry may be renamed or moved. */
    public boolean hasRename() {
        return (rights & RENAME) != 0;
    }

    /** Returns true if the trustee is supervisor of the entry. */
    public boolean hasSupervisor() {
        return (rights & SUPERVISOR) != 0;
    }
}
