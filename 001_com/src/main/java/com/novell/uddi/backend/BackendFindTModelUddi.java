/*
 * Answers a find_tModel request against the directory. The request's name, identifierBag and
 * categoryBag become an LDAP filter, a one-level search runs under the tModel context, and each
 * hit becomes a TModelInfo in a TModelList. findTModel must first copy the request into the
 * instance fields through getRequestArguments, because getTModelFilter and the result loop read
 * those fields rather than the request. Without a sort qualifier, the search asks for one entry
 * beyond maxRows so the reply can be flagged truncated. With one, every match is fetched, given
 * sort data and handed to BackendUddi.sort. Directory failures are mapped to UDDIException codes
 * such as 101, 10400 and 10500.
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
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.IdentifierBag;
import org.uddi4j.datatype.Name;
import org.uddi4j.request.FindQualifiers;
import org.uddi4j.request.FindTModel;
import org.uddi4j.response.TModelInfo;
import org.uddi4j.response.TModelInfos;
import org.uddi4j.response.TModelList;

/**
 * The BackendFindTModelUddi class contains methods for
 * finding tModels in the directory.
 */
public class BackendFindTModelUddi extends BackendTModelUddi
{
    private static Logger logger = Logger.getLogger(
            "com.novell.uddi.backend.BackendFindTModelUddi");
    /**
     * Request state read by findTModel and getTModelFilter; getRequestArguments replaces it at the
     * start of every findTModel call, before the filter is built.
     */
    FindQualifiers findQualifiers;

    Name name;
    IdentifierBag identifierBag;
    CategoryBag categoryBag;

    public BackendFindTModelUddi(Connection conn) throws UDDIException
    {
        super(conn);
    }

    /**
     * Implements the find_tModel API for UDDI directory queries
     * 
     * @param   info    UDDI4J FindTModel containing the find_tModel
     * 					data structure.
     * @return  UDDI4J TModelList     
     *						Returns a tModelList structure as defined by
     *						the UDDI specification.
     *                      
     * @throws UDDIException 
     */
    public TModelList findTModel(FindTModel info)
            throws UDDIException
    {

        // Must run first: the filter built below and every findQualifiers check read the fields
        // this sets.
        getRequestArguments(info);
        boolean sorting = false;
        String sortByAttribute = null;

        // A value of 0 means no limit, both here and in the count limit set below.
        int maxRows = info.getMaxRowsInt();
        // Any one of the four sort qualifiers switches to fetching every match, so the sort sees
        // the complete result set rather than whichever maxRows entries the directory returned
        // first.
        if (findQualifiers != null && (findQualifiers.containsSortByNameAsc() || findQualifiers.containsSortByNameDesc() || findQualifiers.containsSortByDateAsc() || findQualifiers.containsSortByDateDesc()))
        {
            //we need to retrieve all tModel items for sorting. Ignore max rows since it could lead to incorrect results.
            sorting = true;
            maxRows = 0;
            sortByAttribute = "modifyTimeStamp";//placed in SearchResult to use for sorting by date
        }

        try
        {
            int count = 0;
            boolean truncationOccurred = false;

            TModelInfos tModelInfos = new TModelInfos();
            TModelList tModelList = new TModelList();
            tModelList.setOperator(config.getOperatorsName());
            tModelList.setTModelInfos(tModelInfos);

            // return an empty list if no value for the search args (name, identifierBag, categoryBag)
            if (name == null && identifierBag == null && categoryBag == null)
            {
                // With no search criterion at all, no filter could be built, so an empty,
                // untruncated list carrying only the operator name is returned.
                return tModelList;
            }

            search.reset();
            search.setName(uddiTModelContext);
            search.setFilter(getTModelFilter());
            // one-level search scope
            search.setSearchScope(1);
            if (maxRows == 0)
            {
                search.setCountLimit(0L);
            }
            else
            {
                // One more than requested; for example, maxRows 10 gives a limit of 11, and an
                // eleventh result left unread after the loop below marks the reply truncated.
                search.setCountLimit(maxRows + 1);
            }
            String[] attrsToReturn;
            attrsToReturn = new String[]
            {
                    "uddiTModelKey", "uddiName", sortByAttribute
            };
            search.setReturningAttributes(attrsToReturn);

            // Execute the search
            try
            {
                search.execute();
            }
            catch (CommandException ce)
            {
                // Reaching the count limit surfaces as a SizeLimitExceededException root cause;
                // the results received so far are still processed, and truncation is decided from
                // them below.
                if (ce.getRootCause() != null && ce.getRootCause() instanceof SizeLimitExceededException)
                {
                    // let this exception slide
                }
                else
                {
                    // rethrow on any other types of errors
                    throw ce;
                }
            }
            // no tModels found, return empty list
            if (search.getCount() == 0)
            {
                return tModelList;
            }

            Iterator rValues = search.getSearchResults();
            // how many to return in data structure, 0=unlimited
            if (maxRows == 0)
            {
                // get all that were found
                while (rValues.hasNext())
                {
                    SearchResult o = (SearchResult) rValues.next();
                    // createResponseTModelInfo can return null; such entries are skipped here and,
                    // in the limited branch, are not counted toward maxRows.
                    TModelInfo tModelInfo = createResponseTModelInfo(o);
                    if (tModelInfo != null)
                    {
                        if (sorting == true)
                        {
                            Attribute attr = o.getAttributes().get(
                                    "modifyTimeStamp");
                            if (attr != null)
                            {
                                String tstamp = (String) attr.get();
                                // The directory timestamp string is stored as milliseconds on the
                                // info, so date ordering can compare numbers.
                                tModelInfo.setMTS(BackendUddi.getMTS_to_milliSecs(tstamp));
                            }
                            else
                            {
                                // An entry without modifyTimeStamp cannot take part in a date
                                // sort, so the request is rejected with code 10050 naming the
                                // qualifier; when only a name sort was requested, the missing
                                // stamp is ignored.
                                if (findQualifiers.containsSortByDateAsc())
                                {
                                    throw new UDDIException(
                                            10050,
                                            MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_findQualifiers"),
                                                                                                                                                                      new Object[]
                                            {
                                                "sortByDateAsc"
                                            }));
                                }
                                else
                                if (findQualifiers.containsSortByDateDesc())
                                {
                                    throw new UDDIException(
                                            10050,
                                            MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_findQualifiers"),
                                                                                                                                                                      new Object[]
                                            {
                                                "sortByDateDesc"
                                            }));
                                }
                            }
                            // Every entry in sorting mode gets its lower-cased name text stored as
                            // first name, whatever the sort kind, so BackendUddi.sort is given
                            // case-folded names.
                            tModelInfo.setFirstName(tModelInfo.getName().getText().toLowerCase());

                        }

                        tModelInfos.add(tModelInfo);
                    }

                }
            }
            else
            {
                // see if we got more than was asked for, so we can reply status truncated
                while (rValues.hasNext())
                {
                    // Stops once maxRows infos have been added, leaving the iterator on any extra
                    // result, which the hasNext check after the loop detects.
                    if (count >= maxRows)
                    {
                        break;
                    }
                    SearchResult o = (SearchResult) rValues.next();
                    TModelInfo tModelInfo = createResponseTModelInfo(o);
                    if (tModelInfo != null)
                    {
                        tModelInfos.add(tModelInfo);
                        ++count;
                    }
                }
            }

