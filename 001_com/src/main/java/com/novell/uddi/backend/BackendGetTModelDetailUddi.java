/*
 * Looks up tModels in the directory. isValidTModelKey checks that a key resolves to an entry, and
 * getTModel reads one tModel entry by building its DN from the key. getRegisteredTModels lists the
 * key and name of every tModel whose uddiAuthorizedName matches the connection's principal. All
 * three reset the shared inherited search object before use and map directory failures to
 * UDDIException 101 when the root cause is a communication failure and 10500 otherwise. In the two
 * key-based methods, LDAP result 32 is treated as an unknown key rather than a server fault.
 */
package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.LdapException;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.TModelInfo;
import org.uddi4j.response.TModelInfos;

public class BackendGetTModelDetailUddi extends BackendTModelUddi
{
	private static Logger logger =
		Logger.getLogger("com.novell.uddi.backend.BackendGetTModelDetailUddi");

	public BackendGetTModelDetailUddi(Connection c) throws UDDIException
	{
		super(c);
	}

	/**
	 * Unlike the service lookup, a successful check caches nothing, so getTModel rebuilds the DN
	 * from the key itself.
	 */
	public boolean
	isValidTModelKey(String tModelKey) throws UDDIException
	{
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("Searching for tModelKey: " + tModelKey);
		}

		// Blank keys throw 10210 before any lookup, so only a non-empty key can yield false.
		if (tModelKey == null || tModelKey.length() == 0)
		{
			throw new UDDIException(10210,
				MessageFormat.format(
					Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
					new Object[] {"TModelKey"}));
		}

