package com.novell.ecb.ldap;

import com.novell.ecb.Connection;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * A connection to an LDAP directory: wraps a JNDI <code>LdapContext</code>.
 * Every directory error comes out as the {@link LdapException} subclass that
 * {@link LdapExceptionFactory} maps it to, carrying the LDAP result code.
 */
public class LdapConnection implements Connection {

    /**
     * Null until a connect succeeds, and null again after disconnect; every call but connect and
     * disconnect needs it open.
     */
    private LdapContext ctx;
    /**
     * The dn of the last successful connect: null after an anonymous one, "" after a bind with an
     * empty dn.
     */
    private String principal;
    private String protocol;
    private String socketFactory;

    public LdapConnection() {
    }

    /**
     * Used by newInstance: protocol and socketFactory stay null, as only open reads them.
     */
    private LdapConnection(LdapContext ctx, String principal) {
        this.ctx = ctx;
        this.principal = principal;
    }

    /**
     * Sets the security protocol, such as "ssl"; null for a plain connection.
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Sets the class name of the socket factory; null for the default.
     */
    public void setSocketFactory(String socketFactory) {
        this.socketFactory = socketFactory;
    }

    /**
     * Connects anonymously.
     */
    public void connect(String url) throws LdapException {
        connect(url, null);
    }

    /**
     * Connects anonymously, sending the given connect controls.
     */
    public void connect(String url, Control[] connectControls) throws LdapException {
        open(url, null, null, connectControls);
    }

    /**
     * Connects and binds as dn with password; an empty dn and password bind anonymously.
     */
    public void connect(String url, String dn, String password, Control[] connectControls)
        throws LdapException {
        open(url, dn, password, connectControls);
    }

