package com.novell.uddi.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>This is a wrapper class which provides the functionality to set a transport
 * security option like SSL to be enabled/disabled for making socket connection/s
 * to the repositories.
 * </p>
 *
 */
public final class TransportSecurityProvider
{
    /**
     * The Logger object associated with this class.
     */
    private static final Logger logger = Logger.getLogger("com.novell.uddi.security.AuthenticationManager");
    /*
     *  Used to indicate whether the connection to LDAP
     *  repository needs to be set to be SSL or not
     */
    private boolean sslForLDAP = false;
    /*
     * This is the singleton sole instance of this class
     */
    private static TransportSecurityProvider instance = null;

    /**
     * Returns the sole instance of the <code>TransportSecurityProvider</code> class.
     *
     * @return the sole instance of the <code>TransportSecurityProvider</code>.
     */
    public static final synchronized TransportSecurityProvider getInstance()
    {
        // Created lazily on first call; the method is synchronized, so concurrent first calls
        // still produce one shared instance.
        if (instance == null)
            instance = new TransportSecurityProvider();

        // Every caller shares this instance, so a change to the SSL flag is seen by all of them.
        return instance;
    }

    /**
     * This method is used to set the ssl flag for connections to be made to the
     * LDAP repository.
     *
     * @param flag boolean represent whether the connection to the LDAP repository
     *					should be ssl or not.
     *
     */
    public void setSslForLDAP(boolean flag)
    {
        // The flag is only stored here; it affects only connections made after callers next read
        // doSslForLDAP.
        this.sslForLDAP = flag;
    }

    /**
     * This method does any initialization that needs to be done before
     * starting to use the <code>TransportSecurityProvider</code>.It can be
     * used to do the initialization common to all the repositories.
     *
     * @return true if the initialization succeeds otherwise false
     */
    public boolean init()
    {
        // Initialization holds no state, so it always reports success.
        if(logger.isLoggable(Level.INFO))
            logger.info("TransportSecurityProvider.init()... Initialized successfully");

        // Always true; callers that check the result never take a failure path.
        return true;
    }

    /**
     * This method allows the <code>TransportSecurityProvider</code> implementation to
     * release and relinquish any of its resources before it gets garbage
     * collected. This should be called at the finalize time of the UDDI node
     */
    public void destroy()
    {
        // There is nothing to release; only the log entry is written.
        if(logger.isLoggable(Level.INFO))
            logger.info("TransportSecurityProvider.destroy()... Destroyed successfully");
    }

    /**
     * This method is used to determine whether we need to use SSL for
     * LDAP repository connection
     *
     * @return true if connections have to be ssl otherwise false
     */
    public boolean doSslForLDAP()
    {
        // Reports the last value given to setSslForLDAP, or false if it was never set.
        if(this.sslForLDAP)
            return true;
        else
            return false;
    }

    /*
     * This methos disables cloning of <code>TransportSecurityProvider</code>.
     *
     * @returns Nothing
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Cloning always fails, so the one shared instance stays unique.
        throw new CloneNotSupportedException();
    }

    /*
     * This method disables serialization of <code>TransportSecurityProvider</code>.
     */
    public void writeObject(ObjectOutputStream out) throws IOException
    {
        // Always throws, so any caller writing this object through this method gets an
        // IOException.
        throw new IOException("TransportSecurityProvider cannot be serialized");
    }

    /*
     * This method disables de-serialization of <code>TransportSecurityProvider</code>.
     *
     * @returns Nothing
     */
    public final void readObject(ObjectInputStream in) throws IOException
    {
        // Always throws, so reading this object through this method always fails.
        throw new IOException("TransportSecurityProvider cannot be de-serialized");
    }
}
