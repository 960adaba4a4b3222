/*
 * Collects add, remove and replace requests for the attributes of one directory entry and hands
 * them to the connection in a single modify call. Each add, remove and replace overload wraps its
 * argument in a JNDI BasicAttribute and appends it to the shared modification set under the
 * matching DirContext operation code. Nothing reaches the directory until execute runs. execute
 * first checks isReady, which needs a connection and a name, and then passes the name and the
 * whole set to the connection. Requests pile up in call order, and reset does nothing, so a reused
 * bean keeps its earlier requests unless a new set is installed.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.value.LdapValue;
import com.novell.ecb.value.BasicStringValue;
import com.novell.ecb.value.SequenceValue;
import com.novell.ecb.value.Value;

import java.util.Iterator;

import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;

/**
 * A JavaBeans component used to modify an entry in an LDAP directory.
 */

public class ModifyLdapEntry extends LdapEntryBean {
    /**
     * Name of the entry that the connection's modify call receives; execute refuses to run while
     * it is null.
     */
    private String name;
    /**
     * Pending modifications in the order they were requested. The constructors and
     * setModificationSet keep it non-null, so the add, remove and replace methods can append to it
     * without checking.
     */
    private LdapModificationSet mods;


    public ModifyLdapEntry() {
        this.mods = new LdapModificationSet();
    }


    public ModifyLdapEntry(LdapConnection connection) {
        super(connection);
        this.mods = new LdapModificationSet();
    }


