package com.novell.nps.sdk.ldap;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The server's directory tree (ldapServer.myTree). Entries are indexed by normalised DN; the root
 * entry has the empty DN and holds the top-level entries as children. The schema is read from
 * the entries of objectClass subschema. Every change marks the tree dirty; saving makes it clean.
 */
public class pTree
{
    /**
     * The octet string syntax OID; isExact compares values of this syntax by their bytes.
     */
    private static final String OCTET_STRING = "1.3.6.1.4.1.1466.115.121.1.40";

    public ldapServer ls = null;           // the server, whose checkSchema setting add follows
    public pTreeSchema schema = new pTreeSchema();
    public boolean loadFailed = false;      // a tree that could not be read is never saved
    private pTreeObject root = new pTreeObject("");
    /**
     * Maps each normalised DN to its entry, the root under "", and must hold exactly the entries
     * reachable from root.
     */
    private Hashtable index = new Hashtable();
    private boolean dirty = false;

    public pTree()
    {
        // The root is indexed under the empty DN, so parentOf finds it for top-level entries.
        index.put("", root);
    }

    /**
     * Splits on each separator that is not escaped with a backslash.
     */
    public static String[] split(String s, char sep)
    {
        // The backslash and the escaped character stay in the part. Example: "cn=a\,b,o=x" gives
        // "cn=a\,b" and "o=x"; an empty string gives one empty part.
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i < s.length(); i++)
        {
            if (s.charAt(i) == '\\')
                i++;
            else if (s.charAt(i) == sep)
            {
                parts.addElement(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.addElement(s.substring(start));
        return (String[])parts.toArray(new String[0]);
    }

    /**
     * The DN in lower case without the blanks around its separators, as the index key.
     */
    public static String norm(String dn)
    {
        // Example: " CN = Bob , O=X" gives "cn=bob,o=x". Escapes are kept, and the whole key is
        // lower-cased, values included.
        String[] rdns = split(dn.trim(), ',');
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rdns.length; i++)
        {
            String[] avas = split(rdns[i], '+');
            for (int j = 0; j < avas.length; j++)
            {
                String[] ava = split(avas[j], '=');
                for (int k = 0; k < ava.length; k++)
                    sb.append(k > 0 ? "=" : "").append(ava[k].trim());
                sb.append(j < avas.length - 1 ? "+" : "");
            }
            sb.append(i < rdns.length - 1 ? "," : "");
        }
        return sb.toString().toLowerCase();
    }

    /**
     * Expects a normalised key, with no blank after a comma. Example: "cn=bob,o=x" gives "o=x"; a
     * single RDN gives "", the root.
     */
    private static String parentOf(String key)
    {
        String[] rdns = split(key, ',');
        // The + 1 skips the comma after the first RDN.
        return (rdns.length < 2) ? "" : key.substring(rdns[0].length() + 1);
    }

    private static String text(pTreeValue v)
    {
        return new String(v.getValue(), StandardCharsets.UTF_8);
    }

    public synchronized pTreeObject getObject(String dn)
    {
        return (pTreeObject)index.get(norm(dn));
    }

    /**
     * All entries, parents before children; the root only when it has attributes.
     */
    public synchronized Vector getEntries()
    {
        Vector all = new Vector();
        if (root.getAttributes().size() > 0)
            all.addElement(root);
        addSubtree(root, all);
        return all;
    }

    private void addSubtree(pTreeObject o, Vector all)
    {
        Vector children = o.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            all.addElement(children.elementAt(i));
            addSubtree((pTreeObject)children.elementAt(i), all);
        }
    }

