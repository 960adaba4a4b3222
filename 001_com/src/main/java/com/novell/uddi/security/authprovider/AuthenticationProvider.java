package com.novell.uddi.security.authprovider;

import com.novell.ecb.Connection;
import com.novell.uddi.config.UddiConfig;

/**
 *
 * AuthenticationProvider interface provides the classes to provide
 * their authentication functionality in a standardized way. This
 * interface can be implemented and used in the UDDI node for providing
 * custom authentication of publishers
 *
 */
public interface AuthenticationProvider
{
    /**
     * This method is used to set the ssl for jndi connections
     *
     * @param flag boolean representing whether the connection to the
     *					repository should be set to be ssl or not
     *
     */
    public void setSSL(boolean flag);

    /**
     * This method does any initialization that needs to be done before
     * starting to use the <code>AuthenticationProvider</code>.It can be
     * used to do the initialization common to all the repositories.
     *
     * @param  config The <code>UddiConfig</code> object containing the
     *                 configuration information
     * @return true if the initialization succeeds otherwise false
     */
    public boolean init(UddiConfig config);

    /**
     * This method returns a connection object based on
     * authentication of the user credentials supplied.
     *
     * @param username   A String representing the username whose credentials are
     *							to be verified
     * @param password   A String representing the password of the username whose
     *							credentials are to be verified
     * @return a Connection object after successfully establishing a connection to
     * 				the repository
     *
     * @throws AuthenticationServerNotAvailableException
     * @throws InvalidCredentialsException
     */
    public Connection authenticate(String username, String password) throws AuthenticationServerNotAvailableException, InvalidCredentialsException;

    /**
     * This method verifies the identity of the publisher by comparing it with the one
     * used in the context of the existing connection to the repository. If both the
     * identities are same it returns <code>true</code> otherwise <code>false</code>.
     *
     * @param username   A String representing the username whose credentials are to be
     *              	verified
     * @param password   A String representing the password of the username whose
     *                	credentials are to be verified
     * @param connection The existing <code>Connection</code> object against which
     *               	 	the identity is to be verified
     * @return <code>true</code> if the identities of the publisher is same otherwise
     *         <code>false</code>
     *
     * @throws AuthenticationServerNotAvailableException
     * @throws InvalidCredentialsException
     */
    public boolean verifyCredentials(String username, String password, Connection connection)
            throws AuthenticationServerNotAvailableException, InvalidCredentialsException;

    /**
     * This method is used to "unauthenticate the user" from the repository connection
     * thereby relinquishing the user credentials being used for connection.
     *
     * @param con The <code>Connection</code> object which needs to be "unauthenticated"
     *
     * @throws AuthenticationServerNotAvailableException
     *
     */
    public void unAuthenticate(Connection con) throws AuthenticationServerNotAvailableException;

    /**
     * This method returns an anonymous (<code>Connection</code>) connection to
     * the repository.
     *
     * @return <code>Connection</code> a connection to repository using
     *     anonymous credentials
     *
     * @throws AuthenticationServerNotAvailableException
     *
     */
    public Connection getAnonymousConnection() throws AuthenticationServerNotAvailableException;

    /**
     * This method is used to release the anonymous <code>Connection</code>
     * back to the pool from where it was checked out.
     *
     * @param con The <code>Connection</code> object that is to be released
     *
     * @throws AuthenticationServerNotAvailableException
     *
     */
    public void releaseAnonymousConnection(Connection con) throws AuthenticationServerNotAvailableException;

    /**
     * This method allows the <code>AuthenticationProvider</code> implementation to release
     * and relinquish any of its resources before it gets garbage collected
     */
    public void destroy();
}
