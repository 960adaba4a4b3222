/*
 * Queues changes to one object-class definition in the directory schema and applies them through
 * JNDI's schema context. The add, remove and replace overloads wrap each argument in a
 * BasicAttribute and append it to the shared modification set with the matching DirContext code;
 * nothing is sent until execute. execute requires a connection, a non-empty class name and at
 * least one queued change. modifyEntry then requires an authenticated connection before it
 * modifies the class definition in the schema tree. Naming errors are rethrown as CommandException
 * with the cause attached.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.value.LdapValue;
import com.novell.ecb.value.BasicStringValue;
import com.novell.ecb.value.SequenceValue;
import com.novell.ecb.value.Value;

import java.util.Iterator;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;

public class ModifyLdapSchemaObjectClass extends LdapEntryBean {
    /**
     * Name of the object class to change; modifyEntry appends it to the ClassDefinition/ path.
     */
    private String name;
    /**
     * Queued changes in call order. The constructors and setModificationSet keep it non-null, so
     * the overloads can append without checking.
     */
    private LdapModificationSet mods;


    public ModifyLdapSchemaObjectClass() {
        this.mods = new LdapModificationSet();
    }


    public ModifyLdapSchemaObjectClass(LdapConnection connection) {
        super(connection);
        this.mods = new LdapModificationSet();
    }


    public ModifyLdapSchemaObjectClass(LdapConnection connection, String name, LdapModificationSet mods) {
        super(connection);

        // An empty set is installed first. setModificationSet then replaces it with the caller's
        // set or, for null, with a new empty one.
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


    public LdapModificationSet getModificationSet() {
        return mods;
    }


    public void setModificationSet(LdapModificationSet mods) {
        this.mods = (mods == null) ? new LdapModificationSet() : mods;
    }


    /**
     * Because && short-circuits, name.length() runs only once name is known to be non-null. A set
     * with no queued changes or an empty name such as "" makes the bean not ready.
     */
    public boolean isReady() {
        /*
        Test all required properties for value assignment
        */

        boolean bRet = true;

        bRet = bRet && (super.connection != null);
        bRet = bRet && (name != null);
        bRet = bRet && (mods != null);
        bRet = bRet && (mods.size() != 0);
        bRet = bRet && (name.length() != 0);
        return bRet;
    }


    /**
     * Readiness is tested first, so nothing is authenticated or looked up for an incomplete bean.
     */
    public void execute() throws CommandException {
        if (!isReady()) {
            throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
        }

        modifyEntry();
    }


    public void reset() {}


    /**
     * The LdapValue branch wins over the sequence and string branches for a value that fits more
     * than one. A null value becomes an attribute with one null value.
     */
    public void addAttribute(String attrName, Value attrValue) {
        /*
        Check for Supported types
        */

        if (attrValue == null) {
            BasicAttribute attr = new BasicAttribute(attrName, attrValue);
            mods.add(DirContext.ADD_ATTRIBUTE, attr);
        } else if (attrValue instanceof LdapValue) {
            BasicAttribute attr = new BasicAttribute(attrName, attrValue.getObjectInstance());
            mods.add(DirContext.ADD_ATTRIBUTE, attr);
        } else if (attrValue instanceof SequenceValue) {
            // Each element is cast to LdapValue, so any other element type throws
            // ClassCastException and nothing is queued for this call.
            Iterator it = ((SequenceValue) attrValue).getValues();
            Attribute attr = new BasicAttribute(attrName);

            while (it.hasNext()) {
                attr.add(((LdapValue) it.next()).getObjectInstance());
            }

            mods.add(DirContext.ADD_ATTRIBUTE, attr);
        } else if (attrValue instanceof BasicStringValue) {
            BasicAttribute attr = new BasicAttribute(attrName, attrValue.getObjectInstance());
            mods.add(DirContext.ADD_ATTRIBUTE, attr);
        } else {
            throw new IllegalArgumentException(attrValue.getClass().getName());
        }
    }


    public void addAttribute(String attrName, String attrValue) {
        BasicAttribute attr = new BasicAttribute(attrName, attrValue);
        mods.add(DirContext.ADD_ATTRIBUTE, attr);
    }


    /**
     * Each string becomes a separate value, so {"a","b"} queues one ADD with two values. A null
     * array adds one null value.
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
     * The boolean is boxed to a Boolean and stored as the single value.
     */
    public void addAttribute(String attrName, boolean attrValue) {
        BasicAttribute attr = new BasicAttribute(attrName, attrValue);
        mods.add(DirContext.ADD_ATTRIBUTE, attr);
    }


    /**
     * With no values attached, REMOVE_ATTRIBUTE drops the whole attribute from the class
     * definition.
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
            // Only the listed values are removed, and every element must be an LdapValue.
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


    public void removeAttributeValue(String attrName, String attrValue) {
        BasicAttribute attr = new BasicAttribute(attrName, attrValue);
        mods.add(DirContext.REMOVE_ATTRIBUTE, attr);
    }


    /**
     * The replace leaves the attribute holding exactly the collected values. An empty sequence
     * queues a replace with no values.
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


    public void replaceAttribute(String attrName, String attrValue) {
        BasicAttribute attr = new BasicAttribute(attrName, attrValue);
        mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
    }


    /**
     * Each string is one replacement value. A null array is stored as one null value.
     */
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
     * The boolean is boxed to a Boolean and becomes the attribute's only value.
     */
    public void replaceAttribute(String attrName, boolean attrValue) {
        BasicAttribute attr = new BasicAttribute(attrName, attrValue);
        mods.add(DirContext.REPLACE_ATTRIBUTE, attr);
    }


    /**
     * Authentication is required before the schema is contacted, so an unauthenticated connection
     * fails with LdapAuthenticationException and no change is attempted.
     */
    private void modifyEntry() throws CommandException {
        if (!super.connection.isAuthenticated()) {
            throw new LdapAuthenticationException(ResourceLoader.getMessage("AUTHENTICATION_REQUIRED"));
        }

        try {
            // The empty name gives the schema tree of the context itself. For example, the name
            // "person" targets "ClassDefinition/person", and all queued items are applied in one
            // modifyAttributes call.
            DirContext schema = super.connection.getLdapContext().getSchema("");
            schema.modifyAttributes("ClassDefinition/" + name, mods.elements());
        } catch (NamingException e) {
            // The NamingException is wrapped with its message and kept as the cause.
            throw new CommandException(e.getMessage(), e);
        }
    }
}
