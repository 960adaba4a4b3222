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
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;

/**
 * The BackendGetBindingDetailUddi class provides methods for reading a UDDI
 * bindingTemplate entry from the directory
 */
public class BackendGetBindingDetailUddi extends BackendBindingUddi
{
    private static Logger logger = Logger.getLogger(
            "com.novell.uddi.backend.BackendGetBindingDetailUddi");

    public BackendGetBindingDetailUddi(Connection conn) throws UDDIException
    {
        super(conn);
    }

    /**
     * Determine if the parameter represents a valid binding template key in the
     * directory.
     *
     * @param   bindingKey  the binding key to look up
     * @return  true if the bindingKey represents a valid binding template,
     *          false if no entry was found.
     *                 
     * @throws  UDDIException   if the bindingKey is null, contains no text, or
     * 							the directory search fails.
     */
    public boolean isValidBindingKey(String bindingKey)
            throws UDDIException
    {

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Searching for bindingKey: " + bindingKey);
        }

        // A null or empty key is rejected before the directory is queried.
        if (bindingKey == null || bindingKey.length() == 0)
        {
            throw new UDDIException(10210,
                    MessageFormat.format(Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"), new Object[]
                    {
                        "BindingKey"
                    }));
        }

        // do an unrestricted search to get the FDN of the binding template entry for the key
        String fdn;
        try
        {
            fdn = getBindingTemplateDN(bindingKey);
            if (fdn == null)
            {
                // A missing entry is a normal false result, not an error; nothing is cached for
                // it.
                return false;
            }
            // add this to FDN hash table
            entryFDN.put(bindingKey, fdn);
            return true;
        }
        catch (LdapException e)
        {
            int errorCode = e.getLdapResultCode();

            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"), new Object[]
                {
                    "BindingTemplate", bindingKey
                }));
                logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"), new Object[]
                {
                    new Integer(errorCode)
                }));
                logger.warning(e.getMessage());
            }

            // A lost connection maps to error 101, and every other LDAP failure maps to 10500.
            if (e.getRootCause() instanceof CommunicationException)
            {
                throw new UDDIException(101,
                        Messages.getString("UDDI_MSG_Directory_Communication_Error"));
            }
            throw new UDDIException(10500,
                    Messages.getString("UDDI_MSG_Directory_Server_Error"));
        }
        catch (CommandException ace)
        {
            // This WARNING logging is not guarded by isLoggable, unlike the LDAP branch above.
            logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"), new Object[]
            {
                "BindingTemplate", bindingKey
            }));
            logger.warning(ace.getMessage());
            throw new UDDIException(10500,
                    Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
    }

    /**
     * Reads the binding template for the given key from the directory.
     *
     * @param  		bindingKey		key of the binding template to return.
     * @return  	BindingTemplate containing the binding template detail,
     *				or null if no bindingTemplate entry was found.
     *                      
     * @throws UDDIException if error occurs.
     */
    public BindingTemplate getBindingTemplate(String bindingKey)
            throws UDDIException
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Reading binding template: " + bindingKey);
        }

        BindingTemplate result = null; // bindingTemplate result object

        // The DN lookup is reused from an earlier isValidBindingKey call for the same key when one
        // is cached.
        String fdn = (String) entryFDN.get(bindingKey);
        try
        {
            if (fdn == null)
            {
                // do an unrestricted search to get the FDN of the binding template entry for the key
                fdn = getBindingTemplateDN(bindingKey);
                // Unlike isValidBindingKey, an unknown key here is an error rather than a null
                // return.
                if (fdn == null)
                {
                    throw new UDDIException(10210,
                            MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Binding_Key___"), new Object[]
                            {
                                bindingKey
                            }));
                }
            }

            // read the binding template entry and its tModel instance entries (subtree scope)
            search.reset();
            search.setName(fdn);
            search.setFilter("objectclass=*");
            // Subtree scope returns the template entry and its tModel instance entries below it in
            // one search.
            search.setSearchScope(2);
            // Null asks for all attributes, since the create helpers read varied attributes from
            // each entry.
            search.setReturningAttributes(null);
            search.execute();

            String objClassName;
            Iterator loop = search.getSearchResults();
            TModelInstanceDetails iDetail = null;
            TModelInstanceInfo instanceInfo = null;
            // use the object class name to determine how to build data structure
            while (loop.hasNext())
            {
                SearchResult sr = (SearchResult) loop.next();

                // read the object class of this entry from the search results
                Attribute objClassAttr = sr.getAttributes().get("objectclass");
                // check for tModelInstance
                if (objClassAttr != null && objClassAttr.size() > 0)
                {
                    for (int i = 0, n = objClassAttr.size(); i < n; i++)
                    {
                        // determine if the object is a tModelInstanceInfo or bindingTemplate
                        objClassName = (String) objClassAttr.get(i);
                        if (objClassName.equalsIgnoreCase("uddiTModelInstanceInfo"))
                        {
                            instanceInfo = createResponseTModelInstanceInfo(sr);
                            if (instanceInfo == null)
                            {
                                // An instance entry that cannot be converted is skipped rather
                                // than failing the whole read.
                                break;
                            }

                            if (iDetail == null)
                            {
                                //create this object only once, to be added to as any subsequent instance is found
                                iDetail = new TModelInstanceDetails();
                            }
                            iDetail.add(instanceInfo);
                            break; //dont process any more objectclass values for this set
                        }
                        else
                        if (objClassName.equalsIgnoreCase("uddiBindingTemplate"))
                        {
                            result = createResponseBindingTemplate(sr, false);
                            if (result == null)
                            {
                                throw new UDDIException(10210,
                                        MessageFormat.format(Messages.getString("UDDI_MSG_Invalid_Binding_Key___"), new Object[]
                                        {
                                            bindingKey
                                        }));
                            }
                            break; //dont process any more objectclass values for this set
                        }
                    }
                }
            }
            // Instance details are attached only after the loop, because child entries may come
            // back before the template entry itself. If no template entry was found, null is
            // returned and any instances are dropped.
            if (result != null)
            {
                if (iDetail != null)
                {
                    result.setTModelInstanceDetails(iDetail);
                }
            }
        }
        catch (LdapException e)
        {
            int errorCode = e.getLdapResultCode();

            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"), new Object[]
                {
                    "BindingTemplate", bindingKey
                }));

                logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_ErrorCode_returned_is"), new Object[]
                {
                    new Integer(errorCode)
                }));
                logger.warning(e.getMessage());
            }
            if (e.getRootCause() instanceof CommunicationException)
            {
                throw new UDDIException(101,
                        Messages.getString("UDDI_MSG_Directory_Communication_Error"));
            }
            throw new UDDIException(10500,
                    Messages.getString("UDDI_MSG_Directory_Server_Error"));
        }
        catch (CommandException ace)
        {
            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Search_For_Key_Failed"), new Object[]
                {
                    "BindingTemplate", bindingKey
                }));
                logger.warning(ace.getMessage());
            }
            throw new UDDIException(10500,
                    Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
        catch (NamingException ne)
        {
            throw new UDDIException(10500,
                    Messages.getString("UDDI_MSG_Internal_Server_Error"));
        }
        return result;
    }

}
