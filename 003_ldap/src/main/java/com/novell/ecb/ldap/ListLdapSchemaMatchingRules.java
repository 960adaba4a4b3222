package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import java.util.ArrayList;
import java.util.Iterator;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;

/**
 * Lists the names of all matching rule definitions in the directory schema.
 */
public class ListLdapSchemaMatchingRules extends LdapEntryBean {

    private ArrayList results = null;

    public ListLdapSchemaMatchingRules() {
    }

    public ListLdapSchemaMatchingRules(LdapConnection con) {
        super(con);
    }

    /**
     * Returns 0 before execute and after reset, as well as for an empty schema.
     */
    public int getCount() {
        if( results == null) {
            return 0;
        } else {
	        return results.size();
        }
    }

    /**
       Returns an array of names for every matching rule found in the directory.
    */
    public String[] getNames() {
        // Null means execute has not run since construction or reset.
        if( results == null) {
            return null;
        }
        String [] names =  new String[ results.size() ];
        Iterator it = results.iterator();
        int cnt = 0;
        while( it.hasNext() ) {
            NameClassPair pair = (NameClassPair) it.next();
            names[ cnt++ ] = pair.getName();
        }
        return names;
    }

    /**
       Returns true unless the connection is null.
     */
    public boolean isReady() {
        // Authentication is not checked here; listEntries checks it at execute time.
        return super.connection == null ? false : true;
    }

    /**
       Searches the directory for all available matching rules defined in the schema.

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
       Clears the previous result set.
     */
    public void reset() {
        results = null;
    }

    private void listEntries() throws CommandException {

        // Schema reads require an authenticated connection; this throws before any directory call
        // is made.
        if( ! super.connection.isAuthenticated() ) {
            throw new LdapAuthenticationException(ResourceLoader.getMessage("AUTHENTICATION_REQUIRED"));
        }

        try {
            LdapContext lc = super.connection.getLdapContext();
            // The empty name asks for the schema of the root of the connection's context.
            DirContext dirSchema =  lc.getSchema("");
            NamingEnumeration ne = dirSchema.list("MatchingRule");
            // Results are replaced only after the schema lookup succeeds, so a failure there keeps
            // earlier results.
            results = new ArrayList();
            while( ne.hasMore() ) {
                results.add( ne.next() );
            }
        } catch( NamingException  e ) {
            throw new CommandException( e.getMessage(), e );
        }
    }
}
