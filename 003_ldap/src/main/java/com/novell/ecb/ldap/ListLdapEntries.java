package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import java.util.ArrayList;
import java.util.Iterator;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * Lists the names of the entries at a given base distinguished name (DN).
 */
public class ListLdapEntries extends LdapEntryBean {

    private String name; // full fledged DN
    /**
       Contains the list of entries that are immediate children of the base DN.
     */
    private ArrayList results;

    public ListLdapEntries() {
        // Defaults to the empty DN so the command is ready as soon as a connection is set.
        setName("");
    }

    public ListLdapEntries( LdapConnection con) {
        super(con);
        setName("");
    }

    public ListLdapEntries( LdapConnection con, String name) {
        super(con);
        setName(name);
    }

    /**
       Returns the base distinguished name (DN).
       @return The base DN.
       @see #setName
    */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns 0 both before execute and after reset, and when the listing was empty.
     */
    public int getCount() {
        if( results == null) {
            return 0;
        } else {
        	return results.size();
        }
    }

    /**
       Returns an array of names for all the entries found at the base DN.

       @return An array of names of entries found immediately
       under the base DN.
    */
    public String[] getNames() {
        // Null means nothing was listed yet; an empty array means the listing found no entries.
        if( results == null) {
            return null;
        }

        String [] destinations =  new String[ results.size() ];
        Iterator it = results.iterator();
        int cnt = 0;
        while( it.hasNext() ) {
            NameClassPair pair = (NameClassPair) it.next();
            destinations[ cnt++ ] = pair.getName();
        }
        return destinations;
    }

    /**
       Returns an iterator over the name/class pairs of the listed entries,
       or null if nothing has been listed.
    */
    public Iterator getNameClassPairs() {
        if( results == null) {
            return null;
        }
        return results.iterator();
    }

    /**
       Returns true unless the connection or base DN is null.
     */
    public boolean isReady() {
        // An empty name still counts as ready; only null fails.
        return super.connection == null || name == null ? false : true;
    }

    /**
       Lists entries at the base DN.
       @exception NotReadyException If isReady returns false
       @exception CommandException Unknown error condition.
       @see #isReady
     */
    public void execute() throws CommandException {
        if( !isReady() ) {
            throw new NotReadyException( ResourceLoader.getMessage("NOT_READY") );
        }

        listEntries();
    }

    /**
       Clears the cached results.
     */
    public void reset() {
        // After this, getNames and getNameClassPairs return null until execute runs again.
        results = null;
    }

    private void listEntries() throws CommandException {
        try {
            NamingEnumeration ne = super.connection.list(this.name);
            // The list is replaced only after the list call succeeds, so a failure on that call
            // keeps earlier results.
            results = new ArrayList();
            while( ne.hasMore() ) {
                results.add( ne.next() );
            }
        } catch( NamingException  e ) {
            // The NamingException is wrapped as is, not mapped through LdapExceptionFactory.
            throw new CommandException( e.getMessage(), e );
        }
    }

}
