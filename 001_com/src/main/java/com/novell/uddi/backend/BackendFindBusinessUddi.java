/*
 * Answers a UDDI find_business request by running a chain of LDAP searches under uddiDirContext
 * and narrowing a set of business entry names stage by stage. findBusiness first stores the
 * request's arguments in instance fields. It then runs up to three selection stages: a business
 * entity search on names, discovery URLs and identifier and category bags; an in-memory
 * category-bag check over businesses, their services and projecting businesses; and a tModel
 * instance search under bindings. Each stage's keys are intersected with those kept so far. The
 * surviving businesses are fetched, given their service infos, optionally sorted and cut to
 * maxRows, and LDAP failures are turned into UDDI error codes. Every stage reuses the inherited
 * search object and alias-dereferencing mode, so each one resets and reconfigures them before it
 * executes.
 */
package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.LdapException;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.CategoryBag;
import org.uddi4j.datatype.DiscoveryURLs;
import org.uddi4j.datatype.IdentifierBag;
import org.uddi4j.datatype.KeyedReference;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.TModelKey;
import org.uddi4j.request.FindBusiness;
import org.uddi4j.request.FindQualifiers;
import org.uddi4j.request.TModelBag;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessInfos;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceInfos;

/**
 * Keeps the current request's arguments in fields, so one instance serves one findBusiness call at
 * a time; the filter builders and the in-memory matchers read these fields instead of taking the
 * request as a parameter.
 */
public class BackendFindBusinessUddi extends BackendBusinessUddi
{

    //Request Arguments
    FindQualifiers findQualifiers;
    /**
     * Name list from the request; getBusinessEntityFilter calls isEmpty on it, so it must be
     * non-null by the time findBusiness builds the entity filter.
     */
    List name;
    /**
     * Identifier bag from the request, or null; it only contributes a term to the business entity
     * filter.
     */
    IdentifierBag identifierBag;
    /**
     * Category bag from the request, or null. It feeds the entity filter and, with the combine or
     * service-subset qualifiers, the separate category stage, where andAllCatBags and
     * orLikeCatBags read it as the set of requested references.
     */
    CategoryBag categoryBag;
    /**
     * tModel bag from the request; setRequestArguments nulls it when it holds only empty keys,
     * which skips the tModel stage and lets the single-search fast path run.
     */
    TModelBag tModelBag;
    /**
     * Discovery URLs from the request, or null; like the identifier bag, only a term of the
     * business entity filter.
     */
    DiscoveryURLs discoveryUrls;

    /**
     * Receives warning and fine-level messages from the error mapping at the end of findBusiness.
     */
    private static Logger logger = Logger.getLogger("com.novell.uddi.backend.BackendFindBusinessUddi");

    public BackendFindBusinessUddi(Connection connection) throws UDDIException
    {
        super(connection);
    }

