/*
 * Ends an authenticated session by disconnecting the bean's connection. execute runs only when a
 * connection is set and reports itself authenticated.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

public class UnauthenticateLdap extends LdapEntryBean
{
	public UnauthenticateLdap()
	{
		super();
	}

	public UnauthenticateLdap(final LdapConnection connection)
	{
		super(connection);
	}

	public boolean isReady()
	{
		return (super.connection != null && isAuthenticated());
	}

	public void execute() throws CommandException
	{
		if (!isReady()) throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		unauthenticate();
	}

	public void reset()
	{
	}

	/**
	 * The inverse of the inherited isAuthenticated check, for callers that read the state after
	 * execute.
	 */
	public boolean isUnauthenticated()
	{
		return !isAuthenticated();
	}

	private void unauthenticate() throws CommandException
	{
		super.connection.disconnect();
	}
}