    private void open(String url, String dn, String password, Control[] connectControls)
        throws LdapException {
        // An SSL connection needs the port named in the URL, as in "ldap://host:636".
        if ("ssl".equalsIgnoreCase(protocol) && (url == null || url.lastIndexOf(':') <= url.indexOf("://"))) {
            throw new LdapExceptionFactory().getExceptionInstance(164);
        }
        // Hashtable refuses null values, so a null url, or a null password with a dn, throws
        // NullPointerException here.
        Hashtable env = new Hashtable();
        // The LDAP provider that ships with the JDK.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        // Only a null dn skips the bind; an empty dn still goes out as a simple bind.
        if (dn != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, dn);
            env.put(Context.SECURITY_CREDENTIALS, password);
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, "none");
        }
        if (protocol != null) {
            env.put(Context.SECURITY_PROTOCOL, protocol);
        }
        if (socketFactory != null) {
            env.put("java.naming.ldap.factory.socket", socketFactory);
        }
        try {
            // The new context is opened before the old one is closed, so a failed connect leaves
            // the current connection as it was.
            LdapContext newCtx = new InitialLdapContext(env, connectControls);
            disconnect();
            ctx = newCtx;
            principal = dn;
        } catch (NamingException e) {
            throw map(e);
        }
    }

    /**
     * Closes the connection; does nothing when it is not open.
     */
    public void disconnect() throws LdapException {
        try {
            if (ctx != null) {
                ctx.close();
            }
        } catch (NamingException e) {
            throw map(e);
        } finally {
            // Cleared even when close fails, so the connection counts as closed either way.
            ctx = null;
        }
    }

    /**
     * Returns true while the connection is open, whether bound as a user or anonymously.
     */
    public boolean isAuthenticated() {
        return ctx != null;
    }

    /**
     * Returns the DN the connection is bound as: "" or null when anonymous.
     */
    public String getPrincipal() {
        return principal;
    }

    public LdapContext getLdapContext() {
        return ctx;
    }

    public void addToEnvironment(String name, String value) throws LdapException {
        try {
            ctx.addToEnvironment(name, value);
        } catch (NamingException e) {
            throw map(e);
        }
    }

    /**
     * Returns a new connection over the same directory session that sends the given
     * request controls with every operation.
     */
    public LdapConnection newInstance(Control[] requestControls) throws LdapException {
        try {
            // The principal is carried over so the new connection reports the same bind.
            return new LdapConnection(ctx.newInstance(requestControls), principal);
        } catch (NamingException e) {
            throw map(e);
        }
    }

    public ExtendedResponse extendedOperation(ExtendedRequest request) throws LdapException {
        try {
            return ctx.extendedOperation(request);
        } catch (NamingException e) {
            throw map(e);
        }
    }

    public NamingEnumeration search(String name, Attributes matchAttrs, String[] returnAttrs)
        throws LdapException {
        try {
            return ctx.search(name, matchAttrs, returnAttrs);
        } catch (NamingException e) {
            throw map(e);
        }
    }

    public NamingEnumeration search(String name, String filter, SearchControls ctrls)
        throws LdapException {
        try {
            return ctx.search(name, filter, ctrls);
        } catch (NamingException e) {
            throw map(e);
        }
    }

    public NamingEnumeration search(String name, String filter, Object[] filterArgs,
                                    SearchControls ctrls) throws LdapException {
        try {
            return ctx.search(name, filter, filterArgs, ctrls);
        } catch (NamingException e) {
            throw map(e);
        }
    }

    /**
     * Lists the name/class pairs of the entries directly under name.
     */
    public NamingEnumeration list(String name) throws LdapException {
        try {
            return ctx.list(name);
        } catch (NamingException e) {
            throw map(e);
        }
    }

    public void add(LdapEntry entry) throws LdapException {
        try {
            // Only the entry creation is wanted; the context returned for it is closed at once.
            ctx.createSubcontext(entry.getName(), entry.getAttributes()).close();
        } catch (NamingException e) {
            throw map(e);
        }
    }

    /**
     * Returns the named attributes of entry name; all of them when attrIds is null.
     */
    public Attributes getAttributes(String name, String[] attrIds) throws LdapException {
        try {
            return ctx.getAttributes(name, attrIds);
        } catch (NamingException e) {
            throw map(e);
        }
    }

    /**
     * Deletes entry name, which must have no entries under it.
     */
    public void delete(String name) throws LdapException {
        try {
            ctx.destroySubcontext(name);
        } catch (NamingException e) {
            throw map(e);
        }
    }

    public void modify(String name, LdapModificationSet mods) throws LdapException {
        // All modifications go out in one modify operation, which LDAP applies all or none.
        modify(name, mods.elements());
    }

    public void modify(String name, ModificationItem mod) throws LdapException {
        modify(name, new ModificationItem[] { mod });
    }

    private void modify(String name, ModificationItem[] mods) throws LdapException {
        try {
            ctx.modifyAttributes(name, mods);
        } catch (NamingException e) {
            throw map(e);
        }
    }

    /**
     * Gives the entry name the full name newName, under another parent or not.
     */
    public void move(String name, String newName) throws LdapException {
        // newName is a full DN, so a move is a rename.
        rename(name, newName);
    }

    public void rename(String name, String newName) throws LdapException {
        try {
            ctx.rename(name, newName);
        } catch (NamingException e) {
            throw map(e);
        }
    }

    /**
     * Returns true when entry name holds the first value of attr.
     */
    public boolean compare(String name, Attribute attr) throws LdapException {
        // An object-scope search for one equality, returning no attributes, goes out as an
        // LDAP compare operation.
        SearchControls ctrls = new SearchControls();
        ctrls.setSearchScope(SearchControls.OBJECT_SCOPE);
        // An empty array, not null: null would return every attribute.
        ctrls.setReturningAttributes(new String[0]);
        try {
            // The value goes in as filter argument {0}, so JNDI escapes it: "a*b" matches
            // literally, not as a wildcard. Only the first value of attr is compared.
            NamingEnumeration results = ctx.search(name, "(" + attr.getID() + "={0})",
                                                   new Object[] { attr.get() }, ctrls);
            // False means the entry exists without the value; a missing entry throws instead.
            boolean found = results.hasMore();
            results.close();
            return found;
        } catch (NamingException e) {
            throw map(e);
        }
    }

    private static LdapException map(NamingException e) {
        return new LdapExceptionFactory().getExceptionInstance(e);
    }
}
