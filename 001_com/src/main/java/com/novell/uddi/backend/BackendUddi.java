/*
 * Abstract base for LDAP-backed UDDI registry operations. It holds a read connection, an update
 * connection, one shared search command and the configured base context. Its static helpers turn
 * UDDI find criteria (names, identifier and category bags, tModel bags and discovery URLs) into
 * LDAP filter strings, returning an empty string when there is no criterion so callers can leave
 * that clause out. Its instance helpers find business, service, binding and tModel entries by key,
 * read attributes, delete subtrees and sort result lists. The constructor reads the base context
 * and binds the search command, and every lookup helper then resets and reconfigures that same
 * search object, so lookups on one instance rely on running one at a time.
 */
package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.DeleteLdapEntry;
import com.novell.ecb.ldap.LdapConnection;
import com.novell.ecb.ldap.LdapException;
import com.novell.ecb.ldap.SearchLdapEntries;
import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.DiscoveryURL;
import org.uddi4j.datatype.DiscoveryURLs;
import org.uddi4j.datatype.IdentifierBag;
import org.uddi4j.datatype.KeyedReference;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.TModelKey;
import org.uddi4j.request.FindQualifiers;
import org.uddi4j.request.TModelBag;

abstract class BackendUddi {

	protected static final String LDAP_DN_SEPARATOR = ",";

	protected static final String TMODELS_CONTAINER = "ou=TModels";

	protected static final String LDAP_ATTR_VALUE_SEPARATOR = "=";

	public static final int SAVE_BUSINESS = 0;

	public static final int SAVE_SERVICE = 1;

	public static final int SAVE_BINDING = 2;


	/**
	 * The same key value is compared as a literal in addKeyRefToBuffer, where it decides whether
	 * the keyName takes part in a keyed-reference clause.
	 */
	private static final String generalKeywordsTKey = "uuid:A035A07C-F362-44dd-8F95-E2B134BF43B4";

	/**
	 * Connection used for reads and bound to the search command; it starts as the same object as
	 * updateConnection.
	 */
	protected LdapConnection connection;

	/**
	 * Connection for writes; only setTransactionConnection replaces it, so it can differ from
	 * connection afterwards.
	 */
	protected LdapConnection updateConnection;

	/**
	 * One search command reused by every lookup: each helper calls reset and then sets name,
	 * filter, scope and returned attributes before execute, and reads the results before the next
	 * helper runs.
	 */
	protected SearchLdapEntries search;

	/**
	 * Base DN of the registry; business entries are built directly below it and tModels under
	 * ou=tmodels below it.
	 */
	protected String uddiDirContext;
	
	protected UddiConfig config;
	
	private static Logger logger = Logger
			.getLogger("com.novell.uddi.backend.BackendUddi");
	
