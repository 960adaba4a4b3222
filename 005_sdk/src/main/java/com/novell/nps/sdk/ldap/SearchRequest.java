package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

/**
 * SearchRequest class
 *
 */
public class SearchRequest extends ProtocolOp
{
    private ldapString baseObject;
    private int scope;
    private int derefAliases;
    private int sizeLimit;
    private int timeLimit;
    private boolean typesOnly;
    private Filter filter;
    private Vector attributes;
    /**
     * Counts entries sent. process never resets it, so the size limit counts every entry this
     * instance has sent.
     */
    private int sent;

    public SearchRequest()
    {
        baseObject = new ldapString();
        attributes = new Vector();
        sent = 0;
    }

    public void setBaseObject(ldapString b)
    {
        baseObject = b;
    }

    public ldapString getBaseObject()
    {
        return baseObject;
    }

    public void setScope(int s)
    {
        scope = s;
    }

    public int getScope()
    {
        return scope;
    }

    public void setDerefAliases(int s)
    {
        derefAliases = s;
    }

    public int getDerefAliases()
    {
        return derefAliases;
    }

    public void setSizeLimit(int s)
    {
        sizeLimit = s;
    }

    public int getSizeLimit()
    {
        return sizeLimit;
    }

    public void setTimeLimit(int s)
    {
        timeLimit = s;
    }

    public int getTimeLimit()
    {
        return timeLimit;
    }

    public void setTypesOnly(boolean b)
    {
        typesOnly = b;
    }

    public boolean getTypesOnly()
    {
        return typesOnly;
    }

    public void setFilter(Filter f)
    {
        filter = f;
    }

    public Filter getFilter()
    {
        return filter;
    }

    public void setAttributes(Vector v)
    {
        attributes = v;
    }

    public Vector getAttributes()
    {
        return attributes;
    }

    public void addAttribute(ldapString a)
    {
        attributes.addElement(a);
    }

    /**
     * Take the BER encoded stream and populate the object attributes/sub-objects
     *
     * @param  berd Basic Encoding Rules Decoder object.
     *
     * @return int Number of bytes parsed
     *
     * @exception Exception  Parent class exception
     */
    public int parse(BerDecoder berd)
    throws Exception
    {
        int startpos, currpos;
        ldapString attribute;
        int[] attrlen = new int[1];
        int type = berd.parseByte();

        if (type != (0x60 | ProtocolOp.SEARCHREQUEST))
        {
            throw new Exception("Expected " + super.toString() + " - got " + Integer.toHexString(type));
        }

        int len = berd.parseLength();
        // Fields are read in wire order: base DN, scope, deref, size limit, time limit, types-only
        // flag, filter, then the attribute list.
        baseObject = new ldapString(berd.parseOctetString(0x04, new int[1]));
        scope = berd.parseEnumeration();
        derefAliases = berd.parseEnumeration();
        sizeLimit = berd.parseInt();
        timeLimit = berd.parseInt();
        typesOnly = berd.parseBoolean();
        filter = new Filter();
        // Set before parsing, because nested filters copy the server from their parent.
        filter.setServer(getServer());
        filter.parse(berd);
        berd.parseSeq(attrlen);
        startpos = berd.getParsePosition();
        currpos = startpos;

        while ((currpos - startpos) < attrlen[0])
        {
            attribute = new ldapString(berd.parseOctetString(0x04, new int[1]));

            // Empty names are dropped. A list holding only empty names therefore acts like an
            // empty list, and all attributes are returned.
            if (attribute.length() > 0)
            {
                attributes.addElement(attribute);
            }

            currpos = berd.getParsePosition();
        }

        return len;
    }

    /**
     * Serialize this object into BER encoding
     *
     * @param  bere Basic Encoding Rules Encoder object.
     *
     * @exception Exception  Parent class exception
     */
    public void encode(BerEncoder bere)
    throws Exception
    {
        ldapString attribute;

        bere.beginSeq(0x60 | ProtocolOp.SEARCHREQUEST);
        bere.encodeOctetString(baseObject.getBytes(), 0x04);
        // Scope and deref use the ENUMERATED tag, while the two limits use the default INTEGER
        // tag.
        bere.encodeInt(scope, 0x0a);
        bere.encodeInt(derefAliases, 0x0a);
        bere.encodeInt(sizeLimit);
        bere.encodeInt(timeLimit);
        bere.encodeBoolean(typesOnly);
        filter.encode(bere);
        bere.beginSeq(0x30);

        for (int i=0; i<attributes.size(); i++)
        {
            attribute = (ldapString)attributes.elementAt(i);
            bere.encodeOctetString(attribute.getBytes(), 0x04);
        }

        bere.endSeq();
        bere.endSeq();
    }