    /**
     * Places a read entry under its parent without checks or time stamps (used by the loader).
     */
    public synchronized void put(pTreeObject o) throws Exception
    {
        String key = norm(o.getDN());
        if (key.length() == 0)
        {
            // The empty DN adds its attributes to the existing root rather than replacing it.
            root.getAttributes().putAll(o.getAttributes());
            return;
        }
        // Parents must be put before their children, in the order getEntries returns them.
        pTreeObject parent = (pTreeObject)index.get(parentOf(key));
        if (parent == null)
            throw new Exception("No parent entry for " + o.getDN());
        if (index.containsKey(key))
            throw new Exception("Duplicate entry " + o.getDN());
        parent.getChildren().addElement(o);
        index.put(key, o);
    }

    /**
     * Reads the schema anew from the subschema entries and gives every attribute its syntax.
     */
    public synchronized void loadSchema()
    {
        // The whole schema is read before any syntax is set, since an attribute's syntax may come
        // from any subschema entry.
        schema.clearSchema();
        Enumeration e = index.elements();
        while (e.hasMoreElements())
        {
            pTreeObject o = (pTreeObject)e.nextElement();
            if (o.isA("subschema"))
                schema.init(o);
        }
        e = index.elements();
        while (e.hasMoreElements())
        {
            Enumeration a = ((pTreeObject)e.nextElement()).getAttributes().elements();
            while (a.hasMoreElements())
            {
                pTreeAttribute at = (pTreeAttribute)a.nextElement();
                at.setType(schema.getAttributeSyntax(at.getName()));
            }
        }
    }