    /**
     * Builds the BusinessList for one request. Every early exit returns the same list object with
     * an empty infos container rather than null, and any failure inside the main try block leaves
     * as a UDDIException with one of the codes chosen in the handlers below.
     */
    public BusinessList findBusiness(FindBusiness find) throws UDDIException
    {
        // Must run before anything else: every filter builder and matcher below reads the fields
        // it fills.
        setRequestArguments(find);

        int maxRows;
        boolean truncated = false;
        BusinessList businessList = new BusinessList();

        try
        {
            boolean combineCategoryBags = false;
            boolean serviceSubset = false;
            boolean andAllKeys = false;
            boolean orLikeKeys = false;
            boolean sortByNameOrDate = false;
            String attrMTS = null;

            // A maxRows of 0 means no limit everywhere in this method.
            maxRows = find.getMaxRowsInt();

            BusinessInfos businessInfos = null;
            BusinessInfo businessInfo = null;
            businessInfos = new BusinessInfos();
            businessList.setBusinessInfos(businessInfos);
            // Several stages return businessList early when they find nothing, so its infos
            // container and operator name are attached before any search runs.
            businessList.setOperator(config.getOperatorsName());

            SearchResult result = null;
            Iterator results = null;

            // The final list of Business keys that are in the result set 
            HashSet finalKeys = null;

            // The set that accumulates the set of business keys 
            HashSet businessKeys = new HashSet();

            //HashMap is used to keep track of service keys for the given business
            String serviceKey = null;
            HashMap services = new HashMap();

            // Set any find qualifiers if set     
            if(findQualifiers != null)
            {
                combineCategoryBags = findQualifiers.containsCombineCategoryBags();
                serviceSubset = findQualifiers.containsServiceSubset();
                andAllKeys = findQualifiers.containsOrAllKeys();
                orLikeKeys = findQualifiers.containsOrLikeKeys();
                // Any of the four sort qualifiers forces every match to be fetched (maxRows
                // becomes 0) and asks for modifyTimeStamp. The caller's limit is applied later,
                // because find.getMaxRowsInt() still returns the original value.
                if (findQualifiers.containsSortByNameAsc() ||
                    findQualifiers.containsSortByNameDesc() ||
                    findQualifiers.containsSortByDateAsc() ||
                    findQualifiers.containsSortByDateDesc())
                     {
                         sortByNameOrDate = true;
                         maxRows = 0;
                         attrMTS = "modifyTimeStamp";
                     }
            }

            // Empty when the request supplies no usable name, discovery URL, identifier or
            // category term; then this stage is skipped and finalKeys stays null for the later
            // stages.
            String bizEntityFilter = getBusinessEntityFilter();
            if (bizEntityFilter.length() > 0)
            {
                /*
                 * If no tModelBag and no serviceSubset & no combineCategoryBags 
                 * then do the find immediately using the filter and returning
                 * business key, name & description.
                 */
                if ( (tModelBag == null) 
                     && 
                     (!combineCategoryBags) && (!serviceSubset) )
                {
                
                    //Find the business entities
                    search.reset();
                    // Fast path: with no tModel bag and neither category qualifier, the entity
                    // filter alone decides the result, so one search returns the displayed
                    // attributes directly and no key sets are built.
                    search.setName(uddiDirContext);
                    search.setFilter(bizEntityFilter);
                    search.setSearchScope(SearchControls.ONELEVEL_SCOPE);
                    // Asking for one row more than maxRows lets truncation be seen. With maxRows
                    // 10 the limit is 11; ten rows are kept and the eleventh leaves
                    // results.hasNext() true.
                    if (maxRows == 0)
                        search.setCountLimit(0); /* no limit */
                    else
                        search.setCountLimit(maxRows + 1); /* add 1 to find out if truncated */

                    search.setReturningAttributes(new String[]{"uddiBusinessKey", "uddiName", "uddiDescription", attrMTS });

                    try
                    {
                        // A size-limit failure from the directory is swallowed so the rows
                        // gathered before the limit are still returned; any other command failure
                        // goes to the outer handler.
                        search.execute();
                    }
                    catch(CommandException c)
                    {
                        /*
                         * Make this exception catch to catch Size Limit Exceeded that is thrown by LDAP
                         * Search.
                         */
                        if ( (c.getRootCause() != null) &&
                             ( c.getRootCause() instanceof SizeLimitExceededException) )
                        {
                            //Size limit exceeded. Results are truncated. returning the results found till now.
                        } 
                        else
                           throw c;
                    }
                    /* if nothing found return empty list */
                    if (search.getCount() == 0)
                        return businessList;

                    // Rows are read through this iterator, while getServiceInfos resets and reruns
                    // the same shared search object for each row.
                    results = search.getSearchResults();

                    // The unlimited branch is also the only one taken when sorting, since sorting
                    // forced maxRows to 0, so the sort keys are gathered only here.
                    if (maxRows == 0)
                    {
                       SearchResult busInfoResult = null;
                       Attributes searchAttrs =  null;
                       Attribute businessAttr = null;

                        /* return all si found */
                        while (results.hasNext())
                        {
                            busInfoResult = (SearchResult)results.next();
                            // createResponseBusinessInfo may return null; such rows are dropped
                            // and get no service lookup.
                            businessInfo = createResponseBusinessInfo(busInfoResult);
                            if (businessInfo != null)
                            {
                                // A null key set asks getServiceInfos for every service under this
                                // business.
                                businessInfo.setServiceInfos(getServiceInfos(busInfoResult.getName(),null));
                                businessInfos.add(businessInfo);

                                /* 
                                 * If sortByName/sortByDate is requested then set the modify
                                 * time stamp and the first name of the business info,
                                 * which are used for sorting.
                                 */
                                if (sortByNameOrDate)
                                {
                                    // The timestamp is converted to milliseconds for date sorting.
                                    // When it is missing, a date sort fails with error 10050
                                    // naming the qualifier, while a name sort carries on without a
                                    // timestamp.
                                    searchAttrs = busInfoResult.getAttributes();    
                                    businessAttr = searchAttrs.get("modifyTimeStamp");
                                    if (businessAttr != null)
                                    {
                                        businessInfo.setMTS(getMTS_to_milliSecs(
                                                        (String)businessAttr.get()));		
                                    } 
                                    else
                                    //Invalid sort is requested, throw the error
                                    {
                                        if (findQualifiers.containsSortByDateAsc())
                                           throw new UDDIException(
                                                10050,
                                                MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_findQualifiers"),"sortByDateAsc")); 
                                        else if (findQualifiers.containsSortByDateDesc())
                                           throw new UDDIException(
                                                10050,
                                                MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_findQualifiers"),"sortByDateDesc"));
                                    } 
                                    //Get the first name and set name in business Info
                                    String first_Name = ((Name) businessInfo.getNameList().get(0)).getText();
                                    // The first name is stored lowercased so name sorting ignores
                                    // case; it assumes each business info carries at least one
                                    // name.
                                    businessInfo.setFirstName(first_Name.toLowerCase());
                                }
                           }
                        }
                        //End While
                    } else
                    {
                        /* return at most maxRows */
                        int numFound = 0;
                        // numFound counts only kept infos, so rows that yield no business info do
                        // not use up the limit.
                        while (results != null && results.hasNext() && numFound < maxRows)
                        {
                            result = (SearchResult)results.next();
                            businessInfo =  createResponseBusinessInfo(result);
                            if (businessInfo != null)
                            {
                                businessInfo.setServiceInfos(getServiceInfos(result.getName(),null));
                                businessInfos.add(businessInfo);
                                numFound++;
                            }
                       }      
                    }

                    // Any unread row means the limit cut the list short.
                    if (results != null && results.hasNext())
                        truncated = true;
                    /* Call sort function if sortByNameOrDate is requested */
                    if(sortByNameOrDate)
                    {
                        /* Mark truncated if more entries than maxRows were found */ 
                        if ( (find.getMaxRowsInt() != 0 ) &&
                             ( businessList.getBusinessInfos(). getBusinessInfoList().size() > find.getMaxRowsInt()) )
                        {
                            // When sorting, every row was fetched and none is left unread, so
                            // truncation is judged instead by comparing the full list size with
                            // the caller's maxRows; for example 15 infos with maxRows 10 mark the
                            // list truncated.
                            truncated = true;
                        }
                        // BackendUddi.sort is handed the full list together with the caller's
                        // original maxRows and the qualifiers.
                        BackendUddi.sort(businessList.getBusinessInfos(). getBusinessInfoList(),find.getMaxRowsInt(), findQualifiers);
                    } 
                    businessList.setTruncated(truncated);

                    return businessList;
                }

                /*
                 * this means that tModelBag or serviceSubset/combineCategoryBags
                 * is also specified and we must AND them with the above results.
                 * Collect the matching business names to intersect them later.
                 */
                search.reset();
                // Combined path: the same entity filter runs again, asking for no attributes, only
                // to collect the names of matching businesses in finalKeys for intersection with
                // the later stages.
                search.setName(uddiDirContext);
                search.setFilter(bizEntityFilter);
                search.setSearchScope(SearchControls.ONELEVEL_SCOPE);
                search.setReturningAttributes(new String[0]); /* return only keys */
                // No limit here, because maxRows is applied only after all stages have intersected
                // their keys.
                search.setCountLimit(0);  /* no count limit */

                search.execute();
                if (search.getCount() == 0)
                    return businessList;

                results = search.getSearchResults();

                /* Add keys to a hashset to answer queries  later. */
                finalKeys = new HashSet();
                while(results.hasNext())
                {
                    result = (SearchResult)results.next();
                    // With one-level scope, getName is the business entry's own name relative to
                    // uddiDirContext; later stages derive business keys with getParentBusiness and
                    // compare them against these values.
                    finalKeys.add(result.getName());
                }
            }

            /*
             * If categoryBag is also present AND
             * check if combine or service subset.
             */
            if ( (categoryBag != null) &&
                 ((serviceSubset) || (combineCategoryBags)) )
            {
                // Category stage, run only with combineCategoryBags or serviceSubset: the
                // directory supplies candidate entries and their bags, and the per-business
                // decision is made in memory.
                String filter = null;
                SearchResult categoryInfoResult = null;
                // combineCategoryBags searches both entities and services; serviceSubset searches
                // services only.
                if (combineCategoryBags)
                   filter = getCombineCatBagFilter();
                else 
                   filter = getServiceSubsetFilter();

                // But do not alias de-reference the service object classes 
                // Though the service object classes can be alias'd
                setAliasDereferencing("never");
              
                // Subtree scope reaches the service entries below each business, and objectClass
                // is returned so entities and services can be told apart.
                search.reset();
                search.setName(uddiDirContext);
                search.setFilter(filter);
                search.setSearchScope(SearchControls.SUBTREE_SCOPE);
                // Only the object classes and the stored category bag values are needed; names
                // come from the search result itself.
                search.setReturningAttributes(new String[]{"objectClass", "uddiCategoryBag"});
                    
                search.setCountLimit(0); /* no count limit */
                    
                search.execute();
                if (search.getCount() == 0)
                     return businessList;

                results = search.getSearchResults();
    
                /*
                 * Accumulate hashmap of business keys and their cat bags based on searchscope 
                 * and combine category bags qualifiers.
                 */
                HashMap catBagMapByBiz = new HashMap();
                // catBagMapByBiz maps a business name to the union of its own bag and its
                // services' bags; catBagMapBySvc maps a service name to its bag, kept for handing
                // on to businesses that project that service. Bags are stored by reference and
                // later merges add to them.
                HashMap catBagMapBySvc = new HashMap();
                
                while(results.hasNext())
                {
                    categoryInfoResult = (SearchResult)results.next();
                    String parentBiz = null;
                    CategoryBag catBag = null;

                    /* Get the object classes of this entry */
                    Attribute attributeObjClass = (categoryInfoResult.getAttributes()).get("objectClass");

                    /* Get the catbag of this entry */
                    Attribute attr = (categoryInfoResult.getAttributes()).get("uddiCategoryBag");

                    // Entries without a stored category bag contribute nothing to either map.
                    if (attr == null)
                        continue;

                    /* Construct category Bag */
                    catBag = constructCategoryBag(attr);

                    if (combineCategoryBags)
                    {
                        // In combine mode a business entity is keyed by its own name, while a
                        // service's bag is kept per service and also credited to its parent
                        // business, found by cutting the service name at uddiBusinessKey=.
                        if (isBusinessEntity(attributeObjClass))
                        {
                            parentBiz = (categoryInfoResult.getName());
                        }
                        else if (isBusinessService(attributeObjClass))
                        {
                            String svc = (categoryInfoResult.getName());
                            parentBiz = getParentBusiness(svc);
                            CategoryBag origCatBag = (CategoryBag)catBagMapBySvc.get(svc);
                            if (origCatBag == null)
                                catBagMapBySvc.put(svc,catBag);
                            else
                                mergeCatBags(origCatBag,catBag);
                        }
                     }
                     else /* service subset */
                     {
                         // In service-subset mode every result is a service, so the per-service
                         // and parent-business bookkeeping applies without an object class check.
                         String svc = (categoryInfoResult.getName());
                         parentBiz = getParentBusiness(svc);
                         CategoryBag origCatBag = (CategoryBag)catBagMapBySvc.get(svc);
                         if (origCatBag == null)
                             catBagMapBySvc.put(svc,catBag);
                         else
                             mergeCatBags(origCatBag,catBag);

                     }
                     // Store the cat bag for the parent business, merging it if one exists already.
                     CategoryBag origCatBag =  (CategoryBag)catBagMapByBiz.get(parentBiz);
                     // The first bag seen for a business is stored as is; later ones only add the
                     // keyed references it does not yet hold, through mergeCatBags.
                     if (origCatBag == null)
                          catBagMapByBiz.put(parentBiz,catBag);
                     else /* orig exists already, lets merge them */
                     {
                          mergeCatBags(origCatBag, catBag);
                     }
                }
                /*
                 * Find the projections of the matched services and add the
                 * cat bags of those services to the projecting businesses.
                 */
                String filter2 = null;

                // This gives an empty string when no services were collected.
                filter2 = getServiceProjectionsFilter(catBagMapBySvc.keySet());

                /* If a services list exists to build a filter off of */ 
                if( filter2 != null && filter2.length() > 0)
                { 
                    //But do not alias dereference
                    setAliasDereferencing("never");

                    // Projection step: alias entries anywhere under the context that point at a
                    // collected service are found, so a business that projects a service also
                    // receives that service's category bag. Dereferencing stays off so the alias
                    // entries themselves come back.
                    search.reset();
                    search.setName(uddiDirContext);
                    search.setFilter(filter2);
                    search.setSearchScope(SearchControls.SUBTREE_SCOPE);
                    search.setReturningAttributes( new String[]{ "aliasedObjectName" });
                    search.setCountLimit(0); /* no count limit */

                    search.execute();
                    results = search.getSearchResults();

                    String svcKey = null;
                    /* Add the cat bags of the projected services to the projecting businesses */
                    while(results.hasNext())
                    {
                        CategoryBag catBag = null;
                        SearchResult resultSvc = (SearchResult)results.next();

                        //Get the business of the projection. 
                        String parentBiz = getParentBusiness(resultSvc.getName());
                        //Get the categoryBag of the parent biz
                        CategoryBag parentBizCatBag = null;
                        // Get the original service key that was alias'd
                        Attribute attr = (resultSvc.getAttributes()).get("aliasedObjectName");
                        if (attr != null && attr.size()>0)
                        {
                            // aliasedObjectName holds the full target name; stripping
                            // ",uddiDirContext" turns it into the relative form used as keys of
                            // catBagMapBySvc, e.g.
                            // uddiServiceKey=s,uddiBusinessKey=b,<uddiDirContext> becomes
                            // uddiServiceKey=s,uddiBusinessKey=b.
                            String friendlySvcKey = (String)attr.get(0);
                            svcKey = stripOffBaseContext(friendlySvcKey);
                        }
                        // The projecting business's bag gains the projected service's references;
                        // a business reached only through a projection is given the service's bag
                        // object itself.
                        parentBizCatBag = (CategoryBag)catBagMapByBiz.get(parentBiz);
                        // Get the cat bag of the aliased service
                        catBag = (CategoryBag)catBagMapBySvc.get(svcKey);
                        // No cat bag for the parent business yet, store the service's
                        if (parentBizCatBag == null)
                            catBagMapByBiz.put(parentBiz,catBag);
                        else
                            mergeCatBags(parentBizCatBag,catBag);
                    } 
                }

                /*
                 * We have our catBag maps. Walk through all businesses
                 * in catBagMap and add to businessKeys those whose
                 * cat bags match.
                 */
                Iterator catBags = catBagMapByBiz.keySet().iterator();
                // Decision per business: orLikeKeys needs a match for each tModel-key group of the
                // request; andAllKeys accepts every business in the map; otherwise every requested
                // reference must appear in the business's merged bag.
                while(catBags.hasNext())
                {
                    boolean addit = false;
                    String key = (String)catBags.next();
                    CategoryBag tstCatBag = (CategoryBag)catBagMapByBiz.get(key);
                    if (orLikeKeys)
                    {
                        if (orLikeCatBags(tstCatBag))
                            addit = true;
                    }
                    else if (andAllKeys)
                         addit = true;
                    else if (andAllCatBags(tstCatBag))
                            addit = true;
                    if (addit)
                          businessKeys.add(key);
                }
                // No business matched the category bags
                if (businessKeys.isEmpty())
                    return businessList;
                //Intersect the keys that we found with the keys that we had.
                //If we had none, use all the keys that we found.
                if ( (finalKeys == null || finalKeys.isEmpty()) )
                     finalKeys =  new HashSet(businessKeys);
                else 
                {
                     // Only businesses found by both this stage and the entity stage survive. For
                     // example finalKeys {A, B} and businessKeys {B, C} leave {B}; an empty
                     // intersection ends the search with an empty list.
                     HashSet intersectedKeys = new HashSet();
                     Iterator businessKeysIter = businessKeys.iterator();
                     while (businessKeysIter.hasNext())
                     {
                         String key = (String)(businessKeysIter.next());
                         if (finalKeys.contains(key))
                             intersectedKeys.add(key);
                     }
                     finalKeys = intersectedKeys;
                     // if empty then return;
                     if (finalKeys.isEmpty())
                         return businessList;
                }  
                // businessKeys is emptied so the tModel stage starts fresh; only finalKeys carries
                // results forward.
                businessKeys.clear(); 
            } //end if category bag && catqualifiers

            /*
             * Lets make sure to add all instances of the businessKeys we find
             * to the finalKeys result.
             */
            if (tModelBag != null)
            {
                /*
                 * fetch from ldap db with filter on all bindings. Build a map of
                 *  bindings and all tModelKeys for that binding. At the end
                 *  walk through that unique set and add matching businesses to 
                 *  appropriate list and retrieve the actual business.
                 */
                setAliasDereferencing("always");
                
                // Find the tModel instances
                search.reset();
                // tModel stage: with dereferencing set to always, the search follows alias entries
                // while looking for tModel instance infos that match the requested bag; each hit
                // names one tModelKey and lies under a binding.
                search.setName(uddiDirContext);
                search.setFilter(getTModelInstanceFilter());
                search.setSearchScope(SearchControls.SUBTREE_SCOPE);
                search.setReturningAttributes( new String[]{ "uddiTModelKey" });
                search.setCountLimit(0); /* no count limit */
                    
                search.execute();
                if (search.getCount() == 0)
                    return businessList;
                results = search.getSearchResults();
                String childDn = null;
                ArrayList tModelKeys = null;

                //Accumlate all the uddiBindingKeys map with tModelKeyList
                HashMap tModelsMap = new HashMap();
                // Builds tModelsMap from the binding part of each hit's name to the distinct
                // tModel keys found under that binding.
                while(results.hasNext())
                {
                    result = (SearchResult)results.next();

                    //Get the parent Binding key
                    String parentBinding = getParentBinding(result.getName());

                    // Get the tModelKey from the result
                    Attribute attr = (result.getAttributes()).get("uddiTModelKey");
                    String returnTModelKey = null;
                    // Hits that lack uddiTModelKey are skipped.
                    if (attr != null)
                       returnTModelKey =((String)attr.get()).toLowerCase();
                    else
                        continue;
                    // Accumulate keys
                    tModelKeys = (ArrayList)tModelsMap.get(parentBinding);
                    if (tModelKeys == null)
                    {
                        tModelKeys = new ArrayList();
                        // Keys are stored lowercased so andAllTModelBags can compare them with the
                        // requested keys regardless of case.
                        tModelKeys.add(returnTModelKey.toLowerCase());
                        tModelsMap.put(parentBinding,tModelKeys);
                    }
                    else if (!tModelKeys.contains(returnTModelKey.toLowerCase()))
                        tModelKeys.add(returnTModelKey.toLowerCase());
                }
                // Find appropriate business service using above results for appropriate
                // uddiBusinessKey 
                Set childDnKeys = tModelsMap.keySet();
                Iterator childDns = childDnKeys.iterator();

                HashSet matchedChildrens = new HashSet();
                // A binding matches when it holds every requested tModel key, or unconditionally
                // when andAllKeys is set. With requested keys {k1, k2}, a binding holding [k1]
                // fails and one holding [k1, k2, k3] passes. Each match records its business, its
                // service under that business in services, and the binding name for the projection
                // lookup.
                while (childDns.hasNext())
                {
                    childDn = (String)childDns.next();
                    tModelKeys = (ArrayList)tModelsMap.get(childDn);
                    
                    // If all is set 
                    if (andAllKeys)
                    {
                        businessKeys.add(getParentBusiness(childDn));
                        updateMatchedServicesTable(childDn,services);
                        matchedChildrens.add(childDn); 
                        continue;
                    }  
                    else
                    {
                        // or like is set or default
                        if (andAllTModelBags(tModelKeys))
                        {
                            businessKeys.add(getParentBusiness(childDn));
                            updateMatchedServicesTable(childDn, services);  
                            matchedChildrens.add(childDn); 
                        } 
                    }
                }

                // Add the businesses that project the matched services.
                if (!matchedChildrens.isEmpty())
                    processReferencingBusinesses(matchedChildrens, businessKeys, services);

                /*
                 * Intersect the keys found here with the keys found so far
                 */
                if ( (finalKeys == null || finalKeys.isEmpty())) 
                    finalKeys = new HashSet(businessKeys); 
                else
                {
                    // Same intersection as the category stage; when no earlier keys exist and
                    // nothing matched here, finalKeys becomes an empty set and the check below
                    // returns the empty list.
                    HashSet intersectedKeys = new HashSet();
                    Iterator childparentkeys = businessKeys.iterator();
                    while (childparentkeys.hasNext())
                    {
                        String key1 =(String)(childparentkeys.next());
                        if (finalKeys.contains(key1))
                            intersectedKeys.add(key1);
                    }
                    if (intersectedKeys.isEmpty())
                        return businessList;
                    else
                        finalKeys = intersectedKeys; 
                }      
            } /* end tModelInstanceInfo */

            /*
             * Nothing matched all the criteria
             */
            if (finalKeys == null || finalKeys.size() == 0)
                    return businessList;
            
               
            // Final fetch of all surviving businesses in one one-level search.
            // getMatchingBusinesses sets no dereferencing mode, so the search runs with whichever
            // mode the last stage left.
            results = getMatchingBusinesses(finalKeys);
           
            /* Build business infos for anyone in list
             * Honor maxRows: return at most max rows,
             */

            if (maxRows == 0)
            {
                SearchResult busInfoResult = null;
                Attributes attrs = null;
                HashSet serviceKeys = null;
                Attribute businessAttr = null;
                /* return all si found */
                while (results.hasNext())
                {
                    busInfoResult = (SearchResult)results.next();
                    String attrName = busInfoResult.getName();

                    businessInfo = createResponseBusinessInfo(busInfoResult);
                    if (businessInfo != null)
                    {
                        // services is filled only by the tModel stage. When it has entries, a
                        // business listed there shows only its matched services and any other
                        // business shows an empty service list; when it is empty, every business
                        // shows all its services.
                        if (services.size() > 0)
                        {
                            if (services.containsKey(attrName))
                            {
                                serviceKeys = (HashSet)services.get(attrName);
                                // getServiceInfos restricts its search to the given service names
                                // through getBusinessServicesFilter.
                                businessInfo.setServiceInfos(getServiceInfos(attrName,serviceKeys));
                            }
                            else
                                businessInfo.setServiceInfos(new ServiceInfos());    
                        }
                        else
                            businessInfo.setServiceInfos(getServiceInfos(busInfoResult.getName(), null));
                        // Same sort-key handling as the fast path: a missing timestamp fails only
                        // date sorts, and the lowercased first name is always stored.
                        if (sortByNameOrDate)
                        {
                            attrs = busInfoResult.getAttributes();

                            /*
                             * Set the modify time stamp in business Info
                             */
                            businessAttr = attrs.get(attrMTS);
                            if (businessAttr != null)
                            {
                                 businessInfo.setMTS(getMTS_to_milliSecs(
                                   (String)businessAttr.get()));
                            } 
                            else
                            //Invalid sort is requested, throw the error
                            {
                                if (findQualifiers.containsSortByDateAsc())
                                     throw new UDDIException(
                                         10050,
                                         MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_findQualifiers"),"sortByDateAsc"));
                                 else if (findQualifiers.containsSortByDateDesc())
                                     throw new UDDIException(
                                         10050,
                                         MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_findQualifiers"),"sortByDateDesc"));
                             }

                             // Get the first name and set name in business Info
                             String firstName = ((Name) businessInfo.getNameList().get(0)).getText();
                             businessInfo.setFirstName(firstName.toLowerCase());
                        }
                        businessInfos.add(businessInfo);
                    }
                }
            } else
            {
                /* return at most maxRows */
                int numFound = 0;
                String attrName = null;
                SearchResult busInfoResult = null;
                HashSet serviceKeys = null;
                // This bounded branch never runs with a sort, since any sort qualifier forced
                // maxRows to 0.
                while (results != null && results.hasNext() && numFound < maxRows)
                {
                    busInfoResult = (SearchResult)results.next();
                    businessInfo = createResponseBusinessInfo(busInfoResult);
                    attrName = busInfoResult.getName();
                    if (businessInfo != null)
                    {
                        if (services.size() > 0)
                        {
                            if (services.containsKey(attrName))
                            {
                                serviceKeys = (HashSet)services.get(attrName);
                                businessInfo.setServiceInfos(getServiceInfos(attrName,serviceKeys));
                            }
                            else
                                businessInfo.setServiceInfos(new ServiceInfos()); 
                        }
                        else
                            businessInfo.setServiceInfos(getServiceInfos(busInfoResult.getName(), null));
                        /* Add this business */
                        businessInfos.add(businessInfo);
                        numFound++;
                    }
                    
                }
            }

            // Rows left unread mean maxRows cut the list; when sorting, the results were read to
            // the end and the size check below decides instead.
            if (results.hasNext())
                truncated = true;
            /* 
             * Sort the list if a sort is requested.
             */ 
            if (sortByNameOrDate)
            {
                /* Mark truncated if more entries than maxRows were found */ 
                if ( (find.getMaxRowsInt() != 0) &&  
                     ( businessList.getBusinessInfos(). getBusinessInfoList().size() > find.getMaxRowsInt()) )
                {
                    truncated = true;
                }
                BackendUddi.sort(businessList.getBusinessInfos(). getBusinessInfoList(),find.getMaxRowsInt(),findQualifiers);
            }
            businessList.setTruncated(truncated);
        }  // end try
        catch (CommandException c)
        {
            // LDAP failures become UDDI errors: a lost connection gives 101, busy gives 10400, and
            // every other result code gives 10500, with only the logging differing between the
            // branches below.
            if (c instanceof LdapException)
            {
                LdapException le = (LdapException)c;
                int errorCode = le.getLdapResultCode();
                // Tested before the result code, so a communication failure reports 101 whatever
                // code came with it.
                if (le.getRootCause() instanceof CommunicationException)
                {
                    if(logger.isLoggable(Level.WARNING))
                    {
                        logger.warning(Messages.getString("UDDI_MSG_Directory_Communication_Error"));
                        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                                                            new Object[] { new Integer(errorCode) }));
                        logger.warning(le.getMessage());
                    }
                    throw new UDDIException(101,Messages.getString("UDDI_MSG_Directory_Communication_Error"));
                }
                
                //No such object
                if(errorCode == 32)
                {
                    // Result code 32 is noSuchObject, logged here as a BusinessEntity that could
                    // not be found.
                    if(logger.isLoggable(Level.WARNING))
                    {
                        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_find_the_UDDI_object"),new Object[] { "BusinessEntity" }));
                        logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
                                                            new Object[] { new Integer(errorCode) }));
                        logger.warning(le.getMessage());
                    }
                    throw new UDDIException(10500,Messages.getString("UDDI_MSG_Directory_Server_Error"));
                }
                    
                // Codes 1, 2 and 80 are the LDAP operationsError, protocolError and other results;
                // they get the same 10500 mapping as the final branch.
                if(errorCode == 1 ||
                   errorCode == 2 || 
                   errorCode == 80)
                {
                    if(logger.isLoggable(Level.FINE))
                        logger.fine("LDAP processing error " + errorCode + le.getMessage());
                 
                    throw new UDDIException(10500,Messages.getString("UDDI_MSG_Directory_Server_Error"));
                } else if (errorCode == 51)
                {
                    if(logger.isLoggable(Level.FINE))
                        logger.fine("LDAP processing error " + errorCode + le.getMessage());
                    
                    // Code 51 is the LDAP busy result, so the caller gets the server-busy error
                    // 10400.
                    throw new UDDIException(10400,Messages.getString("UDDI_MSG_Server_busy"));
                } else
                {
                    if(logger.isLoggable(Level.FINE))
                        logger.fine("LDAP processing error " + errorCode + le.getMessage());
                    
                    throw new UDDIException(10500,Messages.getString("UDDI_MSG_Directory_Server_Error"));
                }                 
            } else
            {
                /* Unexpected exception */
                throw new UDDIException(10500,Messages.getString("UDDI_MSG_Internal_Server_Error"));
            }
        }
        catch (NamingException nme)
        {
            // Raised by attribute reads such as Attribute.get; reported as an internal error, with
            // the explanation logged only at fine level.
            if(logger.isLoggable(Level.WARNING))
                logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Exception_in_module"),new Object[] {"NamingException","find_Business"}));
            if(logger.isLoggable(Level.FINE))
                logger.fine(nme.getExplanation());
            
            throw new UDDIException(10500,Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
        catch (Exception e)
        {
            // Any other exception from the try block, including runtime failures from the helpers,
            // ends as error 10500.
            if(logger.isLoggable(Level.WARNING))
                logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Exception_in_module"),new Object[] {"Exception","find_Business"}));
            if(logger.isLoggable(Level.FINE))
                logger.fine(e.getMessage());
                
            throw new UDDIException(10500,Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
        
        // Reached only after the final stage has filled the list; all earlier exits return
        // businessList directly.
        return businessList;
    }

    /**
     * True when any objectClass value equals uddiBusinessEntity ignoring case; a null or empty
     * attribute gives false.
     */
    private boolean isBusinessEntity(Attribute objclass) throws NamingException
    {
        if (objclass == null || objclass.size()<=0)
            return false;
        
        for (int i = 0,len = objclass.size(); i < len; i++)
        {
            String className = (String) objclass.get(i);
            if (className.equalsIgnoreCase("uddiBusinessEntity"))
                return true;
        }
        return false;
    }

    /**
     * Parses each stored value into a KeyedReference with KeyedReference.createObjectInstance,
     * skipping values that yield null. A null or empty attribute gives null rather than an empty
     * bag.
     */
    private CategoryBag constructCategoryBag(Attribute attribute) throws NamingException
    {
        CategoryBag catBag = null;

        if (attribute == null || attribute.size()<=0)
            return null;

        catBag = new CategoryBag();
        for (int i = 0,len = attribute.size(); i < len; i++)
        {
            KeyedReference kr =
                (KeyedReference) KeyedReference.createObjectInstance((String) attribute.get(i));
            if (kr != null)
                catBag.addKeyedReference(kr);
        }
        return catBag;
    }
    
    /**
     * Records the service of a matched binding under its business in services, a map from business
     * name to a set of service names. For key uddiBindingKey=x,uddiServiceKey=s,uddiBusinessKey=b
     * the set for uddiBusinessKey=b gains uddiServiceKey=s.
     */
    private void updateMatchedServicesTable(String key, HashMap services)
    {
        String parentBiz = getParentBusiness(key);
        String svcKey = getParentService(key);
      
        if (services.containsKey(parentBiz))
        {
                ((HashSet)services.get(parentBiz)).add(svcKey);
        }
        else 
        {
            HashSet svcKeys = new HashSet();
            svcKeys.add(svcKey);
            services.put(parentBiz,svcKeys);
        }
    }
    
    /**
     * Adds businesses that project a matched service. Each binding name is passed through
     * getParentDN, one alias search collects the entries that point at the resulting names, and
     * each alias's business joins businessKeys while the projected service's name joins that
     * business's set in services, so the final listing shows the projected service under it.
     */
    private void processReferencingBusinesses(HashSet childrenDns,
                                              HashSet businessKeys,
                                              HashMap services)
            throws CommandException, UDDIException, NamingException
    {
        Iterator childrens = null;
        String childDn = null;
        
        SearchResult result = null;
        HashSet projectionOfChildrenDns = new HashSet();
        Attribute outputAttr = null;
        
        childrens = childrenDns.iterator();
        while (childrens.hasNext())
        {
                 childDn = (String) childrens.next();
                 projectionOfChildrenDns.add(getParentDN(childDn)); 
        }

        // Aliases must not be followed here, or the search would return the projected services
        // instead of the alias entries that reveal the projecting business.
        setAliasDereferencing("never");
        search.reset();
        search.setName(uddiDirContext);
        search.setFilter(getServiceProjectionsFilter(projectionOfChildrenDns));
        search.setSearchScope(SearchControls.SUBTREE_SCOPE);
        search.setReturningAttributes( new String[]{ "aliasedObjectName"});
        search.setCountLimit(0); /* no count limit */
        
        search.execute();
        Iterator temp_results = null;
        temp_results = search.getSearchResults();
        while (temp_results.hasNext())
        {
                //Add the business of the projection
                result = (SearchResult)temp_results.next();
                String biz =  getParentBusiness(result.getName());

                businessKeys.add(biz);
                // aliasedObjectName holds the full target name; getParentService keeps only its
                // uddiServiceKey=... component, the same form updateMatchedServicesTable stores.
                outputAttr = ((result.getAttributes()).get("aliasedObjectName"));
                String svc = getParentService((String)outputAttr.get(0));
                //Add service keys for this business
                if (services.containsKey(biz))
                {
                        ((HashSet)services.get(biz)).add(svc);
                }
                else
                {
                        HashSet svcKeys = new HashSet();
                        svcKeys.add(svc);
                        services.put(biz,svcKeys);
                }
        }
    }
    
    /**
     * Fetches the entries for the given business names in one one-level search with no count
     * limit, adding modifyTimeStamp to the returned attributes when any sort qualifier is present,
     * and hands back the result iterator. The caller passes a non-empty set, since an empty one
     * would yield an empty filter string.
     */
    private Iterator getMatchingBusinesses(HashSet inbusinesses) throws CommandException
    {
        String attrMTS = null;

        search.reset();
        search.setName(uddiDirContext);
        search.setFilter(getBusinessesFilter(inbusinesses));
        search.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        if ((findQualifiers != null) && 
            (findQualifiers.containsSortByNameAsc() ||
            findQualifiers.containsSortByNameDesc() ||
            findQualifiers.containsSortByDateAsc() ||
            findQualifiers.containsSortByDateDesc()) )  
             attrMTS = "modifyTimeStamp";
        search.setReturningAttributes(new String[]{"uddiBusinessKey", "uddiName", "uddiDescription", attrMTS });
        search.setCountLimit(0);
        
        search.execute();
        
        return search.getSearchResults();
    }
    
    /**
     * Builds a filter for service entries named by the given relative names. {uddiServiceKey=s1}
     * gives (&(objectClass=uddiBusinessService)(uddiServiceKey=s1)); two names give
     * (&(objectClass=uddiBusinessService)(|(uddiServiceKey=s1)(uddiServiceKey=s2))) in HashSet
     * iteration order; an empty set gives an empty string.
     */
    private String getBusinessServicesFilter(HashSet keys)
    {
        /* Should never get count = 0, since that's the only reason we got called */
        StringBuffer sb = new StringBuffer();

        for (Iterator i = keys.iterator(); i.hasNext(); )
        {
           sb.append('(');
           sb.append((String) i.next());
           sb.append(')');
        }

        // The (| wrapper is added only for two or more terms, since a single term needs none.
        if (keys.size() > 1)
        {
            sb.insert(0, "(|");
            sb.append(")");
        }

        if (sb.length() > 0)
        {
            sb.insert(0, "(&(objectClass=uddiBusinessService)");
            sb.append(')');
        }
      
        return sb.toString();
    }

    /**
     * Builds a filter for alias entries whose aliasedObjectName is one of the given relative names
     * completed with uddiDirContext. One key uddiServiceKey=s,uddiBusinessKey=b gives
     * (&(objectClass=alias)(aliasedObjectName=uddiServiceKey=s,uddiBusinessKey=b,<uddiDirContext>)).
     * An empty set gives an empty string, which the category stage tests before searching.
     */
    private String getServiceProjectionsFilter(Set inKeys)
    {
        StringBuffer sb = new StringBuffer();
        int size = inKeys.size();

        if (size > 0)
            sb.append("(&(objectClass=alias)");
        if (size > 1)
            sb.append("(|");

        for (Iterator keys = inKeys.iterator(); keys.hasNext(); )
        {
            sb.append("(aliasedObjectName=");
            sb.append((String)keys.next());
            sb.append(',');
            sb.append(uddiDirContext);
            sb.append(')');
        }
        if (size > 1)
            sb.append(")");
        if (size > 0)
            sb.append(')');

        return sb.toString();
    }
    
    /**
     * Same construction as getBusinessServicesFilter but for business entities:
     * {uddiBusinessKey=b} gives (&(objectClass=uddiBusinessEntity)(uddiBusinessKey=b)), and an
     * empty set gives an empty string.
     */
    private String getBusinessesFilter(HashSet keys)
    {
        StringBuffer sb = new StringBuffer();

        for (Iterator i = keys.iterator(); i.hasNext(); )
        {
           sb.append('(');
           sb.append((String) i.next());
           sb.append(')');
        }

        if (keys.size() > 1)
        {
            sb.insert(0, "(|");
            sb.append(')');
        }

        if (sb.length() > 0)
        {
            sb.insert(0, "(&(objectClass=uddiBusinessEntity)");
            sb.append(')');
        }
      
        return sb.toString();
    }

    // Adds the keyed references of the source bag that the destination bag lacks.
    private void mergeCatBags(CategoryBag destCatBag, CategoryBag srcCatBag)
    {
        // Duplicates are judged by isKeyedRefInCatBag, which relies on KeyedReference equality,
        // not on the case-insensitive compareKeyedRefs used for matching. A null bag on either
        // side leaves the destination unchanged; for example destination {r1} and source {r1, r2}
        // leave the destination as {r1, r2}.
        Iterator srcKeyedRefs;
        if (destCatBag == null)
            return;
        if (srcCatBag == null)
            return;

        srcKeyedRefs = srcCatBag.getKeyedReferencesList().iterator();  
        while (srcKeyedRefs.hasNext())
        {
            KeyedReference srcKeyedRef = (KeyedReference)srcKeyedRefs.next();
            // do catagory bag content match
            if  (!isKeyedRefInCatBag(destCatBag,srcKeyedRef))
            {
                 destCatBag.addKeyedReference(srcKeyedRef); 
            }
        }
    }

    /**
     * True only when the bag is non-empty and its list contains an equal KeyedReference; an empty
     * bag always gives false.
     */
    private boolean isKeyedRefInCatBag(CategoryBag catBag, KeyedReference keyRef)
    {
        if ( ( catBag.count() != 0 ) &&
             ( catBag.getKeyedReferencesList().contains(keyRef) ) )
        {
            // A Match
            return true;
        }
        return false;
    }

    //Returns the name with out the basecontext.
    private String stripOffBaseContext(String dnName)
    {
         int contextIndex = 0;
         // Find the context String in the dnName
         StringBuffer fullyQualifiedBaseContext= new StringBuffer();
         fullyQualifiedBaseContext.append(",").append(uddiDirContext);
         // Cuts at the first occurrence of "," followed by uddiDirContext; when that suffix is
         // absent the whole name is returned.
         contextIndex = dnName.indexOf(fullyQualifiedBaseContext.toString());
         if ( contextIndex != -1)
             return dnName.substring(0,contextIndex);
         else
             return( dnName.substring(0));
    }
    
    /**
     * Lists the service infos under one business, named relative to uddiDirContext. A null set
     * lists all services through getBusinessServiceFilter, while a set restricts the search to
     * those names. Alias problems trigger one retry without dereferencing, a missing business
     * yields an empty list, and other LDAP failures propagate to findBusiness.
     */
    private ServiceInfos getServiceInfos(String businessKey, HashSet services) throws CommandException, NamingException, UDDIException
    {
        ServiceInfos serviceInfos = null;
        SearchResult result = null;
        Iterator results = null;
        String filter;
        ArrayList parentRecords = new ArrayList();
        ArrayList svcKeys = new ArrayList();
        
        /* dereference all the services */
        setAliasDereferencing("always");

        search.reset();
        // The base is the business entry itself and one-level scope returns only its direct
        // children, which are its services and projections.
        search.setName(businessKey + ',' + uddiDirContext);
        if (services != null)
            filter = getBusinessServicesFilter(services);
        else
            filter = getBusinessServiceFilter();
        
        search.setFilter(filter);
        search.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        search.setReturningAttributes( new String[]{ "uddiServiceKey", "uddiName", "uddiBusinessKey", "uddiIsProjection"});
        search.setCountLimit(0); /* no count limit */
        
        try
        {
            search.execute();
        }
        catch(CommandException ce)
        {
            if (!(ce instanceof LdapException) )
              throw ce;
            
            LdapException e = (LdapException)ce;
            int errorCode = e.getLdapResultCode();
            //This is thrown when a bad alias is found.
            //Retry the search again 
            if(errorCode == 33 || errorCode == 36)
            {
                //Found a dead alias for the business...re-try the search again
                if (logger.isLoggable(Level.FINE))
                {
                    // Codes 33 and 36 are the LDAP aliasProblem and aliasDereferencingProblem
                    // results; the search is rebuilt and rerun with dereferencing off, so alias
                    // entries come back as they are instead of being followed.
                    logger.fine("Broken Alias found under business" + businessKey);
                    logger.fine(errorCode + e.getMessage());
                }
             
                //Lets not alias deref the search
                setAliasDereferencing("never");
                //Re-try it again
                search.reset();
                search.setName(businessKey + ',' + uddiDirContext);
                if (services != null)
                    filter = getBusinessServicesFilter(services);
                else
                    filter = getBusinessServiceFilter();
                search.setFilter(filter);
                search.setSearchScope(SearchControls.ONELEVEL_SCOPE);
                search.setReturningAttributes( new String[]{ "uddiServiceKey", "uddiName", "uddiBusinessKey", "uddiIsProjection"});
                search.setCountLimit(0); /* no count limit */
                // A failure on the retry is not caught here and goes to the caller.
                search.execute();
            }  else if (errorCode == 32)  
            {
                // Code 32 is noSuchObject for the base entry, so this business shows no services
                // instead of failing the whole find.
                ServiceInfos retServiceInfos = new ServiceInfos(); 
                return retServiceInfos;
            }
            else
                throw ce;
        }  
        
        serviceInfos = new ServiceInfos();
        Attribute attr = null;
        parentRecords = new ArrayList();
        results = search.getSearchResults();
        svcKeys = new ArrayList();

        /*
         * Lets load the service records and the alias records
         * in their own lists so that we can do some more 
         * processing if we find any alias entries. Keep 
         * track of the distinct child service keys. 
         * Fill in their parent service info records
         * if applicable. 
         */
        while (results.hasNext())
        {
            // Entries whose uddiIsProjection is "true" (ignoring case) are held back in
            // parentRecords; all others become service infos at once, and their names, passed
            // through getName, are collected in svcKeys.
            result = (SearchResult)results.next();
            String dnKey = getName(result.getName());
            Attribute isProjection = (result.getAttributes()).get("uddiIsProjection");
            if (isProjection != null && ((String)isProjection.get()).equalsIgnoreCase("true"))
            {
                //keep alias entries in a temp list
                parentRecords.add(result); 
            }
            else
            {
                //Keep track of child service keys. 
                svcKeys.add(dnKey);
                ServiceInfo si = BackendServiceUddi.createResponseServiceInfo(result);
                if (si != null)
                    serviceInfos.add(si);
            }
        }

        /*
         * Retrieve the list from the parent service list.
         * If the child service with this alias key was 
         * already processed, then skip it. Just take the
         * service info record and process the 
         * next distrinct parent service.
         */
        if (!parentRecords.isEmpty())
        {
            String aliasKey = null;
            ServiceInfo si  = null;
            // With no plain services, every projection entry is returned.
            if (serviceInfos.size() == 0 )
            {
                 //No plain services found, return all the projections.
                 for (Iterator i = parentRecords.iterator(); i.hasNext() ; )
                 {
                      result = (SearchResult)i.next();
                      si = BackendServiceUddi.createResponseServiceInfo(result);
                      if (si != null)
                          serviceInfos.add(si);
                 }
                 return serviceInfos;
            }
            
            // Otherwise a projection entry is added only when its uddiServiceKey value is not
            // already contained in svcKeys.
            for (Iterator i = parentRecords.iterator(); i.hasNext() ; )
            {
                boolean found = false; 
                result = (SearchResult)i.next();
                attr = (result.getAttributes()).get("uddiServiceKey");
                if (attr != null)
                    aliasKey = (String)attr.get();
                for (Iterator j = svcKeys.iterator(); j.hasNext(); )
                {
                    if (svcKeys.contains(aliasKey))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                     si = BackendServiceUddi.createResponseServiceInfo(result);
                     if (si != null)
                         serviceInfos.add(si);
                }
            }
        }
       return serviceInfos;
   }
   
   /**
    * Filter for service entries matching the request's category bag, or an empty string when the
    * bag is absent or yields no condition. The true flag sits in the position
    * getBusinessEntityFilter fills from the orAllKeys qualifier; the per-business judgment is made
    * afterwards in memory.
    */
   private String getServiceSubsetFilter()
    {
        String catBagFilter = null;
        StringBuffer sb = new StringBuffer();

        if (categoryBag != null)
        {
            catBagFilter = BackendUddi.getCategoryBagFilter(categoryBag, true, false, false,false);  
            if (catBagFilter.length() != 0)
            {
                sb.insert(0, "(&(objectClass=uddiBusinessService)");
                sb.append(catBagFilter);
                sb.append(')');
            }
        }

        return sb.toString();
    }

    /**
     * Same as getServiceSubsetFilter but accepting either business entities or services, so in
     * combine mode a business's own bag and its services' bags are all gathered.
     */
    private String getCombineCatBagFilter()
    {
        String catBagFilter = null;
        StringBuffer sb = new StringBuffer();

        if (categoryBag != null)
        {
            catBagFilter = BackendUddi.getCategoryBagFilter(categoryBag, true, false, false,false);
            if (catBagFilter.length() != 0)
            {
                sb.insert(0, "(&(|(objectClass=uddiBusinessEntity)(objectClass=uddiBusinessService))");
                sb.append(catBagFilter);
                sb.append(')');
            }
        }

        return sb.toString();
    }

    /**
     * ANDs the entity object class with each non-empty partial filter produced by the BackendUddi
     * helpers for names, discovery URLs, identifier bag and category bag. With only names given
     * the result is (&(objectClass=uddiBusinessEntity)<name filter>); with no usable part it is an
     * empty string, which findBusiness takes as a signal to skip the entity stage.
     */
    private String getBusinessEntityFilter() throws MalformedUUIDException
    {
        StringBuffer sb = new StringBuffer();
        String str = null;
        
        /*
         *  Name is not an obligatory component of uddi.xml
         */
        if (!name.isEmpty())
        {
            // Without qualifiers every flag passed to the helpers is false.
            if (findQualifiers != null)
                str = BackendUddi.getNameFilter(name, findQualifiers.containsExactNameMatch());
            else
                str = BackendUddi.getNameFilter(name, false);
            
            if (str.length() != 0)
                sb.append(str);
           
        }

        /*
         * discoveryUrls is not an obligatory component of uddi.xml
         */
        if (discoveryUrls != null)
        {
            str = BackendUddi.getDiscoveryURLsFilter(discoveryUrls);
            if (str.length() != 0)
                sb.append(str);
        }

        /*
         * IdentifierBag is not an obligatory component of uddi.xml
         */
        if (identifierBag != null)
        {
            // The identifier bag helper receives the andAllKeys and orLikeKeys qualifiers directly
            // from the request.
            if (findQualifiers != null)
                str = BackendUddi.getIdentifierBagFilter(identifierBag, findQualifiers.containsAndAllKeys(), findQualifiers.containsOrLikeKeys());
            else
                str = BackendUddi.getIdentifierBagFilter(identifierBag, false, false);
            
            if (str != null && str.length() != 0)
                sb.append(str);
        }

        /*
         * CategoryBag is not an obligatory component of uddi.xml
         */
        if (categoryBag != null)
        {
            // The category bag is added here even with combine or service-subset, with those two
            // qualifiers passed on to getCategoryBagFilter to shape its term.
            if (findQualifiers != null)
                str =  BackendUddi.getCategoryBagFilter(categoryBag, findQualifiers.containsOrAllKeys(), findQualifiers.containsOrLikeKeys(), findQualifiers.containsCombineCategoryBags(),findQualifiers.containsServiceSubset());
            else
                str =  BackendUddi.getCategoryBagFilter(categoryBag, false, false, false,false);

            if (categoryBag != null && str.length() != 0)
                sb.append(str);
        }

        if (sb.length() > 0)
        {
            sb.insert(0, "(&(objectClass=uddiBusinessEntity)");
            sb.append(')');
        }

        return sb.toString();
    }

    /**
     * Filter for tModel instance info entries matching the requested tModel bag, or an empty
     * string when the bag is absent or yields no condition.
     */
    private String getTModelInstanceFilter()
    {
        String tModelBagFilter = null;
        StringBuffer sb = new StringBuffer();

        if (tModelBag != null)
        {
            tModelBagFilter = BackendUddi.getTModelBagFilter(tModelBag);
            if (tModelBagFilter.length() != 0)
            {
                sb.insert(0,"(&(objectClass=uddiTModelInstanceInfo)");
                sb.append(tModelBagFilter);
                sb.append(')');
            }
        }
        return sb.toString();
    }

    /**
     * True when every requested tModel key, lowercased, is in the binding's list. Keys requested
     * [K1, K2] against list [k1] give false; against [k1, k2] give true. An empty request bag
     * gives true.
     */
    private boolean andAllTModelBags(ArrayList l)
    {
        List tModelKeyList = tModelBag.getTModelKeyList();
        Iterator t = tModelKeyList.iterator();
        while(t.hasNext())
        {
            if (!l.contains(((TModelKey) t.next()).getText().toLowerCase()))
                return false;
        }
        return true;
    }

    /**
     * True as soon as any reference of origCatBag matches any reference of tstCatBag under
     * compareKeyedRefs; an empty origCatBag gives false.
     */
    private boolean orAllCatBags(CategoryBag origCatBag, CategoryBag tstCatBag)
    {
        Iterator origKeyedRefs = origCatBag.getKeyedReferencesList().iterator();  
        while (origKeyedRefs.hasNext())
        {
             KeyedReference origKeyedRef = (KeyedReference)origKeyedRefs.next();
             Iterator tstkeyedRefs = tstCatBag.getKeyedReferencesList().iterator();
             do
             {
                 if (!tstkeyedRefs.hasNext())
                     break;
                 KeyedReference tstKeyedRef = (KeyedReference)tstkeyedRefs.next();
                 if (compareKeyedRefs(origKeyedRef,tstKeyedRef))
                     return true; 
             } while(true);
        } 
        return false;
   }

    /**
     * True when every reference in the request's category bag has a match in the given bag under
     * compareKeyedRefs; an empty request bag gives true.
     */
    private boolean andAllCatBags(CategoryBag origCatBag)
    {
        Iterator origKeyedRefs = categoryBag.getKeyedReferencesList().iterator();  
        while (origKeyedRefs.hasNext())
        {
             boolean foundKeyedRef = false;
             KeyedReference origKeyedRef = (KeyedReference)origKeyedRefs.next(); 
             Iterator destKeyedRefs = origCatBag.getKeyedReferencesList().iterator();
             while (destKeyedRefs.hasNext())
             {
                 KeyedReference destKeyedRef = (KeyedReference)destKeyedRefs.next();
                 if (compareKeyedRefs(origKeyedRef,destKeyedRef))
                 {
                     foundKeyedRef = true;
                     break;
                 }
             } 
             if (!foundKeyedRef)
                 return false;
        } 
        return true; 
    }

    /**
     * Groups the request's references by tModel key and needs each group to match at least one
     * reference in srcCatBag. Request {(T1,a), (T1,b), (T2,c)} against bag {(T1,b), (T2,x)}: group
     * T1 matches b, group T2 has no match, so the result is false.
     */
    private boolean orLikeCatBags(CategoryBag srcCatBag)
    {
        HashSet uniqueTModelKeys = new HashSet();
        Iterator catBag1Entries = categoryBag.getKeyedReferencesList().iterator(); 

        while (catBag1Entries.hasNext())
        {
              CategoryBag compareBag = new CategoryBag();
              KeyedReference srcKeyedRef = (KeyedReference)catBag1Entries.next();
              String tModelKey = srcKeyedRef.getTModelKey();
              if (uniqueTModelKeys.contains(tModelKey))
                    continue;
              else
              {
                 uniqueTModelKeys.add(tModelKey);
              }
    
              Iterator srcKeyedRefs = categoryBag.getKeyedReferencesList().iterator();  
              while (srcKeyedRefs.hasNext())
              {
                    KeyedReference origKeyedRef = (KeyedReference)srcKeyedRefs.next();
                    // collect the references with the same tModel key
                    if (tModelKey.equalsIgnoreCase(origKeyedRef.getTModelKey()))
                    {
                        compareBag.addKeyedReference(origKeyedRef);
                    }
              }
              if (!orAllCatBags(compareBag,srcCatBag))
                   return false;
       }
       return true;
    }

    /**
     * Two references match when their tModel keys and key values are equal ignoring case; for the
     * one tModel key in the literal below, key names must also match. String.valueOf turns a null
     * key name into "null", so two missing key names compare equal.
     */
    private boolean compareKeyedRefs(KeyedReference rKeyedRef, KeyedReference lKeyedRef)
    {
         // t-model check always checked
         if (!rKeyedRef.getTModelKey().equalsIgnoreCase(lKeyedRef.getTModelKey()) )
             return false;
 
         // Key names are only compared for this tModel.
         if ( ("uuid:A035A07C-F362-44dd-8F95-E2B134BF43B4".equalsIgnoreCase(rKeyedRef.getTModelKey())) &&
                          (!String.valueOf(rKeyedRef.getKeyName()).equalsIgnoreCase(String.valueOf(lKeyedRef.getKeyName())) ) )
             return false;
 
         // Key values are compared ignoring case; getKeyValue must be non-null on the first
         // reference.
         if (!rKeyedRef.getKeyValue().equalsIgnoreCase(lKeyedRef.getKeyValue()))
             return false;
         return true;
    }

    /**
     * Returns the name from uddiBindingKey= to its end, dropping the components in front; the name
     * must contain that marker or substring fails on index -1.
     */
    private String getParentBinding(String dn)
    {
       int j = dn.indexOf("uddiBindingKey=");
       String  projServiceBinding = dn.substring(j);
       return(projServiceBinding);
    }
   
    /**
     * Returns the name from uddiBusinessKey= to its end, e.g. uddiServiceKey=s,uddiBusinessKey=b
     * gives uddiBusinessKey=b; the marker must be present.
     */
    private String getParentBusiness(String dn)
    {
        int j = dn.indexOf("uddiBusinessKey=");
        String projService = null;
        projService = dn.substring(j);
        return(projService);
    }

    /**
     * Returns only the uddiServiceKey=... component, up to the next comma.
     * uddiBindingKey=x,uddiServiceKey=s,uddiBusinessKey=b gives uddiServiceKey=s; a comma must
     * follow the component.
     */
    private String getParentService(String dn)
    {
        int j = dn.indexOf("uddiServiceKey=");
        int k = dn.indexOf(",",j);
        String  projService = dn.substring(j,k);

        return(projService);
    }

    /**
     * Copies the request's arguments into the fields the rest of the class reads; it must run at
     * the start of each findBusiness call, or the previous request's values remain.
     */
    private void setRequestArguments(FindBusiness find)
    {
        findQualifiers = find.getFindQualifiers();
        name = find.getNameList();
        identifierBag = find.getIdentifierBag();
        categoryBag = find.getCategoryBag();
        discoveryUrls = find.getDiscoveryURLs();
        tModelBag = find.getTModelBag();
        // A bag holding only empty keys is treated as absent, so no tModel stage runs and the fast
        // path stays available.
        if ( (tModelBag != null) &&
             (tModelBag.containsOnlyEmptyKeys()) )
            tModelBag = null;
    }
}