    /**
     * Names compare case-insensitively. A match renames the Attribute passed in to the client's
     * spelling.
     */
    private boolean isAttributeInList(Attribute e)
    {
        if (attributes.size() == 0)
        { // If attribute list is empty, they want everything
            return true;
        }
        else
        {
            for (int i=0; i<attributes.size(); i++)
            {
                ldapString at = (ldapString)attributes.elementAt(i);

                if (at.toString().equalsIgnoreCase(e.type.toString()))
                {
                    e.type = at; // use the requested name as written by the client

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Do the actual work for the search operation.
     *
     * @exception Exception Error Searching directory.
     */
    public void process()
    throws Exception
    {
        // A one-slot array, so startSearch can report a result code. Any non-zero value ends the
        // walk.
        int[] rcode = new int[1];

        try
        {
            boolean subTree = true;
            pTreeSearchResult tsr;
            SearchResultEntry sre;

            if (scope == 0)
            { // They only want to search one object
                subTree = false;
            }

            Vector os = new Vector(); // Have to keep track of which container we are iterating
            Vector osCounts = new Vector(); // Position reached in each of those containers
            Object o = null;

            // Scopes 0 and 2 both start with the base object itself, and scope 2 then opens each
            // result. A scope outside 0 to 2 opens nothing and ends in success with no entries.
            if ((scope == 0) || (scope == 2))
            {
                o = lc.ls.myTree.startSearch(baseObject.toString(), false, rcode);

                if (o != null)
                {
                    os.addElement(o);
                    osCounts.addElement(new Integer(0));
                }
            }

            if (scope == 1)
            {
                o = lc.ls.myTree.startSearch(baseObject.toString(), subTree, rcode);

                if (o != null)
                {
                    os.addElement(o);
                    osCounts.addElement(new Integer(0));
                }
            }

            // os and osCounts form a stack kept in step, with index 0 holding the current
            // container and its next position. New containers go on top, so the walk is
            // depth-first.
            while ((os.size() > 0) && (rcode[0] == 0))
            {
                o = os.elementAt(0); // Always get the first object
                Integer nsoCountObj = (Integer)osCounts.elementAt(0);
                int nsoCount = nsoCountObj.intValue();
                tsr = lc.ls.myTree.getNextSearchResult(o, nsoCount);
                // The position advances on every call, including the one that finds the container
                // empty.
                nsoCountObj = new Integer(++nsoCount);
                osCounts.remove(0); // Store the advanced position for this container
                osCounts.add(0, nsoCountObj);

                if (tsr != null)
                {
                    if (scope == 2)
                    { // They want the entire subtree
                        // Pushed before the filter check, so the children of non-matching entries
                        // are still searched.
                        o = lc.ls.myTree.startSearch(tsr.name.toString(), subTree, rcode);

                        if (o != null)
                        {
                            os.add(0, o); // Put the new container in the top of the stack
                            osCounts.add(0, new Integer(0)); // Will need to keep track of where we are in this container
                        }
                    }

                    if (filter.apply(tsr.name))
                    { // If it meets the filter criteria
                        // Zero means no limit. With a limit of 2 and three matches, two entries
                        // are sent and the third sets sizeLimitExceeded. With exactly two matches
                        // the result is success.
                        if ((sizeLimit != 0) && (sent >= sizeLimit))
                        { // More matches than the size limit allows
                            rcode[0] = 4; // sizeLimitExceeded
                            break;
                        }

                        sre = new SearchResultEntry();
                        sre.setConnection(lc);
                        sre.setMessageID(messageID);
                        sre.setObjectName(tsr.name);

                        PartialAttributeList pal = new PartialAttributeList(); // Build attribute list

                        // Only the DN went through the filter. Attributes are then chosen from the
                        // requested list.
                        for (int i=0; i<tsr.attributes.size(); i++)
                        {
                            Attribute at = (Attribute)tsr.attributes.elementAt(i);

                            if (isAttributeInList(at) == true)
                            {
                                pal.addAttribute(at);
                            }
                        }

                        sre.setAttributes(pal);
                        sre.process(); // Send it on its way
                        sent++;
                    }
                }
                else
                { // The iterator is empty
                    os.remove(0); // Delete this container
                    osCounts.remove(0);
                }
            }
        }
        catch (Exception e)
        {
        	System.out.println(e.getLocalizedMessage());
        	e.printStackTrace();
            // Any exception becomes result code 1 in the SearchResultDone.
            rcode[0] = 1;
        }
        finally
        { // Send the SearchResultDone
            // Always sent, even after an error or a size-limit stop, with the base DN as the
            // matched DN.
            ldapMessage lm = new ldapMessage();
            lm.setMessageID(messageID);

            SearchResultDone sr = new SearchResultDone();
            sr.setResultCode(rcode[0]);
            sr.setMatchedDN(baseObject);
            lm.setProtocolOp(sr);
            lm.encode();
            lc.sendMsgQueue.addElement(lm);
        }
    }

    /**
     * Create a string containing all the values in this object, its sub-objects and any inheritance chains.
     *
     * @return String Results of this object.
     */
    public String toString()
    {
        String output = "";
        output += super.toString();
        output += "\n  baseObject = " + baseObject.toString();
        output += "\n  scope = " + scope;
        output += "\n  derefAliases = " + derefAliases;
        output += "\n  sizeLimit = " + sizeLimit;
        output += "\n  timeLimit = " + timeLimit;
        output += "\n  typesOnly = " + typesOnly;
        output += "\n  filters:" + filter.toString();
        output += "\n  Attributes:";

        for (int i=0; i < attributes.size(); i++)
        {
            output += "\n    " + attributes.elementAt(i).toString();
        }

        return output;
    }
}
