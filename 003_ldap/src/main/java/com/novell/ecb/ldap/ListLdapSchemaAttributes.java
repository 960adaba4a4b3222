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
    Lists the names of all the attribute definitions in the schema of the LDAP directory server.
*/
public class ListLdapSchemaAttributes extends LdapEntryBean {

    private ArrayList results = null;

    public ListLdapSchemaAttributes() {
    }

    public ListLdapSchemaAttributes(LdapConnection con) {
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
       Returns an array of names of all the schema attribute definitions.

       @return An array of names of all the schema attribute definitions.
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
       Returns true unless the connection is null;
     */
    public boolean isReady() {
        // Authentication is not checked here; listEntries checks it at execute time.
        return super.connection == null ? false : true;
    }

    /**
       Lists all the schema attribute definitions.

       @exception NotReadyException If isReady returns false.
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
        // After this, getNames returns null until execute runs again.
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
            NamingEnumeration ne = dirSchema.list("AttributeDefinition");
            // Results are replaced only after the schema lookup succeeds, so a failed lookup keeps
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