    private static String now()
    {
        // GeneralizedTime in UTC: 14 digits, then Z. Each call makes a new formatter, since
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private void setOperational(pTreeObject o, String name, String value)
    {
        // A null value, such as no bound name, leaves the attribute out.
        if (value == null)
            return;
        pTreeAttribute a = new pTreeAttribute(name, schema.getAttributeSyntax(name));
        a.addValue(new pTreeValue(value.getBytes(StandardCharsets.UTF_8)));
        o.addAttribute(a);
    }

    private void changed(pTreeObject o)
    {
        // A change to a subschema entry reloads the schema before the next operation uses it.
        if (o.isA("subschema"))
            loadSchema();
        dirty = true;
    }

    /**
     * Adds an entry. Returns 0, 68 if it exists, 32 if its parent does not, or 65 when schema
     * checking is on and the entry breaks the schema.
     */
    public synchronized int addObject(String dn, Vector attrs, String boundName)
    {
        String key = norm(dn);
        // The root always exists, so adding the empty DN returns 68 (entryAlreadyExists).
        if ((key.length() == 0) || index.containsKey(key))
            return 68;
        pTreeObject parent = (pTreeObject)index.get(parentOf(key));
        // 32 is noSuchObject.
        if (parent == null)
            return 32;

        // The entry is named by its own RDN under its parent's stored name, as a directory does.
        String rdn = split(dn.trim(), ',')[0].trim();
        // Example: "cn=Bob, O=X" under a parent stored as "o=X" is named "cn=Bob,o=X". Under the
        // root, the given DN is kept, trimmed.
        pTreeObject o = new pTreeObject((parent.getDN().length() == 0) ? dn.trim() : rdn + "," + parent.getDN());
        for (int i = 0; i < attrs.size(); i++)
        {
            Attribute at = (Attribute)attrs.elementAt(i);
            String name = at.type.toString();
            pTreeAttribute a = o.getAttribute(name);
            // An attribute listed with no values is not created; repeated listings and repeated
            // values are merged.
            if ((a == null) && (at.vals.size() > 0))
            {
                a = new pTreeAttribute(name, schema.getAttributeSyntax(name));
                o.addAttribute(a);
            }
            for (int j = 0; j < at.vals.size(); j++)
            {
                byte[] v = ((ldapString)at.vals.elementAt(j)).getBytes();
                if (!a.hasValue(v))
                    a.addValue(new pTreeValue(v));
            }
        }
        // Checked before anything is inserted, so a rejected entry leaves the tree unchanged. The
        // operational attributes come after, so the check does not see them.
        if ((ls != null) && ls.checkSchema)
        {
            int rcode = schema.checkAddedObject(o);
            if (rcode != 0)
                return rcode;
        }
        String time = now();
        setOperational(o, "createTimeStamp", time);
        setOperational(o, "modifyTimeStamp", time);
        setOperational(o, "creatorsName", boundName);
        setOperational(o, "modifiersName", boundName);
        // The entry is added to its parent and to the index together, keeping the two in step.
        parent.getChildren().addElement(o);
        index.put(key, o);
        changed(o);
        return 0;
    }

    /**
     * Deletes a leaf entry. Returns 0, 32 if it does not exist, 66 if it has children, 53 for the
     * root.
     */
    public synchronized int delObject(String dn)
    {
        String key = norm(dn);
        pTreeObject o = (pTreeObject)index.get(key);
        // The root can never be deleted: 53 is unwillingToPerform.
        if (key.length() == 0)
            return 53;
        if (o == null)
            return 32;
        // 66 is notAllowedOnNonLeaf; only leaves are removed, so no subtree is left unindexed.
        if (o.getChildren().size() > 0)
            return 66;
        ((pTreeObject)index.get(parentOf(key))).getChildren().removeElement(o);
        index.remove(key);
        changed(o);
        return 0;
    }

    /**
     * Applies Modification objects (add, delete, replace values). Returns 0 or 32 if the entry
     * does not exist.
     */
    public synchronized int modObject(String dn, Vector mods, String boundName)
    {
        pTreeObject o = getObject(dn);
        if (o == null)
            return 32;
        for (int i = 0; i < mods.size(); i++)
        {
            Modification m = (Modification)mods.elementAt(i);
            String name = m.modification.getType().toString();
            Vector vals = m.modification.getValues();
            pTreeAttribute a = o.getAttribute(name);
            // Replace drops the attribute and then adds the given values; replace with no values
            // deletes the attribute.
            if (m.operation == 2)
            {
                o.removeAttribute(name);
                a = null;
            }
            if ((m.operation == 1) && (a != null))
            {
                for (int j = 0; j < vals.size(); j++)
                    a.removeValue(((ldapString)vals.elementAt(j)).getBytes());
                // Delete without values, or of the last value, removes the whole attribute.
                // Deleting from an absent attribute does nothing.
                if ((vals.size() == 0) || (a.size() == 0))
                    o.removeAttribute(name);
            }
            // Add with no values changes nothing.
            if ((m.operation != 1) && (vals.size() > 0))
            {
                if (a == null)
                {
                    a = new pTreeAttribute(name, schema.getAttributeSyntax(name));
                    o.addAttribute(a);
                }
                for (int j = 0; j < vals.size(); j++)
                {
                    byte[] v = ((ldapString)vals.elementAt(j)).getBytes();
                    if (!a.hasValue(v))
                        a.addValue(new pTreeValue(v));
                }
            }
        }
        // The time stamp and modifier are updated even when mods is empty.
        setOperational(o, "modifyTimeStamp", now());
        setOperational(o, "modifiersName", boundName);
        changed(o);
        return 0;
    }

    /**
     * Simple bind: 0 for the empty DN (anonymous) or a DN whose userPassword holds the password,
     * else 49 (invalidCredentials).
     */
    public synchronized int bind(String dn, String password)
    {
        // With the empty DN, any password is accepted.
        if (dn.trim().length() == 0)
            return 0;
        pTreeObject o = getObject(dn);
        pTreeAttribute pw = (o == null) ? null : o.getAttribute("userPassword");
        // An empty password with a DN is refused, so an unauthenticated bind never succeeds under
        // a name.
        if ((pw == null) || (password.length() == 0))
            return 49;
        // The password is compared as UTF-8 bytes with each stored value, without case folding.
        return pw.hasValue(password.getBytes(StandardCharsets.UTF_8)) ? 0 : 49;
    }

    /**
     * A cursor over the entry dn itself, or over its children; null and rcode 32 if dn does not
     * exist.
     */
    public synchronized Object startSearch(String dn, boolean children, int[] rcode)
    {
        pTreeObject o = getObject(dn);
        if (o == null)
        {
            rcode[0] = 32;
            return null;
        }
        // The cursor lists the entries as they were at the call, so later adds and deletes do not
        // change it. Children are one level only.
        Vector cursor = new Vector();
        if (children)
            cursor.addAll(o.getChildren());
        else
            cursor.addElement(o);
        return cursor;
    }

    /**
     * The i-th entry of a cursor with copies of its attributes, or null past the end.
     */
    public synchronized pTreeSearchResult getNextSearchResult(Object cursor, int i)
    {
        Vector v = (Vector)cursor;
        // i counts from 0, and the caller advances it.
        if (i >= v.size())
            return null;
        pTreeObject o = (pTreeObject)v.elementAt(i);
        pTreeSearchResult tsr = new pTreeSearchResult();
        tsr.name = new ldapString(o.getDN());
        Enumeration e = o.getAttributes().elements();
        while (e.hasMoreElements())
        {
            pTreeAttribute a = (pTreeAttribute)e.nextElement();
            Attribute at = new Attribute();
            at.type = new ldapString(a.getName());
            pTreeValue[] values = a.getValues();
            for (int j = 0; j < values.length; j++)
                at.vals.addElement(new ldapString(values[j].getValue()));
            tsr.attributes.addElement(at);
        }
        return tsr;
    }

    /**
     * (objectClass=*) matches every entry, the root DSE included, as clients read an entry with it.
     */
    public synchronized boolean isAttributePresent(String dn, String attr)
    {
        pTreeObject o = getObject(dn);
        return (o != null) && ((o.getAttribute(attr) != null) || attr.equalsIgnoreCase("objectClass"));
    }

    /**
     * True when values compare by their bytes: octet strings and the caseExact rules.
     */
    public synchronized boolean isExact(String attr)
    {
        // An attribute without an equality rule compares case-insensitively unless its syntax is
        // octet string.
        String rule = schema.getAttributeEqualityRule(attr);
        return schema.getAttributeSyntax(attr).equals(OCTET_STRING)
            || ((rule != null) && (rule.startsWith("caseExact") || rule.equals("octetStringMatch")));
    }

    /**
     * kind 0: a value equals the assertion; kind 2: a value is greater or equal (dir 1) or less
     * or equal (dir -1), numerically when both are numbers.
     */
    public synchronized boolean match(int kind, String dn, String attr, ldapString value, int dir)
    {
        pTreeObject o = getObject(dn);
        pTreeAttribute a = (o == null) ? null : o.getAttribute(attr);
        if (a == null)
            return false;
        boolean exact = isExact(a.getName());
        pTreeValue[] values = a.getValues();
        for (int i = 0; i < values.length; i++)
        {
            if (kind == 0)
            {
                // Exact attributes compare bytes; otherwise "Bob" equals "BOB".
                if (exact ? Arrays.equals(values[i].getValue(), value.getBytes())
                          : text(values[i]).equalsIgnoreCase(value.toString()))
                    return true;
            }
            else if (kind == 2)
            {
                int c;
                try
                {
                    // Numbers compare as numbers, so "10" is greater than "9", though as text it
                    // sorts first. If either side is not a number, text order is used.
                    c = Long.compare(Long.parseLong(text(values[i]).trim()), Long.parseLong(value.toString().trim()));
                }
                catch (NumberFormatException e)
                {
                    c = exact ? text(values[i]).compareTo(value.toString())
                              : text(values[i]).compareToIgnoreCase(value.toString());
                }
                if ((dir > 0) ? (c >= 0) : (c <= 0))
                    return true;
            }
        }
        // Any kind other than 0 or 2 matches nothing.
        return false;
    }

    public synchronized boolean isDirty()
    {
        return dirty;
    }

    public synchronized void toggleDirty()
    {
        // Flips the flag rather than clearing it, so calling it on a clean tree marks the tree
        // dirty.
        dirty = !dirty;
    }
}
