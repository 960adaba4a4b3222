/*
 * Reads one syntax definition from the directory schema by its OID and keeps its description and
 * its X-prefixed attributes for the getters. A caller sets a connection and a non-empty OID, then
 * calls execute. execute checks readiness, requires an authenticated connection, clears earlier
 * results and looks the definition up under the schema root. Any naming failure is rethrown as a
 * CommandException that carries the original exception as its cause.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

public class ReadLdapSchemaSyntaxDefinition extends LdapEntryBean
{
	private String oid = null;

	private String description = null;

    private Attributes flags = null;

	public ReadLdapSchemaSyntaxDefinition()
	{
		super();
	}

	public ReadLdapSchemaSyntaxDefinition(final LdapConnection connection)
	{
		super(connection);
	}

    public ReadLdapSchemaSyntaxDefinition(final LdapConnection connection, final String oid)
    {
        super(connection);
        setOID(oid);
    }

    public String getOID()
	{
		return oid;
	}

	public void setOID(final String oid)
	{
		this.oid = oid;
	}

	public String getDescription()
	{
		return description;
	}

    public Attributes getFlags()
	{
		return flags;
	}

    /**
     * An empty OID counts as not ready, the same as a null one.
     */
    public boolean isReady()
	{
		return (super.connection != null && oid != null && oid.length() != 0);
	}

	public void execute() throws CommandException
	{
		if (!isReady()) throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		readAttribute();
	}

    public void reset()
	{
		description = null;
        flags = null;
	}

	private void readAttribute() throws CommandException
	{
		if (!super.connection.isAuthenticated())
			throw new LdapAuthenticationException(ResourceLoader.getMessage("AUTHENTICATION_REQUIRED"));

		// Clearing first means a failed lookup leaves description and flags null instead of still
		// holding the values read for an earlier OID.
		reset();

		try
		{
			final DirContext ctx = super.connection.getLdapContext().getSchema("");
			// The schema is addressed from its root, so an OID of "1.2.3" is looked up as
			// "SyntaxDefinition/1.2.3".
			final Attributes tempAttrs = ((DirContext) ctx.lookup("SyntaxDefinition/" + oid)).getAttributes("");

            Attribute tempAttr = tempAttrs.get("DESC");
            if (tempAttr != null)
            {
                // Only the first value of DESC is taken; the description stays null when the
                // definition has none.
                description = (String) tempAttr.get();
            }

            // Collect the extension ("X-...") attributes as flags
            final NamingEnumeration e = tempAttrs.getAll();
            flags = new BasicAttributes();
            while (e.hasMore())
            {
                tempAttr = (Attribute) e.next();
                // The test is case-sensitive and needs only a leading "X", so "X-ORDERED" is kept
                // while "x-ordered" is skipped.
                if (tempAttr.getID().startsWith("X"))
                {
                    flags.put(tempAttr);
                }
            }
		}
		catch(NamingException ne)
		{
			throw new CommandException(ne.getMessage(), ne);
		}
	}
}
