package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

/**
 * This <code>class</code> authenticates a user into an LDAP
 * directory.  If the authentication is successful, the passed in
 * LdapConnection object is returned.
 * <p>
 * The following example code illustrates the use of this command:
 * <dl><dd><pre>
 *     LdapConnection lc = null;
 *     AuthenticateLdap authenticateldap;
 *     authenticateldap = new AuthenticateLdap("ldap://ldap.example:389",
 *                                             "cn=admin,o=example", "secret");
 *     authenticateldap.execute();
 *
 * 	   lc = authenticateldap.getLdapConnection();
 * </pre></dl>
 */
public class AuthenticateLdap extends LdapAuthenticationBean {

	private String url;
	private String dn = "";
	private String protocol;
	private String socketFactory;

	/**
	 * Kept by reference, not copied. When null, execute connects with only the URL and connect
	 * controls.
	 */
	private transient char[] password = null;

	/**
	 * Constructs an AuthenticateLdap command.
	 */
	public AuthenticateLdap() {
		super();
	}

	/**
	 * Constructs an AuthenticateLdap command.
	 */
	public AuthenticateLdap(String url) {
		this();
		setURL(url);
	}

	/**
	 * Constructs an AuthenticateLdap command.
	 */
	public AuthenticateLdap(String url, String dn, String password) {
		this(url);
		setDN(dn);
		setPassword(password);
	}

	/**
	 * Constructs an AuthenticateLdap command.
	 */
	public AuthenticateLdap(String url, String dn, char[] password) {
		this(url);
		setDN(dn);
		setPassword(password);
	}

	/**
	 * Sets the URL of the server to connect to.
	 * @param url ldap URL to connect to. ex: "ldap://localhost:389"
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Gets the URL of the server that is being connected to.
	 */
	public String getURL() {
		return url;
	}

	/**
	 * Sets the Distinguished Name of the user to authenticate.
	 */
	public void setDN(String dn) {
		this.dn = dn;
	}

	/**
	 * Gets the Distinguished Name of the user to authenticate.
	 */
	public String getDN() {
		return dn;
	}

	/**
	 * Sets the name of the LDAP protocol to use.
	 * The protocol is used in conjunction with the LDAPSocketFactory interface.
	 * Set first the protocol then the socket factory, if a socket factory is used.
	 *
	 * @param protocol Reserved for future use.
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * Gets the protocol used to create the LDAPSocketFactory.
	 * The protocol is used in conjunction with the LDAPSocketFactory interface.
	 * Set first the protocol then the socket factory, if a socket factory is used.
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * Sets the socket factory to use when creating network sockets.
	 * Set first the protocol then the socket factory, if a socket factory is used.
	 *
	 * @param factory the LDAPSocketFactory to use when creating network sockets.
	 */
	public void setSocketFactory(String factory) {
		this.socketFactory = factory;
	}

	/**
	 * Gets the current socket factory.
	 */
	public String getSocketFactory() {
		return socketFactory;
	}

	/**
	 * Sets the password to authenticate with.
	 */
	public void setPassword(String password) {
		// A null String throws NullPointerException here. Use the char[] overload to clear the
		// password.
		this.password = password.toCharArray();
	}

	/**
	 * Sets the password to authenticate with.
	 */
	public void setPassword(char[] password) {
		this.password = password;
	}

	/**
	 * Returns true if the command is ready to be executed.
	 */
	public boolean isReady() {
		// Only the URL is required. The DN and password are optional.
		if (url == null) {
			return false;
		}

		return true;
	}

	/**
	 * Executes the command.
	 */
	public void execute()
		throws CommandException {
		if (!isReady()) {
			throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		}

		authenticate();
	}

	/**
	 * Resets the command.
	 */
	public void reset() {
		// Dropping the connection makes the next execute open a new one instead of reusing the old
		// one.
		super.connection = null;
	}

	private void authenticate()
		throws CommandException {
		// Reuses a connection this command already holds and connects it again with the current
		// settings.
		if(connection == null){
		   connection = new LdapConnection();
	   	}
	   	// Factory and protocol are applied on every execute, before connecting, so changes made
	   	// between runs take effect.
	   	connection.setSocketFactory(socketFactory);
		connection.setProtocol(protocol);

		// Without a password the DN is not used at all.
		if (password != null) {
			connection.connect(url, dn, new String(password), super.connectControls);
		} else {
			connection.connect(url, super.connectControls);
		}
	}
}