            // In the limited branch, an unread result means the directory returned more than
            // maxRows, for example 11 results for maxRows 10. In the unlimited branch the loop has
            // drained the iterator, so this is false.
            if (rValues.hasNext())
            {
                truncationOccurred = true;
            }

            if (sorting == true)
            {
                // Uses the caller's maxRows, since the local copy was zeroed for sorting; for
                // example, 25 matches with maxRows 20 marks the reply truncated, while maxRows 0
                // never does.
                if (info.getMaxRowsInt() != 0)
                {
                    if (tModelList.getTModelInfos().getTModelInfoList().size() > info.getMaxRowsInt())
                    {
                        truncationOccurred = true;
                    }
                }
                // Runs only after every match is collected, and receives the caller's maxRows
                // together with the qualifiers.
                BackendUddi.sort(tModelList.getTModelInfos().getTModelInfoList(), info.getMaxRowsInt(), findQualifiers);
            }

            tModelList.setTruncated(truncationOccurred);
            return tModelList;
        }
        catch (CommandException ce)
        {
            // A command failure that is not an LdapException has no LDAP result code, so it is
            // reported as internal server error 10500.
            if (!(ce instanceof LdapException))
            {
                throw new UDDIException(10500,
                        Messages.getString("UDDI_MSG_Internal_Server_Error"));
            }
            LdapException lde = (LdapException) ce;
            int rc = lde.getLdapResultCode();
            // A lost connection is checked before the result code and is reported as 101 whatever
            // rc holds.
            if (lde.getRootCause() instanceof CommunicationException)
            {
                if (logger.isLoggable(Level.WARNING))
                {
                    logger.warning(Messages.getString("UDDI_MSG_Directory_Communication_Error"));
                    logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"), new Object[]
                    {
                            new Integer(rc)
                    }));
                    logger.warning(lde.getMessage());
                }
                throw new UDDIException(101,
                        Messages.getString("UDDI_MSG_Directory_Communication_Error"));
            }
            // 32: no such object
            if (rc == 32)
            {
                // Code 32 is the only result code logged at WARNING, but the client still receives
                // the generic directory server error 10500.
                if (logger.isLoggable(Level.WARNING))
                {
                    logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_find_the_UDDI_object"), new Object[]
                    {
                            "tModel"
                    }));
                    logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"), new Object[]
                    {
                            new Integer(rc)
                    }));
                    logger.warning(lde.getMessage());
                }
                throw new UDDIException(10500,
                        Messages.getString("UDDI_MSG_Directory_Server_Error"));
            }
            else
            if ((rc == 1) || (rc == 2) || (rc == 80))
            {

                // Codes 1, 2 and 80 are logged only at FINE and get the same 10500 reply as the
                // fallback branch below.
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("LDAP processing error " + rc + lde.getMessage());
                }
                throw new UDDIException(10500,
                        Messages.getString("UDDI_MSG_Directory_Server_Error"));
            }
            else
            // 51: server busy
            if (rc == 51)
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("LDAP processing error " + rc + lde.getMessage());
                }
                // A busy server is the only directory condition answered with 10400 instead of
                // 10500.
                throw new UDDIException(10400, Messages.getString("UDDI_MSG_Server_busy"));
            }
            else
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("LDAP processing error " + rc + lde.getMessage());
                }
                throw new UDDIException(10500,
                        Messages.getString("UDDI_MSG_Directory_Server_Error"));
            }
        }
        catch (Exception e)
        {
            // Receives anything other than a CommandException raised in the try, such as a
            // NamingException from reading the timestamp attribute or a failed cast, and reports
            // it as internal error 10500.
            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Exception_in_module"), new Object[]
                {
                        "Exception", "findTModel"
                }));
            }
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(e.getMessage());
            }
            throw new UDDIException(10500,
                    Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
    }

    /**
     * getTModelFilter uses a StringBuffer to build the LDAP filter expression
     * for the tModel search from the request arguments.
     */

    private String getTModelFilter()
    {
        String tempS;
        StringBuffer buf = new StringBuffer();
        // Each sub-filter is appended only when its builder returns non-empty text; with a null
        // findQualifiers, every matching option defaults to false.
        if (name != null)
        {
            if (findQualifiers != null)
            {
                tempS = BackendUddi.getNameFilter(name, findQualifiers.containsExactNameMatch());
            }
            else
            {
                tempS = BackendUddi.getNameFilter(name, false);
            }

            if (tempS.length() != 0)
            {
                buf.append(tempS);
            }
        }
        if (identifierBag != null)
        {
            if (findQualifiers != null)
            {
                // Identifier bags take the andAllKeys and orLikeKeys qualifiers as their two
                // combining flags.
                tempS = BackendUddi.getIdentifierBagFilter(identifierBag,
                        findQualifiers.containsAndAllKeys(), findQualifiers.containsOrLikeKeys()); //findQualifiers set and/or behaviour
            }
            else
            {
                tempS = BackendUddi.getIdentifierBagFilter(identifierBag, false, false);
            }

            if (tempS.length() != 0)
            {
                buf.append(tempS);
            }
        }
        if (categoryBag != null)
        {
            if (findQualifiers != null)
            {
                // Category bags take orAllKeys and orLikeKeys here, and the last two flags are
                // always passed as false.
                tempS = BackendUddi.getCategoryBagFilter(categoryBag, findQualifiers.containsOrAllKeys(),
                            findQualifiers.containsOrLikeKeys(), false, false ); // findQualifiers set and/or behaviour
            }
            else
            {
                tempS = BackendUddi.getCategoryBagFilter(categoryBag, false, false, false, false);
            }

            if (tempS.length() != 0)
            {
                buf.append(tempS);
            }
        }

        if (buf.length() > 0)
        {
            // The appended parts are ANDed with fixed clauses that restrict matches to tModel
            // entries not marked hidden; for example, a name filter F becomes
            // (&(objectClass=uddiTModel)(uddiIsHidden=false)F).
            buf.insert(0, "(&(objectClass=uddiTModel)(uddiIsHidden=false)");
            buf.append(')');
        }

        // Returns empty text when every builder returned empty text, and findTModel passes that to
        // the search unchanged.
        return buf.toString();
    }

    /**
     * Save the values of the find_tModel arguments for subsequent
     * processing in the class.
     */
    private void getRequestArguments(FindTModel info)
    {

        // get the search arguments
        name = info.getName();
        // All four fields are overwritten on every call, with null for any argument the request
        // omits, so no value from an earlier request carries over.
        identifierBag = info.getIdentifierBag();
        categoryBag = info.getCategoryBag();
        findQualifiers = info.getFindQualifiers();
    }

}