	/**
	 * Any failure reading the base context, binding the search command or setting alias
	 * dereferencing is logged and rethrown as UDDIException 10500 with the internal server error
	 * message, so a constructed object has all three in place.
	 */
	BackendUddi(Connection connection) throws UDDIException {
		this.connection = (LdapConnection) connection;
		// Reads and updates share one connection until setTransactionConnection supplies another.
		this.updateConnection = (LdapConnection) connection;

		config = UddiConfig.getInstance();
		try
		{
			uddiDirContext = config.getBaseContext();
		}
		catch (Exception e)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(MessageFormat
						.format(Messages
								.getString("UDDI_MSG_Unable_to_read_ATTRIBUTE_from_server_object"),
								"Base context"));
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Unable to retrieve base context."
						+ " Exception message = " + e.getMessage());
			}
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
		search = new SearchLdapEntries();
		try {
			search.setLdapConnection(this.connection);
		} catch (CommandException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(Messages
						.getString("UDDI_MSG_Unable_To_Set_LDAP_Connection"));
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Unable to set ldap connection." + " Exception message = "
						+ e.getMessage());
			}
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		} 
		try {
			// Alias dereferencing starts at never, so searches return alias entries themselves
			// rather than the entries they point to.
			this.connection.addToEnvironment("java.naming.ldap.derefAliases", "never");
		} catch (LdapException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(Messages
						.getString("UDDI_MSG_Unable_To_Set_LDAP_Connection"));
			}
			if (logger.isLoggable(Level.FINE)) {
			logger.fine("Unable to set alias dereferencing flag." + " Exception message = "
					+ e.getMessage());
			}
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}

	public LdapConnection getLdapConnection() {
		return connection;
	}

	/**
	 * Replaces only the read connection and rebinds the search command to it; updateConnection
	 * keeps its old value. A bind failure is thrown as an unchecked IllegalStateException rather
	 * than UDDIException.
	 */
	public void setLdapConnection(LdapConnection connection) {
		this.connection = connection;
		try {
			search.setLdapConnection(connection);
		} catch (CommandException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(Messages
						.getString("UDDI_MSG_Unable_To_Set_LDAP_Connection"));
			}
			throw new IllegalStateException(e.getMessage());
		}
	}

	public void setTransactionConnection(Connection connection) {
		this.updateConnection = (LdapConnection)connection;
	}
	
	/**
	 * Sets the JNDI java.naming.ldap.derefAliases property on the read connection; the standard
	 * values are always, never, finding and searching.
	 */
	public void setAliasDereferencing(String derefAliasesFlag) throws UDDIException {
		try {
			this.connection.addToEnvironment("java.naming.ldap.derefAliases", derefAliasesFlag);
		} catch (LdapException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(Messages
						.getString("UDDI_MSG_Unable_To_Set_LDAP_Connection"));
			}
			if (logger.isLoggable(Level.FINE)) {
			logger.fine("Unable to set alias dereferencing flag." + " Exception message = "
					+ e.getMessage());
			}
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		}
	}
	
	/**
	 * Builds one uddiName clause per Name and ORs them when there are several; an empty list gives
	 * an empty string. With exactMatch false and no language, names A and B give
	 * (|(uddiName=*#A*)(uddiName=*#B*)), while a single name A gives (uddiName=*#A*) with no OR
	 * wrapper.
	 */
	static String getNameFilter(List names, boolean exactMatch) {
		int i = 0;
		int numNames = names.size();
		if (numNames == 0)
			return "";
		StringBuffer ldapFilter = new StringBuffer();
		ldapFilter.append(numNames > 1 ? "(|" : "");
		do {
			ldapFilter.append(getNameFilter((Name) names.get(i++), exactMatch));
		} while (i < numNames);
		ldapFilter.append(numNames > 1 ? ")" : "");
		return ldapFilter.toString();
	}
	
	/**
	 * Produces (uddiName=lang#text), where a missing language and a null text each become *.
	 * Without exactMatch a trailing * is added to each part unless it already ends in % or *, and
	 * afterwards every % in the whole filter becomes *, so % acts as a wildcard. With exactMatch,
	 * name A in language en gives (uddiName=en#A).
	 */
	static String getNameFilter(Name name, boolean exactMatch) {
		StringBuffer nameFilter = new StringBuffer("(uddiName=");
		String lang = name.getXMLLang();
		if (lang == null || lang.length() == 0)
			nameFilter.append('*');
		else {
			nameFilter.append(escapeFilterValue(lang));
			if (!exactMatch && ((nameFilter.charAt(nameFilter.length() - 1) != '%') && nameFilter.charAt(nameFilter.length() - 1) != '*'))
				nameFilter.append('*');
		}
		nameFilter.append('#');
		String nameText = name.getText();
		if (nameText == null)
			nameFilter.append('*');
		else {
			// Backslashes are doubled first; doing it after the parenthesis and asterisk steps
			// would also double the backslashes those steps add.
			nameText = nameText.replaceAll("\\\\", "\\\\\\\\");
			nameText = nameText.replaceAll("\\(", "\\\\(");
			nameText = nameText.replaceAll("\\)", "\\\\)");
			nameText = nameText.replaceAll("\\*", "\\\\*");
			nameFilter.append(nameText);
			if (!exactMatch && (nameFilter.charAt(nameFilter.length() - 1) != '%') && (nameFilter.charAt(nameFilter.length() - 1) != '*'))
				nameFilter.append('*');
		}
		nameFilter.append(")");
		if (!exactMatch) {
			for (int i = 0; i < nameFilter.length(); i++) {
				if (nameFilter.charAt(i) == '%') {
					nameFilter.setCharAt(i, '*');
				}
			}
		}
		return nameFilter.toString();
	}

	/**
	 * With andKeys false, each keyed reference becomes one uddiIdentifierBag clause; exactMatch
	 * joins them with AND and otherwise with OR, and a single reference is left unwrapped. With
	 * andKeys true the references are grouped by tModelKey through getORLikeKeysFilter. A null bag
	 * or an empty list gives an empty string.
	 */
	static String getIdentifierBagFilter(IdentifierBag identifierBag, boolean exactMatch, boolean andKeys) {
		if (identifierBag != null) {
			List keyedReferences = identifierBag.getKeyedReferencesList();
			int i = 0;
			int numRefs = keyedReferences.size();
			if (numRefs == 0)
				return "";
			StringBuffer ldapFilter = new StringBuffer();
			if (exactMatch) {
				if (!andKeys)
					ldapFilter.append(numRefs > 1 ? "(&(" : "(");
			} else {
				if (!andKeys)
					ldapFilter.append(numRefs > 1 ? "(|(" : "(");
			}
			if (!andKeys) {
				do {
					KeyedReference keyedRef = (KeyedReference) keyedReferences
							.get(i++);
					addKeyRefToBuffer(keyedRef, ldapFilter, "identifierBag");
				} while (i < numRefs && ldapFilter.append(")(") != null);
				ldapFilter.append(numRefs > 1 ? "))" : ")");
			} else {
				getORLikeKeysFilter(ldapFilter, keyedReferences, "identifierBag");
			}
			return ldapFilter.toString();
		} else
			return "";
	}

	/**
	 * Returns an empty string when tModelExits or orAllTokens is set, as well as for a null or
	 * empty bag. Otherwise exactMatch ORs the per-reference uddiCategoryBag clauses, a plain
	 * search ANDs them, and orLikeTokens groups them by tModelKey through getORLikeKeysFilter.
	 */
	static String getCategoryBagFilter(CategoryBag categoryBag, boolean exactMatch, boolean orLikeTokens, boolean tModelExits, boolean orAllTokens) {
		if (categoryBag != null) {
			List keyedReferences = categoryBag.getKeyedReferencesList();
			int i = 0;
			int numRefs = keyedReferences.size();
			if (numRefs == 0)
				return "";
			if ((tModelExits == true) || (orAllTokens == true))
				return "";
			StringBuffer ldapFilter = new StringBuffer();
			if (exactMatch) {
				ldapFilter.append(numRefs > 1 ? "(|(" : "(");
			} else {
				if (!orLikeTokens)
					ldapFilter.append(numRefs > 1 ? "(&(" : "(");
			}
			if (!orLikeTokens) {
				do {
					KeyedReference keyedRef = (KeyedReference) keyedReferences
							.get(i++);
					addKeyRefToBuffer(keyedRef, ldapFilter, "categoryBag");
				} while (i < numRefs && ldapFilter.append(")(") != null);
				ldapFilter.append(numRefs > 1 ? "))" : ")");
			} else {
				getORLikeKeysFilter(ldapFilter, keyedReferences, "categoryBag");
			}
			return ldapFilter.toString();
		} else
			return "";
	}

	/**
	 * ORs one uddiTModelKey clause per key, skipping null or empty keys; if no key remains the
	 * result is empty. Keys k1, empty and k2 give (|(uddiTModelKey=k1)(uddiTModelKey=k2)), while
	 * k1 alone gives (uddiTModelKey=k1).
	 */
	static String getTModelBagFilter(TModelBag tModelBag) {
		if (tModelBag != null) {
			List tKeys = tModelBag.getTModelKeyList();
			int i = 0;
			int nkeys = tKeys.size();
			if (nkeys == 0)
				return "";
			StringBuffer ldapFilter = new StringBuffer();
			int numkeys = 0;
			for (int j = 0; j < nkeys; j++) {
				String keyref = ((TModelKey) tKeys.get(j)).getText();
				if (keyref != null && keyref.length() != 0) {
					// numkeys counts only kept keys, so the separator goes before every kept key
					// except the first and skipped keys leave no stray )(.
					if (numkeys++ != 0)
						ldapFilter.append(")(");
					ldapFilter.append("uddiTModelKey=" + escapeFilterValue(keyref));
				}
			}
			if (numkeys == 0)
				return "";
			else if (numkeys > 1) {
				// The wrapper is inserted at the front only after the loop, since the number of
				// kept keys decides between (| and a plain parenthesis.
				ldapFilter.insert(0, "(|(");
				ldapFilter.append("))");
			} else {
				ldapFilter.insert(0, "(");
				ldapFilter.append(")");
			}
			return ldapFilter.toString();
		} else
			return "";
	}

	/**
	 * ORs one uddiDiscoveryURLs clause of the form useType#url per URL, with a missing use type
	 * and a null URL each matched by *. A given URL always gets a trailing *, so it matches as a
	 * prefix: use type home and URL u give (uddiDiscoveryURLs=home#u*).
	 */
	static String getDiscoveryURLsFilter(DiscoveryURLs discoveryUrls) {
		if (discoveryUrls != null) {
			List discoveryURLs = discoveryUrls.getDiscoveryUrlList();
			int i = 0;
			int numRefs = discoveryURLs.size();
			if (numRefs == 0)
				return "";
			StringBuffer ldapFilter = new StringBuffer();
			ldapFilter.append(numRefs > 1 ? "(|(" : "(");
			do {
				ldapFilter.append("uddiDiscoveryURLs=");
				DiscoveryURL discoveryURL = (DiscoveryURL) discoveryURLs.get(i++);
				String keyref = discoveryURL.getUseType();
				if (keyref == null || keyref.length() == 0)
					ldapFilter.append('*');
				else{
					keyref = keyref.replaceAll("\\\\", "\\\\\\\\");
					keyref = keyref.replaceAll("\\(", "\\\\(");
					keyref = keyref.replaceAll("\\)", "\\\\)");
					keyref = keyref.replaceAll("\\*", "\\\\*");
					ldapFilter.append(keyref);
				}
				ldapFilter.append('#');
				String value = discoveryURL.getText();
				if (value == null)
					ldapFilter.append('*');
				else {
					value = value.replaceAll("\\\\", "\\\\\\\\");
					value = value.replaceAll("\\(", "\\\\(");
					value = value.replaceAll("\\)", "\\\\)");
					value = value.replaceAll("\\*", "\\\\*");
					ldapFilter.append(value);
					ldapFilter.append('*');
				}
			} while (i < numRefs && ldapFilter.append(")(") != null);
			ldapFilter.append(numRefs > 1 ? "))" : ")");
			return ldapFilter.toString();
		} else
			return "";
	}

	/**
	 * Appends attr=tModelKey#keyName#keyValue without surrounding parentheses, leaving the
	 * grouping to the caller. The keyName slot is matched only for the general-keywords key and is
	 * * for every other key. An empty tModelKey gives *#*#value in an identifier bag but just the
	 * value in a category bag. Category tModel T1 with value a gives uddiCategoryBag=T1#*#a.
	 */
	private static void addKeyRefToBuffer(KeyedReference keyedRef,
			StringBuffer ldapFilter, String bagType) {
		ldapFilter.append(bagType.equalsIgnoreCase("identifierBag") ? "uddiIdentifierBag=" : "uddiCategoryBag=");
		String tModelKey = keyedRef.getTModelKey();
		String keyName = keyedRef.getKeyName();
		String keyValue = keyedRef.getKeyValue();
		if (tModelKey == null || tModelKey.length() == 0) {
			if (bagType.equalsIgnoreCase("identifierBag"))
				ldapFilter.append("*#*#");

		}
		else {
			ldapFilter.append(escapeFilterValue(tModelKey));
			ldapFilter.append('#');
			if (tModelKey
					.equalsIgnoreCase("uuid:A035A07C-F362-44dd-8F95-E2B134BF43B4")) {
				if (keyName == null || keyName.length() == 0)
					ldapFilter.append('*');
				else {
					keyName = keyName.replaceAll("\\\\", "\\\\\\\\");
					keyName = keyName.replaceAll("\\(", "\\\\(");
					keyName = keyName.replaceAll("\\)", "\\\\)");
					keyName = keyName.replaceAll("\\*", "\\\\*");
					ldapFilter.append(keyName);
				}
				ldapFilter.append('#');
			} else
				ldapFilter.append("*#");
		}
		// keyValue is used without a null check, so each keyed reference passed here must carry a
		// value.
		keyValue = keyValue.replaceAll("\\\\", "\\\\\\\\");
		keyValue = keyValue.replaceAll("\\(", "\\\\(");
		keyValue = keyValue.replaceAll("\\)", "\\\\)");
		keyValue = keyValue.replaceAll("\\*", "\\\\*");
		ldapFilter.append(keyValue);
	}
	
	/**
	 * Replaces the LDAP filter special characters backslash, *, (, ) and NUL with a backslash and
	 * two hex digits, so a key such as a*b is matched literally as a\2ab.
	 */
	private static String escapeFilterValue(String value) {
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\5c"); break;
			case '*': sb.append("\\2a"); break;
			case '(': sb.append("\\28"); break;
			case ')': sb.append("\\29"); break;
			case '\0': sb.append("\\00"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Backslash-escapes , + " \ < > ; anywhere, plus a leading # or space and a trailing space, so
	 * a key is read as one attribute value inside the DN built around it; a,b becomes a\,b.
	 */
	private static String escapeDNValue(String value) {
		StringBuffer sb = new StringBuffer(value.length());
		int len = value.length();
		for (int i = 0; i < len; i++) {
			char c = value.charAt(i);
			if (",+\"\\<>;".indexOf(c) >= 0
					|| (i == 0 && (c == '#' || c == ' '))
					|| (i == len - 1 && c == ' '))
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Groups keyed references by tModelKey: references that share a key (compared ignoring case)
	 * are ORed, and the groups are ANDed. References with a null or empty key form one group. Refs
	 * T1/a, T1/b and T2/c in a category bag give
	 * (&(|(uddiCategoryBag=T1#*#a)(uddiCategoryBag=T1#*#b))(uddiCategoryBag=T2#*#c)). The (& is
	 * inserted at position 0 of ldapFilter, so it wraps anything the buffer already held.
	 */
	private static void getORLikeKeysFilter(StringBuffer ldapFilter, List keyedReferences, String bagType) {
		ArrayList keys = new ArrayList();
		int numKeys = 0;
		for (Iterator itor = keyedReferences.iterator(); itor.hasNext();) {
			KeyedReference keyedRef = (KeyedReference) itor.next();
			String tModelKey = keyedRef.getTModelKey();
			// keys records each tModelKey already written, so each group is emitted once.
			if (keys.contains(tModelKey))
				continue;
			keys.add(tModelKey);
			numKeys++;
			int numKeyRefs = 0;
			StringBuffer keyRefsFilter = new StringBuffer();
			for (Iterator keyRefitor = keyedReferences.iterator(); keyRefitor.hasNext();) {
				KeyedReference keyedRefInner = (KeyedReference) keyRefitor.next();
				if (tModelKey != null && tModelKey.length() != 0) {
					if (tModelKey.equalsIgnoreCase(keyedRefInner.getTModelKey())) {
						keyRefsFilter.append('(');
						addKeyRefToBuffer(keyedRefInner, keyRefsFilter, bagType);
						keyRefsFilter.append(')');
						numKeyRefs++;
					}
				} else if (keyedRefInner.getTModelKey() == null || keyedRefInner.getTModelKey().length() == 0) {
					keyRefsFilter.append('(');
					addKeyRefToBuffer(keyedRefInner, keyRefsFilter, bagType);
					keyRefsFilter.append(')');
					numKeyRefs++;
				}
			}
			if (numKeyRefs > 1)
				ldapFilter.append("(|");
			ldapFilter.append(keyRefsFilter);
			if (numKeyRefs > 1)
				ldapFilter.append(')');
		}
		if (numKeys > 1) {
			ldapFilter.insert(0, "(&");
			ldapFilter.append(')');
		}
	}
	
	/**
	 * Returns the value of the second RDN, the parent's key. For
	 * uddiServiceKey=s1,uddiBusinessKey=b1,o=x it finds the first comma and the next =, then
	 * returns b1. With no comma or no later = it returns null, and if no further comma follows it
	 * returns the rest of the string.
	 */
	protected String getParentKey(String dn) {
		int separator = 0;
		int index1 = 0;
		int index2 = 0;
		if ((separator = dn.indexOf(LDAP_DN_SEPARATOR)) == -1) {
			return null;
		}
		if ((separator = dn.indexOf(LDAP_ATTR_VALUE_SEPARATOR,
				separator + 1)) == -1) {
			return null;
		}
		if ((index1 = dn.indexOf(LDAP_DN_SEPARATOR, separator + 1)) == -1) {
			return new String(dn.substring(separator + 1));
		}
		return new String(dn.substring(separator + 1, index1));
	}

	/**
	 * Drops the first RDN: uddiServiceKey=s1,uddiBusinessKey=b1 gives uddiBusinessKey=b1, and a DN
	 * without a comma gives null.
	 */
	protected String getParentDN(String dn) {
		int separator = 0;
		if ((separator = dn.indexOf(LDAP_DN_SEPARATOR)) == -1) {
			return null;
		}
		return new String(dn.substring(separator + 1));
	}

	/**
	 * Returns the value of the first RDN, so uddiBusinessKey=b1,o=x gives b1; a string without =
	 * is returned unchanged.
	 */
	protected String getName(String dn) {
		int separator = 0;
		int index1 = 0;
		if ((separator = dn.indexOf(LDAP_ATTR_VALUE_SEPARATOR)) == -1) {
			return dn;
		}

		if ((index1 = dn.indexOf(LDAP_DN_SEPARATOR)) != -1) {
			return new String(dn.substring(separator + 1, index1));
		}
		return new String(dn.substring(separator + 1));
	}
	
	/**
	 * Same parsing as getName, but static so it needs no instance.
	 */
	static String getRDN(String dn) {
		int separator = 0;
		int index1 = 0;
		if ((separator = dn.indexOf(LDAP_ATTR_VALUE_SEPARATOR)) == -1) {
			return dn;
		}
		
		if ((index1 = dn.indexOf(LDAP_DN_SEPARATOR)) != -1) {
			return new String(dn.substring(separator + 1, index1));
		}
		return new String(dn.substring(separator + 1));
	}

	/**
	 * Builds the DN directly under the base context and runs a base-scope search with the
	 * business-entity filter to check that the entry exists. It returns null when the search finds
	 * nothing and the built DN otherwise. No attributes are requested, since only the count
	 * matters.
	 */
	protected String getBusinessEntityDN(String businessKey) throws CommandException {
		String dn = new StringBuffer().append("uddiBusinessKey=").append(escapeDNValue(businessKey)).append(LDAP_DN_SEPARATOR).append(uddiDirContext).toString();
		search.reset();
		search.setName(dn);
		String filter = new StringBuffer()
			.append("(&")
				.append("(objectClass=").append("uddiBusinessEntity").append(")")
				.append("(uddiBusinessKey=").append(escapeFilterValue(businessKey)).append(")")
			.append(")")
			.toString();
		search.setFilter(filter);
		// Scope 0 is the object scope, so only the entry named by dn itself is tested.
		search.setSearchScope(0);
		search.setReturningAttributes(new String[0]);
		search.execute();
		if (search.getCount() == 0)
			return null;
		return dn;
	}
	
	/**
	 * Same existence check as getBusinessEntityDN, with the DN built under ou=tmodels.
	 */
	protected String getTModelDN(String tModelKey) throws CommandException {
		String dn = new StringBuffer().append("uddiTModelKey=").append(escapeDNValue(tModelKey)).append(",ou=tmodels,").append(uddiDirContext).toString();
		search.reset();
		search.setName(dn);
		String filter = new StringBuffer()
			.append("(&")
				.append("(objectClass=").append("uddiTModel").append(")")
				.append("(uddiTModelKey=").append(escapeFilterValue(tModelKey)).append(")")
			.append(")")
			.toString();
		search.setFilter(filter);
		search.setSearchScope(0);
		search.setReturningAttributes(new String[0]);
		search.execute();
		if (search.getCount() == 0)
			return null;
		return dn;
	}
	
	/**
	 * Finds a service by uddiServiceKey with a subtree search from the base context, and the
	 * filter leaves out entries that carry any uddiIsProjection value. Alias dereferencing is
	 * switched to never first, so alias entries are not followed. Result names are relative to the
	 * base context, which is appended to form the full DN.
	 */
	protected String getBusinessServiceDN(String serviceKey) throws CommandException, UDDIException {
		setAliasDereferencing("never");
		search.reset();
		search.setName(uddiDirContext);
		String filter = new StringBuffer()
			.append("(&")
				.append("(objectClass=").append("uddiBusinessService").append(")")
				.append("(uddiServiceKey=").append(escapeFilterValue(serviceKey)).append(")")
				.append("(!(").append("uddiIsProjection").append("=*))")
			.append(")")
			.toString();
		search.setFilter(filter);
		// Scope 2 is the subtree scope.
		search.setSearchScope(2);
		search.setReturningAttributes(new String[] { "uddiIsProjection" });
		search.execute();
		if (search.getCount() == 0)
			return null;
		Iterator iter = search.getSearchResults();
		Attribute projection = null;
		SearchResult entry = null;
		String dn = null;
		try {
			// Take the first entry that is not a projection
			while (iter.hasNext()) {
				entry = (SearchResult)iter.next();
				Attributes attributes = entry.getAttributes();
				projection = attributes.get("uddiIsProjection");
				// Entries whose uddiIsProjection is true are skipped as a second check besides the
				// filter, and the first remaining result supplies the DN.
				if (null != projection && ((String)projection.get()).equalsIgnoreCase("true"))
					continue;
				dn = entry.getName();
				break;
			}
		} 
		catch (NamingException e) {
			// A failure reading the projection attribute surfaces as UDDIException 10500.
			throw new UDDIException(10500,
					Messages.getString("UDDI_MSG_Internal_Server_Error"));
		} 
		dn = new StringBuffer().append(dn).append(LDAP_DN_SEPARATOR).append(uddiDirContext).toString();
		return dn;
	}

	/**
	 * Finds a binding by uddiBindingKey with a subtree search from the base context, with aliases
	 * not followed. When several entries match, the first returned name is used and made absolute
	 * by appending the base context.
	 */
	protected String getBindingTemplateDN(String bindingKey) throws CommandException, UDDIException {
		setAliasDereferencing("never");
		search.reset();
		search.setName(uddiDirContext);
		String filter = new StringBuffer()
			.append("(&")
				.append("(objectClass=").append("uddiBindingTemplate").append(")")
				.append("(uddiBindingKey=").append(escapeFilterValue(bindingKey)).append(")")
			.append(")")
			.toString();
		search.setFilter(filter);
		search.setSearchScope(2);
		search.setReturningAttributes(new String[0]);
		search.execute();
		if (search.getCount() == 0)
			return null;
		String[] names = search.getNames();
		return new StringBuffer().append(names[0]).append(LDAP_DN_SEPARATOR).append(uddiDirContext).toString();
	}
	
	/**
	 * Deletes dn and everything below it. A subtree search lists the entries as names relative to
	 * dn. Sorting by length puts each child after its parent, because a child's relative name is
	 * its parent's plus a prefix, so walking from the end deletes leaves before the entries that
	 * contain them. Index 0 is left out of the loop, and dn itself is deleted last.
	 */
	protected void deleteSubtree(String dn, DeleteLdapEntry deleteLdapEntry) throws CommandException {
		search.reset();
		search.setName(dn);
		search.setFilter("objectclass=*");
		search.setSearchScope(2);
		search.setReturningAttributes(new String [0]);
		search.execute();
		if (search.getCount() > 0) {
			String[] names = search.getNames();
			// Longest relative names are the deepest entries; delete them first
			Arrays.sort(names, new DNLengthComparator());
			for (int index = names.length-1; index > 0; --index) {
				// An empty relative name stands for dn itself; other names are made absolute by
				// appending dn.
				if (names[index].length() > 0)
					names[index] = new StringBuffer(names[index]).append(LDAP_DN_SEPARATOR).append(dn).toString();
				else
					names[index] = dn;
				deleteLdapEntry.setName(names[index]);
				deleteLdapEntry.execute();
			}
		}
		deleteLdapEntry.setName(dn);
		deleteLdapEntry.execute();
	}
	
	/**
	 * Reads the entry at dn with all of its attributes (null requests every attribute) and returns
	 * their IDs. No result or no attributes gives an empty list.
	 */
	protected List getAttributeNames(String dn) throws CommandException {
		search.reset();
		search.setName(dn);
		search.setSearchScope(0);
		search.setFilter("objectclass=*");
		search.setReturningAttributes(null);
		search.execute();
		Iterator iterator = search.getSearchResults();
		ArrayList attrNames = new ArrayList();
		if (iterator.hasNext()) {
			SearchResult result = (SearchResult)iterator.next();
			Attributes attributes = result.getAttributes();
			if (attributes != null) {
				NamingEnumeration enumeration = attributes.getIDs();
				while (enumeration.hasMoreElements()) {
					attrNames.add((String)enumeration.nextElement());
				}
				return attrNames;
			}
		}
		return attrNames;
	}
	
	/**
	 * Returns the first value of uddiAuthorizedName on the entry at dn, or null when the entry is
	 * not returned or has no such value.
	 */
	protected String getAuthorizedName(String dn) throws CommandException, NamingException, UDDIException {
		search.reset();
		search.setName(dn);
		search.setFilter("objectClass=*");
		search.setSearchScope(0);
		search.setReturningAttributes(new String [] { "uddiAuthorizedName" });
		search.execute();
		Iterator iterator = search.getSearchResults();
		String authorizedName = null;
		if (iterator.hasNext()) {
			SearchResult result = (SearchResult)iterator.next();
			Attributes attrs = result.getAttributes();
			Attribute attr = attrs.get("uddiAuthorizedName");
			if (attr != null && attr.size() > 0)
				authorizedName = (String)attr.get(0);
		}
		return authorizedName;
	}

	// Parses a time stamp of the form YYYYMMDDhhmm[ss][(+|-)hhmm]Z
	public static long getMTS_to_milliSecs(String mts) {
		String year = "";
		String month = "";
		String day = "";
		String hour = "";
		String min = "";
		String secs = "0";

		// Null or empty input gives 0, as does every malformed stamp below.
		if (mts == null || mts.equals(""))
			return 0;
		try {
			int count = 0;
			year = mts.substring(count, count += 4);
			month = mts.substring(count, count += 2);
			day = mts.substring(count, count += 2);
			hour = mts.substring(count, count += 2);
			min = mts.substring(count, count += 2);
			// Seconds are optional: if the character after the minutes is a digit, two seconds
			// digits are read, and otherwise secs stays 0. A stamp that ends right after the
			// minutes throws here and returns 0 through the catch.
			if (Character.isDigit(mts.charAt(count))) {
				secs = mts.substring(count, count += 2);
			}
			// An offset is added to or subtracted from the parsed hour and minute; hour 15 and
			// minute 30 with +0100 become 16 and 30. Results can fall out of range, such as hour
			// 25 or minute -10, and are left for the calendar to normalise.
			if (mts.charAt(count) == '+') {
				count++;
				hour = Integer.toString(Integer.parseInt(hour)
						+ Integer.parseInt(mts.substring(count, count += 2)));
				min = Integer.toString(Integer.parseInt(min) +
  Integer.parseInt(mts.substring(count, count += 2)));
			} else if (mts.charAt(count) == '-') {
				count++;
				hour = Integer.toString(Integer.parseInt(hour)
						- Integer.parseInt(mts.substring(count, count += 2)));
				min = Integer.toString(Integer.parseInt(min) -
  Integer.parseInt(mts.substring(count, count += 2)));
			}
			// The stamp must have Z at this position; anything else is logged and returns 0.
			if (mts.charAt(count) != 'Z') {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Invalid MTS provided. "
							+ mts);
				}
				return 0;
			}
			int intYear = Integer.parseInt(year);
			int intMth = Integer.parseInt(month);
			int intDay = Integer.parseInt(day);
			int intHour = Integer.parseInt(hour);
			int intMin = Integer.parseInt(min);
			int intSecs = Integer.parseInt(secs);
			// Fields are set in UTC on a lenient calendar, so out-of-range values roll over into
			// the next unit; the month is converted to Calendar's zero-based month.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.set(intYear, intMth - 1, intDay, intHour, intMin, intSecs);
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTimeInMillis();

		} catch (Exception e) {

			// Short strings and non-digit fields throw StringIndexOutOfBoundsException or
			// NumberFormatException, which end here and give 0.
			if (logger.isLoggable(Level.FINE)) {
			logger.fine("Failed to convert MTS into milliseconds. " + e.getMessage());
			}
			return 0;
		}

	}
	
	/**
	 * Sorts tempList in place with a comparator chosen from the find qualifiers, then keeps only
	 * the first maxRows entries, where maxRows 0 means no limit. Name descending takes precedence
	 * over name ascending. Each name comparator gets false when date descending is also requested
	 * and true otherwise. With no name order, the date comparators decide. For 10 entries and
	 * maxRows 3, all 10 are sorted and the first 3 remain. A list of 0 or 1 entries is returned
	 * untouched.
	 */
	public static void sort(List tempList, int maxRows, FindQualifiers findQualifiers) {
		if (tempList.size() <= 1)
			return;
		Comparator comp = null;
		int numEntriesRetrieved = tempList.size();
		if (maxRows != 0 && maxRows < numEntriesRetrieved)
			numEntriesRetrieved = maxRows;
		if (findQualifiers.containsSortByNameDesc()) {
			if (findQualifiers.containsSortByDateDesc())
				comp = new NameComparatorDesc(false);
			else
				comp = new NameComparatorDesc(true);
		} else if (findQualifiers.containsSortByNameAsc()) {
			if (findQualifiers.containsSortByDateDesc())
				comp = new NameComparatorAsc(false);
			else
				comp = new NameComparatorAsc(true);
		} else {
			if (findQualifiers.containsSortByDateDesc())
				comp = new DateComparatorDesc();
			else
				comp = new DateComparatorAsc();
		}
		// The list is copied, sorted, cleared and refilled, so truncation happens only after the
		// full sort.
		Object[] elements = tempList.toArray();
		Arrays.sort(elements, comp);
		tempList.clear();
		for (int i = 0; i < numEntriesRetrieved; i++) {
			tempList.add(elements[i]);
		}
	}
	
	/**
	 * Checks the objectClass values for uddiBusinessService, ignoring case; a null or empty
	 * attribute gives false.
	 */
	public boolean isBusinessService (Attribute aObjectClass) throws NamingException {
		if(aObjectClass!= null && aObjectClass.size() > 0 )
		{
			int numObjectClass = aObjectClass.size();
			for(int j=0;j<numObjectClass;j++)
			{
				String objectClass = (String)aObjectClass.get(j);
				if (objectClass.equalsIgnoreCase("uddiBusinessService"))
					return true;
			}
		}
		return false;
	
	}
	
	/**
	 * Same check as isBusinessService, for the alias object class.
	 */
	public boolean isAlias (Attribute aObjectClass) throws NamingException {
		if(aObjectClass!= null && aObjectClass.size() > 0 )
		{
			int numObjectClass = aObjectClass.size();
			for(int j=0;j<numObjectClass;j++)
			{
				String objectClass = (String)aObjectClass.get(j);
				if (objectClass.equalsIgnoreCase("alias"))
					return true;
			}
		}
		return false;
	
	}
}
