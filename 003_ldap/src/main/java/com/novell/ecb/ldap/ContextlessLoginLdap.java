package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import java.util.ArrayList;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * This <code>class</code> Context less login into an LDAP directory.
 * The required parameters are the URL of theLDAP Server and either
 * the DN of the context or the CN.
 * If the searched CN returns exactly one DN, that DN is used to
 * authenticate; otherwise the found DNs are available from getDNs().
 *
 */
public class ContextlessLoginLdap extends LdapAuthenticationBean {

	private String url;
	private String protocol;
	private String dn;
	private String socketFactory;
	private String cn;
	/**
	 * Used only for the DN search. A connection set by the caller is never closed here.
	 */
	private LdapConnection searchConnection;
	private String filter;
	private transient char[] password = null;
	/**
	 * Holds the DNs found by the last search. Never empty once set, and null before a search and
	 * after reset.
	 */
	private ArrayList dnList;

	/**
	 * Constructs an ContextlessLoginLdap command.
	 */
	public ContextlessLoginLdap() {
		super();
	}

	/**
	 * Constructs an ContextlessLoginLdap command.
	 */
	public ContextlessLoginLdap(String url) {
		this();
		setURL(url);
	}

	/**
	 * Constructs an ContextlessLoginLdap command.
	 */
	public ContextlessLoginLdap(String url, String filter, String password) {
		this(url);
		setFilter(filter);
		setPassword(password);
	}

	/**
	 * Constructs an ContextlessLoginLdap command.
	 */
	public ContextlessLoginLdap(String url, String filter, char[] password) {
		this(url);
		setFilter(filter);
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
	 * Sets the Distinguished Name of the context to search.
	 */
	public void setDN(String dn) {
		this.dn = dn;
	}

	/**
	 * Gets the Distinguished Name of the context to search.
	 */
	public String getDN() {
		return dn;
	}

	/**
	 * Sets the CN to search for.
	 */
	public void setCN(String cn) {
		this.cn = cn;
		// Builds a filter matching either uid or cn and replaces any filter set before. A later
		// setFilter overrides it without escaping. For cn "a*b" the filter is
		// "(|(uid=a\2ab)(cn=a\2ab))".
		String escaped = escapeFilterValue(cn);
		filter = "(|(uid="+escaped+")(cn="+escaped+"))";
	}

	/**
	 * Gets the CN used for context searching.
	 */
	public String getCN() {
		return cn;
	}

	/**
	* Gets the authenticated LdapSearchConnection sent into the execute method.
	* @return The LdapSearchConnection will be returned.
	*/

	public LdapConnection getLdapSearchConnection() throws CommandException {
		return searchConnection;
	}

	/**
	 * Sets the LdapSearchConnection object retrieved from a previous
	 * operation. Connections can be reused. Having an authenticated LdapSearchConnection will
	 * speed up the processing time in multiple calls of ContextLess login.
	 * @param searchConnection The LdapSearchConnection that was retrieved from a previous operation.
	 */

	public void setLdapSearchConnection(LdapConnection searchConnection) throws CommandException {
		this.searchConnection = searchConnection;
	}

	/**
	 * Sets the filter to use for the context search.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * Gets the filter to use for the context search.
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 * Sets the password to authenticate with.
	 */
	public void setPassword(String password) {
		this.password = password.toCharArray();
	}

	/**
	 * Sets the password to authenticate with.
	 */
	public void setPassword(char[] password) {
		this.password = password;
	}

	/**
	 * Gets the List of Distinguished Names of the found CNs.
	 */
	public String[] getDNs() {
		if(dnList != null) {
			// Returns a new array on each call, so callers cannot change the stored list.
			String[] dnArray = new String[dnList.size()];
			dnList.toArray(dnArray);

			return dnArray;
		}
		return null;
	}

	/**
	 * Returns true if the command is ready to be executed.
	 */
	public boolean isReady() {
		// Needs a URL and a password, plus either a DN or a filter. When a DN is set, the search
		// is skipped.
		if(url == null || (dn == null && filter == null) || password == null) {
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

		// A DN found by the search is kept in dn, so later executes skip the search until setDN
		// changes it.
		if(dn == null) {
			findDNs();
			// Several matches leave dn null and skip authentication. The caller then picks one
			// from getDNs and sets it with setDN. Zero matches have already thrown in setDNList.
			if(dnList.size() == 1) {
				dn = (String)dnList.get(0);
			}
		}

		if(dn != null) {
			authenticate();
		}
	}

	/**
	 * Resets the command.
	 */
	public void reset() {
		// Gives execute a fresh connection to authenticate on. dn, filter and password are kept.
		super.connection = new LdapConnection();
		dnList = null;
	}

	private void setDNList(ArrayList dnList) throws CommandException {
		// Rejecting an empty result makes a search with no matches fail instead of quietly
		// skipping authentication.
		if(dnList.size() == 0) {
			throw new CommandException(ResourceLoader.getMessage("INVALID_ARRAY"));
		}

		this.dnList = dnList;
	}

	/**
	 * Escapes the characters that have a special meaning in an LDAP
	 * search filter value.
	 */
	private static String escapeFilterValue(String value) {
		if(value == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				// Each special character becomes a backslash and two hex digits. Because the input
				// is read one character at a time, a backslash inserted here is never escaped
				// again.
				case '\\': buffer.append("\\5c"); break;
				case '*': buffer.append("\\2a"); break;
				case '(': buffer.append("\\28"); break;
				case ')': buffer.append("\\29"); break;
				case '\0': buffer.append("\\00"); break;
				default: buffer.append(c);
			}
		}
		return buffer.toString();
	}


	private void findDNs()
		throws CommandException {

	boolean flag = false;
	try  {
		SearchControls searchControls = new SearchControls();

		if(searchConnection == null)
		{

			LdapConnection newConnection = new LdapConnection();
			newConnection.setSocketFactory(socketFactory);
			newConnection.setProtocol(protocol);
			newConnection.connect(url);
			searchConnection = newConnection;
			// Marks the connection as created here, so the finally block disconnects and clears
			// only that one.
			flag = true;
		}

		searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// An empty attribute list asks for entry names only. The search covers the whole subtree
		// under the empty base.
		searchControls.setReturningAttributes(new String[0]);
		searchControls.setDerefLinkFlag(true);

		NamingEnumeration enumeration = searchConnection.search("", getFilter(), searchControls);

		ArrayList list = new ArrayList();
		while(enumeration.hasMore()) {
			SearchResult result = (SearchResult)enumeration.nextElement();
			list.add(result.getName());
		}

		setDNList(list);
	}
	catch (NamingException e) {
		// A NamingException from the search or from reading its results is converted to the
		// command's exception type.
		throw new LdapExceptionFactory().getExceptionInstance(e);
	}
	finally {
	   if(flag)
	   {
		searchConnection.disconnect();
		searchConnection  = null;
	    }
	}
}

	private void authenticate()
		throws CommandException {
		// Uses the inherited connection. reset replaces it with a new LdapConnection.
		connection.setSocketFactory(socketFactory);
		connection.setProtocol(protocol);
		connection.connect(url, dn, new String(password), super.connectControls);
	}
}
