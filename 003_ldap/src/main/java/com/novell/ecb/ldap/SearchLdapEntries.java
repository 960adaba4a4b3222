/*
 * Runs a directory search over the bean's connection and buffers the results in a list that the
 * count, name and iterator getters read back. Each setter records in a bit mask which argument it
 * was given, and the exact mask value picks the search form. The form is either name with matching
 * attributes, optionally with returned attributes, or name with a filter and search controls,
 * optionally with filter arguments. isReady and searchEntries switch on the same four masks, so a
 * mask that fits none leaves the bean not ready. Naming failures are rethrown as a
 * CommandException.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.InvalidStateException;
import com.novell.ecb.NotReadyException;

import java.util.ArrayList;
import java.util.Iterator;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;

public class SearchLdapEntries extends LdapEntryBean
{
	// Bit flags recording which arguments have been set
	private static final int NAME = 1;

	private static final int MATCH_ATTRIBUTES = 2;

	private static final int RETURN_ATTRIBUTES = 4;

	private static final int FILTER = 8;

	private static final int FILTER_ARGUMENTS = 16;

	private static final int CONTROLS = 32;

	// Argument combinations that form a valid search
	private static final int NAME_MATCH_ATTRIBUTES = NAME | MATCH_ATTRIBUTES;

	private static final int NAME_MATCH_RETURN_ATTRIBUTES = NAME_MATCH_ATTRIBUTES |
			RETURN_ATTRIBUTES;

	private static final int NAME_FILTER_CONTROLS = NAME | FILTER | CONTROLS;

	private static final int NAME_FILTER_ARGUMENTS_CONTROLS = NAME_FILTER_CONTROLS |
			FILTER_ARGUMENTS;

	/**
	 * These are the SearchControls scope values, to be passed to setSearchScope.
	 */
	public static final int OBJECT_SCOPE = SearchControls.OBJECT_SCOPE;

	public static final int ONELEVEL_SCOPE = SearchControls.ONELEVEL_SCOPE;

	public static final int SUBTREE_SCOPE = SearchControls.SUBTREE_SCOPE;

	/**
	 * Bits are only ever added, never cleared, not even by reset. A bean once set up for one
	 * search form cannot be switched to another, because the extra bits make the mask fit no form.
	 */
	private int args;

	private String name;

    /**
     * Starts as an empty set so the addMatchingAttribute methods can add to it directly;
     * setMatchingAttributes replaces the whole set.
     */
    private Attributes matchAttrs = new BasicAttributes();

    private String [] returnAttrs;

	private String filter;

	private Object [] filterArgs;

	/**
	 * The control setters below change this object in place, so a SearchControls passed to
	 * setSearchControls is modified by them as well.
	 */
	private SearchControls ctrls = new SearchControls();

	/**
	 * Buffered results of the last search; null before any search and after reset.
	 */
	private ArrayList results;

	public SearchLdapEntries()
	{
		super();
	}

    public SearchLdapEntries(final LdapConnection connection, final String name,
    						 final Attributes matchAttrs)
    {
        super(connection);
        setName(name);
        setMatchingAttributes(matchAttrs);
    }

    public SearchLdapEntries(final LdapConnection connection, final String name,
    						 final Attributes matchAttrs, final String [] returnAttrs)
    {
        this(connection, name, matchAttrs);
        setReturnAttributes(returnAttrs);
    }

	public SearchLdapEntries(final LdapConnection connection, final String name,
							 final String filter, final SearchControls ctrls)
	{
		super(connection);
		setName(name);
		setFilter(filter);
		setSearchControls(ctrls);
	}

	public SearchLdapEntries(final LdapConnection connection, final String name,
							 final String filter, final Object [] filterArgs,
							 final SearchControls ctrls)
	{
		this(connection, name, filter, ctrls);
		setFilterArguments(filterArgs);
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(final String name)
	{
		this.args |= NAME;
		this.name = name;
	}

	public Attributes getMatchingAttributes()
	{
		// The set always exists, but the getter reports it only once its bit is set and returns
		// null before that.
		return ((this.args & MATCH_ATTRIBUTES) == MATCH_ATTRIBUTES) ?
				this.matchAttrs : null;
	}

	public void setMatchingAttributes(Attributes matchAttrs)
	{
		this.args |= MATCH_ATTRIBUTES;
		this.matchAttrs = matchAttrs;
	}

	public String [] getReturnAttributes()
	{
		return this.returnAttrs;
	}

	public void setReturnAttributes(final String [] returnAttrs)
	{
		this.args |= RETURN_ATTRIBUTES;
		this.returnAttrs = returnAttrs;
	}

	public String getFilter()
	{
		return this.filter;
	}

	public void setFilter(final String filter)
	{
		this.args |= FILTER;
		// Setting a filter also marks the controls as given, so the default SearchControls in
		// ctrls is used unless replaced. A name plus a filter gives mask 1|8|32 = 41, which is
		// ready.
		this.args |= CONTROLS;
		this.filter = filter;
	}

	public Object [] getFilterArguments()
	{
		return this.filterArgs;
	}

	public void setFilterArguments(final Object [] filterArgs)
	{
		this.args |= FILTER_ARGUMENTS;
		this.filterArgs = filterArgs;
	}

	public SearchControls getSearchControls()
	{
		return this.ctrls;
	}

	public void setSearchControls(final SearchControls ctrls)
	{
		this.args |= CONTROLS;
		this.ctrls = ctrls;
	}

	public long getCountLimit()
	{
		return this.ctrls.getCountLimit();
	}

	public void setCountLimit(final long limit)
	{
		// Each control setter sets only CONTROLS. A name plus controls without a filter gives mask
		// 1|32 = 33, which fits no form.
		this.args |= CONTROLS;
		this.ctrls.setCountLimit(limit);
	}

	public boolean getDerefLinkFlag()
	{
		return this.ctrls.getDerefLinkFlag();
	}

	public void setDerefLinkFlag(final boolean flag)
	{
		this.args |= CONTROLS;
		this.ctrls.setDerefLinkFlag(flag);
	}

	public String [] getReturningAttributes()
	{
		return this.ctrls.getReturningAttributes();
	}

	public void setReturningAttributes(final String [] attrs)
	{
		this.args |= CONTROLS;
		this.ctrls.setReturningAttributes(attrs);
	}

	public boolean getReturningObjFlag()
	{
		return this.ctrls.getReturningObjFlag();
	}

	public void setReturningObjFlag(final boolean flag)
	{
		this.args |= CONTROLS;
		this.ctrls.setReturningObjFlag(flag);
	}

	public int getSearchScope()
	{
		return this.ctrls.getSearchScope();
	}

	public void setSearchScope(final int scope)
	{
		this.args |= CONTROLS;
		this.ctrls.setSearchScope(scope);
	}

	public int getTimeLimit()
	{
		return this.ctrls.getTimeLimit();
	}

	public void setTimeLimit(final int limit)
	{
		this.args |= CONTROLS;
		this.ctrls.setTimeLimit(limit);
	}

	public int getCount()
	{
		return (this.results == null) ? 0 : this.results.size();
	}

	/**
	 * Returns null before a search, otherwise one name per result in result order. Each result is
	 * read as a NameClassPair, which JNDI search results extend.
	 */
	public String [] getNames()
	{
		String [] names = null;

		if (this.results == null) return names;

		names = new String[this.results.size()];

		int i = 0;
		for (Iterator j = this.results.iterator(); j.hasNext(); i++)
		{
			names[i] = ((NameClassPair) j.next()).getName();
		}

		return names;
	}

	public Iterator getSearchResults()
	{
		return (this.results == null) ? null : this.results.iterator();
	}

	public boolean isReady()
	{
		boolean rc = false;

		if (super.connection == null) return rc;

		// The mask must equal a form exactly, and extra bits disqualify it. For example, name,
		// match attributes and filter give 1|2|8|32 = 43, which is not ready.
		switch (this.args)
		{
			case NAME_MATCH_ATTRIBUTES:
			case NAME_MATCH_RETURN_ATTRIBUTES:
			case NAME_FILTER_CONTROLS:
			case NAME_FILTER_ARGUMENTS_CONTROLS:
				rc = true;
				break;

			default:
				break;
		}

		return rc;
	}

	public void execute() throws CommandException
	{
		if (!isReady()) throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
		searchEntries();
	}

	/**
	 * Only the results are dropped; the arguments and their mask stay, so execute can run the same
	 * search again.
	 */
	public void reset()
	{
		this.results = null;
	}

    public void addMatchingAttribute(final String attrName)
    {
        this.args |= MATCH_ATTRIBUTES;
        // An attribute with no values matches any entry that has that attribute at all.
        this.matchAttrs.put(new BasicAttribute(attrName));
    }

    public void addMatchingAttribute(final String attrName, final byte [] attrValue)
    {
        this.args |= MATCH_ATTRIBUTES;
        this.matchAttrs.put(new BasicAttribute(attrName, attrValue));
    }

    /**
     * All given values go into one attribute. put replaces any attribute already held under that
     * name, and an empty array adds the attribute with no values.
     */
    public void addMatchingAttribute(final String attrName, final byte [][] attrValue)
    {
        final Attribute attr = new BasicAttribute(attrName);
        this.args |= MATCH_ATTRIBUTES;
        for (int i = 0; i < attrValue.length; i++)
        {
            attr.add(attrValue[i]);
        }
        this.matchAttrs.put(attr);
    }

	public void addMatchingAttribute(final String attrName, final String attrValue)
	{
		this.args |= MATCH_ATTRIBUTES;
		this.matchAttrs.put(new BasicAttribute(attrName, attrValue));
	}

    public void addMatchingAttribute(final String attrName, final String [] attrValue)
    {
        final Attribute attr = new BasicAttribute(attrName);
        this.args |= MATCH_ATTRIBUTES;
        for (int i = 0; i < attrValue.length; i++)
        {
            attr.add(attrValue[i]);
        }
        this.matchAttrs.put(attr);
    }

	private void searchEntries() throws CommandException
	{
		try
		{
			NamingEnumeration results;

			switch (this.args)
			{
				case NAME_MATCH_ATTRIBUTES:
					results = super.connection.search(this.name,
							this.matchAttrs, (String []) null);
					break;

				case NAME_MATCH_RETURN_ATTRIBUTES:
					results = super.connection.search(this.name,
							this.matchAttrs, this.returnAttrs);
					break;

				case NAME_FILTER_CONTROLS:
					results = super.connection.search(this.name,
							this.filter, this.ctrls);
					break;

				case NAME_FILTER_ARGUMENTS_CONTROLS:
					results = super.connection.search(this.name,
							this.filter, this.filterArgs, this.ctrls);
					break;

				default:
					// Reached only when the mask fits no form, which execute has already ruled out
					// through isReady.
					throw new InvalidStateException();
			}

			// The list is replaced only after the search call returns, so a failing search leaves
			// the earlier results in place. A failure while reading the results leaves the results
			// read so far.
			this.results = new ArrayList();
			while (results.hasMore())
			{
				this.results.add(results.next());
			}
		}
		catch (NamingException ne)
		{
			throw new CommandException(ne.toString(), ne);
		}
	}
}
