package com.novell.ecb.ldap;

import java.util.ArrayList;
import java.util.Iterator;

import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
   Contains attribute changes in LDAP modify operations.
*/
public final class LdapModificationSet {

    /**
       Adds a new attribute to a directory entry.
     */
    public static final int ADD = DirContext.ADD_ATTRIBUTE;

    /**
       Replaces an existing attribute value in a directory entry.
     */
    public static final int REPLACE = DirContext.REPLACE_ATTRIBUTE;

    /**
       Deletes an existing attribute value in a directory entry.
     */
    public static final int DELETE = DirContext.REMOVE_ATTRIBUTE;

    /**
     * Items are kept in insertion order, which is the order they are passed on by elements().
     */
    private ArrayList list = new ArrayList();

    /**
     * Duplicates are not merged; adding the same attribute twice yields two modification items.
     */
    public void add( int op, Attribute attr) {
       list.add( new ModificationItem(op,attr) );
    }

    public ModificationItem elementAt(int index) {
        return (ModificationItem)list.get( index );
    }

    /**
     * Returns a new array each call, so changes to the array do not alter this set.
     */
    ModificationItem [] elements() {
        ModificationItem [] ll = new ModificationItem[ list.size() ] ;
        list.toArray( ll );
        return ll;
    }

    /**
     * Removes only the first item whose attribute ID equals attr exactly, case-sensitive; a
     * missing name is ignored.
     */
    public void remove(String attr) {
        Iterator it = list.iterator();
        while( it.hasNext() ) {
            ModificationItem mod = (ModificationItem) it.next();
            if( attr.equals( mod.getAttribute().getID() ) ) {
                it.remove();
                return;
            }
        }
    }

    public void removeElementAt(int index) {
        list.remove( index );
    }

    public int size() {
        return list.size();
    }

}
