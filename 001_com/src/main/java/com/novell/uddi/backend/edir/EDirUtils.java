package com.novell.uddi.backend.edir;

import com.novell.ecb.CommandException;
import com.novell.ecb.ldap.GetEffectiveRightsLdapEntry;
import com.novell.ecb.ldap.LdapConnection;
import com.novell.ecb.ldap.rights.NdsEntryRights;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A static utility class.
 * 
 */
class EDirUtils {
	private static Logger logger = Logger.getLogger("com.novell.uddi.backend.eDir.EDirUtils");
	/**
	 * Read the effective rights of the current user on the entry with the given DN.
	 * 
	 * @param dn the DN of an entry
	 * @param connection the LDAP connection used for accessing this directory
	 * @return the effective rights of the current user
	 * @throws CommandException
	 */
	static NdsEntryRights getNdsRightsForEntry(String dn, LdapConnection connection) throws CommandException
	{
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Reading ACLs of " + dn);
		}

		GetEffectiveRightsLdapEntry grr = new GetEffectiveRightsLdapEntry();
		grr.setLdapConnection(connection);
		grr.setEntry(dn);
		// The trustee is always the connection's principal, never a caller-supplied identity.
		grr.setTrustee(connection.getPrincipal());
		grr.execute();

		return grr.getRights();
	}
}