		try
		{
			Object fdn = this.getTModelDN(tModelKey);
			if (fdn == null)
			{
				return false;
			}
		}
		catch (LdapException ldapException)
		{
			int ldapCode = ldapException.getLdapResultCode();
			// LDAP result code 32: no such object
			if (ldapCode == 32)
			{
				// A missing entry is answered like a null DN, with false instead of an exception.
				return false;
			}

			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
				new Object[] {"tModel", tModelKey}));

				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
				new Object[] {new Integer(ldapCode)}));

				logger.warning(ldapException.getMessage());
			}

			Throwable rootException = ldapException.getRootCause();
			if (rootException instanceof CommunicationException)
			{
				throw new UDDIException(101,
					Messages.getString("UDDI_MSG_Directory_Communication_Error"));

			}
			else
			{
				throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Directory_Server_Error"));

			}

		}
		catch (CommandException ce)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
				new Object[] {"tModel", tModelKey}));

				logger.warning(ce.getMessage());
			}

			throw new UDDIException(10500,
				Messages.getString("UDDI_MSG_Internal_Server_Error"));

		}

		return true;
	}

	/**
	 * Reads a single entry whose DN is formed directly from the key, so no separate DN lookup is
	 * needed; an empty result or a failed conversion ends in 10210.
	 */
	public TModel
	getTModel(String tModelKey) throws UDDIException
	{
		TModel req = null;
		try
		{
			search.reset();
			// Rdn.escapeValue escapes DN special characters, so for example a key a,b becomes a\,b
			// and stays one RDN value instead of splitting into two components.
			search.setName("uddiTModelKey="
				+ Rdn.escapeValue(tModelKey) + "," + uddiTModelContext);
			search.setFilter(BackendTModelUddi.getTModelKeyFilter(tModelKey));
			// Scope 0 is the base-object value in JNDI's numbering, so only the named entry itself
			// is tested against the key filter.
			search.setSearchScope(0);
			search.setReturningAttributes(null);
			search.execute();

			if (search.getCount() == 0)
			{
				throw new UDDIException(10210,
					MessageFormat.format(
					Messages.getString("UDDI_MSG_Invalid_tModel_Key___"),
						new Object[] {tModelKey}));

			}

			Iterator enumAbs = search.getSearchResults();
			// Only the first result is converted; a base-object search returns at most one entry.
			if (enumAbs.hasNext())
			{
				SearchResult sres = (SearchResult) enumAbs.next();
				req = BackendTModelUddi.createResponseTModel(sres);
				if (req == null)
				{
					throw new UDDIException(10210,
					MessageFormat.format(
					Messages.getString("UDDI_MSG_Invalid_tModel_Key___"),
						new Object[] {tModelKey}));

				}
			}
		}
		catch (LdapException ldapException)
		{
			int ldapCode = ldapException.getLdapResultCode();
			// LDAP result code 32: no such object
			if (ldapCode == 32)
			{
				// Here code 32 means no entry exists at the DN built from the key, which is
				// reported as an invalid key.
				throw new UDDIException(10210,
					MessageFormat.format(
					Messages.getString("UDDI_MSG_Invalid_tModel_Key___"),
						new Object[] {tModelKey}));
			}

			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
				new Object[] {"tModel", tModelKey}));

				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
				new Object[] {new Integer(ldapCode)}));

				logger.warning(ldapException.getMessage());
			}

			Throwable rootException = ldapException.getRootCause();
			if (rootException instanceof CommunicationException)
			{
				throw new UDDIException(101,
					Messages.getString("UDDI_MSG_Directory_Communication_Error"));

			}
			else
			{
				throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Directory_Server_Error"));

			}

		}
		catch (CommandException ce)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
				new Object[] {"tModel", tModelKey}));

				logger.warning(ce.getMessage());
			}

			throw new UDDIException(10500,
				Messages.getString("UDDI_MSG_Internal_Server_Error"));

		}
		catch (NamingException e)
		{
			throw new UDDIException(10500,
				Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}

		return req;
	}

	/**
	 * Matches tModel entries whose uddiAuthorizedName equals the principal as given; for example,
	 * principal cn=admin,o=org yields
	 * (&(objectClass=uddiTModel)(uddiAuthorizedName=cn=admin,o=org)).
	 */
	private String
	getTModelAndOwnerFilter()
	{
		StringBuffer filter = new StringBuffer();

		filter.append("(&(objectClass=uddiTModel)(uddiAuthorizedName=")
			.append(connection.getPrincipal()) .append("))");

		return filter.toString();
	}

	/**
	 * Returns an empty TModelInfos, not null, when the user owns no tModels; entries that fail to
	 * convert are skipped rather than aborting the list.
	 */
	public TModelInfos
	getRegisteredTModels() throws UDDIException
	{
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine(
				"Searching for TModels owned by user: " + connection.getPrincipal());
		}

		TModelInfos tmodels = new TModelInfos();
		TModelInfo tmodelInfo = null;

		try
		{
			search.reset();
			// Scope 1 is the one-level value in JNDI's numbering, so only direct children of
			// ou=TModels under uddiDirContext are matched.
			search.setName("ou=TModels,"
				+ uddiDirContext);

			search.setFilter(getTModelAndOwnerFilter());
			search.setSearchScope(1);
			// Only the key and name are fetched, which is all createResponseTModelInfo receives
			// for each entry.
			search.setReturningAttributes(
				new String[] {"uddiTModelKey",
				"uddiName"});

			search.execute();

			Iterator enum1 = search.getSearchResults();
			while (enum1.hasNext())
			{
				SearchResult sres = (SearchResult) enum1.next();
				tmodelInfo = BackendTModelUddi.createResponseTModelInfo(sres);
				if (tmodelInfo == null)
				{
					continue;
				}

				tmodels.add(tmodelInfo);
			}
		}
		catch (LdapException ldapException)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_Search_For_Entity_Failed"),
				new Object[] {"tModels"}));

				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_Entity_owned_by_User"),
				new Object[] {"tModels", connection.getPrincipal()}));

				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
				new Object[] {new Integer(ldapException.getLdapResultCode())}));

				logger.warning(ldapException.getMessage());
			}

			// No result code is special here, so even 32 is reported through the communication or
			// server-error path.
			Throwable rootException = ldapException.getRootCause();
			if (rootException instanceof CommunicationException)
			{
				throw new UDDIException(101,
					Messages.getString("UDDI_MSG_Directory_Communication_Error"));

			}
			else
			{
				throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Directory_Server_Error"));

			}

		}
		catch (CommandException ce)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_Search_For_Entity_Failed"),
				new Object[] {"tModels"}));

				logger.warning(MessageFormat.format(
				Messages.getString("UDDI_MSG_Entity_owned_by_User"),
				new Object[] {"tModels", connection.getPrincipal()}));

				logger.warning(ce.getMessage());
			}

			throw new UDDIException(10500,
				Messages.getString("UDDI_MSG_Internal_Server_Error"));

		}
		catch (NamingException e)
		{
			throw new UDDIException(10500,
				Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}

		return tmodels;
	}

}