    /**
     * The set is created first so the field is never null. setModificationSet then replaces it
     * with the caller's set or, for a null argument, with a fresh empty one.
     */
    public ModifyLdapEntry(LdapConnection connection, String name, LdapModificationSet mods) {
        super(connection);

        this.mods = new LdapModificationSet();
        setName(name);
        setModificationSet(mods);
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    /**
     * Returns the field itself rather than a copy, so anything the caller adds to it is sent by
     * the next execute.
     */
    public LdapModificationSet getModificationSet() {
        return mods;
    }


    public void setModificationSet(LdapModificationSet mods) {
        // A null argument becomes an empty set, which keeps the add, remove and replace methods
        // free of null checks.
        this.mods = (mods == null) ? new LdapModificationSet() : mods;
    }


    /**
     * An empty modification set still counts as ready here, so execute can pass an empty set to
     * the connection.
     */
    public boolean isReady() {
        /*
        Test all required properties for value assignment
        */

        boolean bRet = true;

        bRet = bRet && (super.connection != null);
        bRet = bRet && (name != null);
        bRet = bRet && (mods != null);

        return bRet;
    }


    public void execute() throws CommandException {
        // Readiness is checked before any directory call, so a missing connection or name ends in
        // NotReadyException and no request is made.
        if (!isReady()) {
            throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
        }

        modifyEntry();
    }


    public void reset() {}


    /**
     * Branch order matters: a value that is an LdapValue takes the second branch even if it is
     * also a sequence or a string value. A null value is not refused; it becomes an attribute
     * holding one null value.
     */
    public void addAttribute(String attrName, Value attrValue) {
        /*
        Check for Supported types
        */

        if (attrValue == null) {
            BasicAttribute attrAttr = new BasicAttribute(attrName, attrValue);
            mods.add(DirContext.ADD_ATTRIBUTE, attrAttr);
        } else if (attrValue instanceof LdapValue) {
            BasicAttribute attrAttr = new BasicAttribute(attrName, attrValue.getObjectInstance());
            mods.add(DirContext.ADD_ATTRIBUTE, attrAttr);
        } else if (attrValue instanceof SequenceValue) {
            // Every element must be an LdapValue. Any other element throws ClassCastException
            // inside the loop, and because mods.add comes after the loop, nothing is queued for
            // that call. An empty sequence queues an attribute with no values.
            Iterator it = ((SequenceValue) attrValue).getValues();

            Attribute attr = new BasicAttribute(attrName);

            while (it.hasNext()) {
                attr.add(((LdapValue) it.next()).getObjectInstance());
            }
            mods.add(DirContext.ADD_ATTRIBUTE, attr);
        } else if (attrValue instanceof BasicStringValue) {
            BasicAttribute attrAttr = new BasicAttribute(attrName, attrValue.getObjectInstance());
            mods.add(DirContext.ADD_ATTRIBUTE, attrAttr);
        } else {
            // Any other Value type is refused, and its class name becomes the exception message.
            throw new IllegalArgumentException(attrValue.getClass().getName());
        }
    }


    /**
     * The whole byte array is stored as one binary value, not one value per byte.
     */
    public void addAttribute(String attrName, byte[] attrValue) {
        BasicAttribute attr = new BasicAttribute(attrName, attrValue);
        mods.add(DirContext.ADD_ATTRIBUTE, attr);
    }


    /**
     * Each inner array becomes a separate value, so two arrays queue one ADD carrying two values.
     * A null outer array adds a single null value instead of an empty attribute.
     */
    public void addAttribute(String attrName, byte[][] attrValue) {
        Attribute attr = new BasicAttribute(attrName);

        if (attrValue != null) {
            for (int i = 0; i < attrValue.length; i++) {
                attr.add(attrValue[i]);
            }
        } else {
            attr.add((Object) attrValue);
        }

        mods.add(DirContext.ADD_ATTRIBUTE, attr);
    }


    public void addAttribute(String attrName, String attrValue) {
        BasicAttribute attr = new BasicAttribute(attrName, attrValue);
        mods.add(DirContext.ADD_ATTRIBUTE, attr);
    }


    /**
     * Each string becomes its own value, so {"a","b"} queues one ADD with two values. A null array
     * adds one null value.
     */
    public void addAttribute(String attrName, String[] attrValue) {
        Attribute attr = new BasicAttribute(attrName);

        if (attrValue != null) {
            for (int i = 0; i < attrValue.length; i++) {
                attr.add(attrValue[i]);
            }
        } else {
            attr.add((Object) attrValue);
        }

        mods.add(DirContext.ADD_ATTRIBUTE, attr);
    }


    /**
     * An attribute with no values under REMOVE_ATTRIBUTE asks, by LDAP modify rules, for the whole
     * attribute to be deleted. removeAttributeValue differs because it names the values to drop.
     */
    public void removeAttribute(String attrName) {
        /*
        Remove an Attribute from the Set of Attributes of the Entry
        */

        BasicAttribute attr = new BasicAttribute(attrName);
        mods.add(DirContext.REMOVE_ATTRIBUTE, attr);
    }


    public void removeAttributeValue(String attrName, Value attrValue) {
        /*
        Remove a specific Value from an Attribute of the Entry
        */

        /*
        Check for supported types
        */

        if (attrValue == null) {
            BasicAttribute attr = new BasicAttribute(attrName, attrValue);
            mods.add(DirContext.REMOVE_ATTRIBUTE, attr);
        } else if (attrValue instanceof LdapValue) {
            BasicAttribute attr = new BasicAttribute(attrName, attrValue.getObjectInstance());
            mods.add(DirContext.REMOVE_ATTRIBUTE, attr);
        } else if (attrValue instanceof SequenceValue) {
            // The element rule is the same as in addAttribute: all elements must be LdapValue.
            // Only the listed values are named for removal.
            Iterator it = ((SequenceValue) attrValue).getValues();
            Attribute attr = new BasicAttribute(attrName);

            while (it.hasNext()) {
                attr.add(((LdapValue) it.next()).getObjectInstance());
            }

            mods.add(DirContext.REMOVE_ATTRIBUTE, attr);
        } else if (attrValue instanceof BasicStringValue) {
            BasicAttribute attr = new BasicAttribute(attrName, attrValue.getObjectInstance());
            mods.add(DirContext.REMOVE_ATTRIBUTE, attr);
        } else {
            throw new IllegalArgumentException(attrValue.getClass().getName());
        }
    }


    /**
     * Removes the one value equal to this byte array from the attribute.
     */
    public void removeAttributeValue(String attrName, byte[] attrValue) {
        BasicAttribute attr = new BasicAttribute(attrName, attrValue);
        mods.add(DirContext.REMOVE_ATTRIBUTE, attr);
    }


    public void removeAttributeValue(String attrName, String attrValue) {
        BasicAttribute attr = new BasicAttribute(attrName, attrValue);
        mods.add(DirContext.REMOVE_ATTRIBUTE, attr);
    }


    /**
     * Replace sets the attribute to exactly the values gathered here. A sequence with no elements
     * queues a replace with no values, which LDAP treats as deleting the attribute.
     */
    public void replaceAttribute(String attrName, Value attrValue) {
        if (attrValue == null) {
            BasicAttribute attr = new BasicAttribute(attrName, attrValue);
            mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
        } else if (attrValue instanceof LdapValue) {
            BasicAttribute attr = new BasicAttribute(attrName, attrValue.getObjectInstance());
            mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
        } else if (attrValue instanceof SequenceValue) {
            Iterator it = ((SequenceValue) attrValue).getValues();
            Attribute attr = new BasicAttribute(attrName);

            while (it.hasNext()) {
                LdapValue ldapValue = (LdapValue) it.next();
                Object obj = ldapValue.getObjectInstance();
                attr.add(obj);
            }

            mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
        } else if (attrValue instanceof BasicStringValue) {
            BasicAttribute attr = new BasicAttribute(attrName, attrValue.getObjectInstance());
            mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
        } else {
            throw new IllegalArgumentException(attrValue.getClass().getName());
        }
    }


    /**
     * The array is stored as one binary value that will be the attribute's only value after the
     * replace.
     */
    public void replaceAttribute(String attrName, byte[] attrValue) {
        BasicAttribute attr = new BasicAttribute(attrName, attrValue);
        mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
    }


    /**
     * Each inner array becomes one of the replacement values. A null outer array is stored as one
     * null value.
     */
    public void replaceAttribute(String attrName, byte[][] attrValue) {
        Attribute attr = new BasicAttribute(attrName);

        if (attrValue != null) {
            for (int i = 0; i < attrValue.length; i++) {
                attr.add(attrValue[i]);
            }
        } else {
            attr.add((Object) attrValue);
        }

        mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
    }


    public void replaceAttribute(String attrName, String attrValue) {
        BasicAttribute attr = new BasicAttribute(attrName, attrValue);
        mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
    }


    public void replaceAttribute(String attrName, String[] attrValue) {
        Attribute attr = new BasicAttribute(attrName);

        if (attrValue != null) {
            for (int i = 0; i < attrValue.length; i++) {
                attr.add(attrValue[i]);
            }
        } else {
            attr.add((Object) attrValue);
        }

        mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
    }


    /**
     * The whole queued set goes to the connection in one call. This class does not clear the set
     * afterwards, so a second execute passes the same changes again.
     */
    private void modifyEntry() throws CommandException {

        /*
        Modify the Entry with the Modification Set
        */

        connection.modify(name, mods);
    }
}
