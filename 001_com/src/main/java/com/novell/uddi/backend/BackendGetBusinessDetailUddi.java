package com.novell.uddi.backend;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.ecb.ldap.LdapException;
import com.novell.uddi.resources.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.business.Address;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.business.BusinessServices;
import org.uddi4j.datatype.business.Contact;
import org.uddi4j.datatype.business.Contacts;
import org.uddi4j.datatype.service.BindingTemplates;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessInfos;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceInfos;

/**
   Class for access to the UDDI directory for get_xxxDetail elements.
*/


public class BackendGetBusinessDetailUddi extends BackendBusinessUddi
{
 private static Logger logger = Logger.getLogger( "com.novell.uddi.backend.BackendGetBusinessDetailUddi" );

 /**
  * Constructor to create this backend object
  *
  * @param conn		  The Connection object used to access the directory.
  * @exception UDDIException
  **/
 public BackendGetBusinessDetailUddi( Connection conn )
        throws UDDIException
 {
   super( conn );
 }

 /**
  * Search the directory to determine if the businessKey is valid.
  *
  * @param businessKey	businessKey to search for.
  * @return boolean
  *			true if the given businessKey is valid.
  * @exception UDDIException
  **/
 public boolean isValidBusinessKey( String businessKey )
        throws UDDIException
 {

    if( logger.isLoggable( Level.FINE ) ) {
      logger.fine( "Searching for businessKey: "+ businessKey );
    }

    if( businessKey == null || businessKey.length() == 0 )
    {
        // 10210: invalid key passed
        throw new UDDIException( 10210,
                                 MessageFormat.format( Messages.getString("UDDI_MSG_A_valid_Key_must_be_specified"),
								  new Object[]{ "BusinessKey" }) );
    }

    try
    {

        if( getBusinessEntityDN( businessKey ) != null )
        {
           return true;
        }

        return false;
    }
    catch( LdapException ex )
    {
        int    errCode  = ex.getLdapResultCode();

        // 32: LDAP noSuchObject
        if( errCode == 32 ) {
           return false;
        }

        if( logger.isLoggable( Level.WARNING ) )
        {
          logger.warning( MessageFormat.format( Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
							new Object[]{ "BusinessEntity", businessKey }) );
           logger.warning( MessageFormat.format( Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
								new Object[]{ new Integer(errCode) }) );
           logger.warning( ex.getMessage() );
        }

        if( ex.getRootCause() instanceof CommunicationException )
        {
           throw new UDDIException(
                         101,
                         Messages.getString("UDDI_MSG_Directory_Communication_Error")
                                      );
        }
        else
        {
           throw new UDDIException(
                             10500,
                             Messages.getString("UDDI_MSG_Directory_Server_Error")
                                      );
        }
    }
    catch( CommandException ex )
    {
        if( logger.isLoggable( Level.WARNING ) ) {
           logger.warning( MessageFormat.format( Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
							new Object[]{ "BusinessEntity", businessKey }) );
            logger.warning( ex.getMessage() );
        }
        throw new UDDIException( 10500,
                                  Messages.getString("UDDI_MSG_Internal_Server_Error") );
    }
 }

 /**
  * Search the directory to for the given businessKey. Iterate through the
  * search results and call to appropriate methods to format the entity
  * objects.
  *
  * @param businessKey	businessKey to search for.
  * @return BusinessEntity
  * @exception UDDIException
  **/
  public BusinessEntity getBusinessEntity( String businessKey )
         throws UDDIException
  {
     if( logger.isLoggable( Level.FINE ) ) {
       logger.fine( "Reading business entity: "+ businessKey );
     }

     BusinessEntity     bizEntity = null;
     ArrayList          contactNameList = null;
     ArrayList          addressNameList = null;
     ArrayList          servicesNameList = null;
     ArrayList          bindingTemplateNameList = null;
     ArrayList          tModelInstanceInfoNameList = null;
     int                numNames;
     HashMap            entityMap = new HashMap();
     BusinessService    bizService;
     HashMap            projections = new HashMap();
     ArrayList          projectionsNameList = null;

     try
     {
         //
         // read the business entity together with everything below it
         //
         setAliasDereferencing("always");
         search.reset();
         search.setName( "uddiBusinessKey="+ escapeDNValue( businessKey ) +","+ uddiDirContext );
         search.setFilter( "objectclass=*" );
         // 2: subtree scope
         search.setSearchScope( 2 );
         search.setReturningAttributes( null );

		try {
			search.execute();
		}
		catch( CommandException ex ) {
			// If some aliases under the entity are broken, the search would fail.
			// Dont consider this as an error. 
			if( ex instanceof LdapException ) 
			{
				// 33: LDAP aliasProblem
				if( ( (LdapException) ex ).getLdapResultCode() == 33 ) {
					if( logger.isLoggable( Level.FINE ) ) {
						logger.fine( "Broken alias found under business" + businessKey );
					}
				} else {
					throw ex;
				}
			} else {
				throw ex;
			}
		}

         Iterator searchResults = search.getSearchResults();
         Attributes attrs = null;
         SearchResult sr  = null;
         Attribute ocAttr = null;
         String objectName =  null;

         while ( searchResults.hasNext() )
         {
             sr = (SearchResult)searchResults.next();
             attrs = sr.getAttributes();
             ocAttr = attrs.get( "objectclass" );
             objectName = sr.getName();

             if( ocAttr != null && ocAttr.size() > 0 )
             {
                numNames = ocAttr.size();

		for(int i = 0; i < numNames; i++ ) {

		   if( ( (String) ocAttr.get(i) ).equalsIgnoreCase( "Top" ) ) {
		      continue;
		   }
		   else if( ( (String) ocAttr.get(i) ).equalsIgnoreCase( "uddiBusinessEntity" ) )
		   {
		      bizEntity = BackendBusinessUddi.createResponseBusinessEntity( sr );

		      if( bizEntity == null ) {
		         throw new UDDIException( 10210,
						  MessageFormat.format( Messages.getString("UDDI_MSG_Invalid_Business_Key___"), new Object[]{ businessKey }) );
	              }
		      break;
		   }
		   else if( ( (String) ocAttr.get(i) ).equalsIgnoreCase( "uddiContact" ) )
		   {
		      Contact contact = BackendBusinessUddi.createResponseContact( sr );

		      if( contact == null ) {
			  break;
		      }

		      if( contactNameList == null ) {
		  	  contactNameList = new ArrayList();
		      }
                      contactNameList.add( objectName );
		      entityMap.put( getName( objectName ), contact );
                      break;
		   }
		   else if( ( (String) ocAttr.get(i) ).equalsIgnoreCase( "uddiAddress" ) )
		   {
		      Address address = BackendBusinessUddi.createResponseAddress( sr );

		      if( addressNameList == null ) {
		  	  addressNameList = new ArrayList();
		      }
                      addressNameList.add( objectName );
		      entityMap.put( getName( objectName ), address );
                      break;
		   }
		   else if( ( (String) ocAttr.get(i) ).equalsIgnoreCase( "uddiBusinessService" ) )
		   {
                      // Projected services are only remembered here; they are
                      // turned into BusinessService objects after all results are read
                      Attribute projAttr = sr.getAttributes().get( "uddiIsProjection" );
                      if( projAttr != null && ( ( (String) projAttr.get()).equalsIgnoreCase( "true" ) ) )
                      {
                          // Do not put the service but save the entry for now
                          String serviceName = getName( objectName );
                          if( projectionsNameList == null ) {
                              projectionsNameList = new ArrayList();
                          }
                          projectionsNameList.add( objectName );
                          projections.put( serviceName, sr );

                          break;
                      }
                      else
                      {
		          String serviceName = getName( objectName );
                          bizService = BackendServiceUddi.createResponseBusinessService( sr, true );
	 	          if( bizService == null ) {
                              break;
                          }

			  if( servicesNameList == null ) {
		  	      servicesNameList = new ArrayList();
		          }

                          servicesNameList.add( objectName );
                          entityMap.put( serviceName, bizService );

                          break;
                      }
		   }
		   else if( ( (String) ocAttr.get(i) ).equalsIgnoreCase( "uddiBindingTemplate" ) )
		   {
		      BindingTemplate tModBinding = BackendBindingUddi.createResponseBindingTemplate( sr, true );

	 	      if( tModBinding == null ) {
                          break;
                      }

		      if( bindingTemplateNameList == null ) {
		  	  bindingTemplateNameList = new ArrayList();
		      }

                      bindingTemplateNameList.add( objectName );
                      entityMap.put( getName( objectName ), tModBinding );
                      break;
		   }
		   else if( ( (String) ocAttr.get(i) ).equalsIgnoreCase( "uddiTModelInstanceInfo" ) )
		   {
		      TModelInstanceInfo tModInst = BackendBindingUddi.createResponseTModelInstanceInfo( sr );

                      // There can be more than one TModelInstanceInfo in a bindingTemplate
		      if( tModInst == null ) {
                          break;
                      }

		      if( tModelInstanceInfoNameList == null ) {
		  	  tModelInstanceInfoNameList = new ArrayList();
		      }

		      tModelInstanceInfoNameList.add( objectName );
                      entityMap.put( objectName, tModInst );
                      break;
		   }
                }
             }
         }
        
         // We would have a Projections list only if there are any
         // projected objects under this Business entity
         if( projectionsNameList != null )
         {
             String derivedServiceName = null;
             SearchResult projServiceRslt = null;

             numNames = projectionsNameList.size();
             for( int i = 0; i < numNames ; i++ )
             {
                derivedServiceName = getName( (String) projectionsNameList.get(i) );
                // Create the Service if not already created
                if( entityMap.containsKey( derivedServiceName ) ) {
                   continue; 
                }

                projServiceRslt = (SearchResult)(projections.get( derivedServiceName ));

                bizService = BackendServiceUddi.createResponseBusinessService( projServiceRslt, false );
                if( bizService == null )
                {
		    break;
                }
                else
                {
                    // Add the service
                    entityMap.put( derivedServiceName, bizService );

                    if( servicesNameList == null )
                    {
		       servicesNameList = new ArrayList();
                    }

                    servicesNameList.add( (String) projectionsNameList.get(i) );
                }
             }
         }

         if( bizEntity != null )
         {
             // Set the contacts into the entity
             if( contactNameList != null )
             {
                 Contacts bizContacts = new Contacts();
                 bizEntity.setContacts( bizContacts );

                 // Order of the Elements is not maintained
                 numNames = contactNameList.size();
                 for( int i = 0; i < numNames; i++ )
                 {
                    bizContacts.add( (Contact)( entityMap.get( getName( (String) contactNameList.get(i) ) ) ) );
                 }

                 if( addressNameList != null )
                 {
                     numNames = addressNameList.size();
                     Contact tmpContact = null;

                     // Order of elements is not maintained
                     for( int i = 0; i < numNames; i++ )
                     {
                        tmpContact = (Contact) entityMap.get( getParentKey( (String) addressNameList.get(i) ) );

                        if( tmpContact != null )
                        {
                            tmpContact.getAddressList().add( (Address)entityMap.get( getName( (String) addressNameList.get(i)) ) );
                        }
                     }
                 }
             }

             // Set the services into the entity
             if( servicesNameList != null )
             {
                 BindingTemplate tmpBinding = null;
                 TModelInstanceDetails tmodInstDetails = null;

                 numNames = servicesNameList.size();
                 BusinessServices bizServices = new BusinessServices();
                 bizEntity.setBusinessServices( bizServices );

                 // Order of the Elements is not maintained
                 for( int i = 0; i < numNames; i++ )
                 {
                    bizServices.add( (BusinessService)(entityMap.get( getName( (String) servicesNameList.get(i) ) ) ) );
                 }

                 if( bindingTemplateNameList != null )
                 {
                     numNames = bindingTemplateNameList.size();
                     BusinessService tmpService = null;
                     BindingTemplates bindingTemplates = null;

                     // Order of elements is not maintained
                     for( int i = 0; i < numNames; i++ )
                     {
                        tmpService = (BusinessService) entityMap.get( getParentKey( (String) bindingTemplateNameList.get(i) ) );

                        if( tmpService != null )
                        {
                            bindingTemplates = tmpService.getBindingTemplates();
                            if( bindingTemplates == null )
                            {
                                bindingTemplates = new BindingTemplates();
                                tmpService.setBindingTemplates( bindingTemplates );
                            }

                            bindingTemplates.add( (BindingTemplate)entityMap.get( getName( (String) bindingTemplateNameList.get(i) )));
                        }
                     }

                     if( tModelInstanceInfoNameList != null )
                     {
                         numNames = tModelInstanceInfoNameList.size();
                         // Order of elements is not maintained

                         for( int i = 0; i < numNames; i++ )
                         {
            	            tmpBinding = (BindingTemplate)(entityMap.get( getParentKey( (String)tModelInstanceInfoNameList.get(i)) ) );
                            if( tmpBinding != null )
                            {
               	                tmodInstDetails = tmpBinding.getTModelInstanceDetails();
                                if( tmodInstDetails == null )
                                {
                                    tmodInstDetails = new TModelInstanceDetails();
                                    tmpBinding.setTModelInstanceDetails( tmodInstDetails );
                                }

			        tmodInstDetails.add( (TModelInstanceInfo)( entityMap.get( (String) tModelInstanceInfoNameList.get(i) )));
			    }
                         }
                     }
                 }
         	}
             }

             return( bizEntity );
         }
     catch( LdapException ex )
     {
        int errCode  = ex.getLdapResultCode();

        if( logger.isLoggable( Level.WARNING ) )
        {
           logger.warning( MessageFormat.format( Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
							new Object[]{ "BusinessEntity", businessKey }) );
           logger.warning( MessageFormat.format( Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
								new Object[]{ new Integer(errCode) }) );
           logger.warning( ex.getMessage() );
        }

        if( ex.getRootCause() instanceof CommunicationException )
        {
           throw new UDDIException(
                             101,
                             Messages.getString("UDDI_MSG_Directory_Communication_Error")
                                      );
        }
        else
        {
           throw new UDDIException(
                             10500,
                             Messages.getString("UDDI_MSG_Directory_Server_Error")
                                      );
        }
     }
     catch( CommandException ex )
     {
        logger.warning( MessageFormat.format( Messages.getString("UDDI_MSG_Search_For_Key_Failed"),
							new Object[]{"BusinessEntity", businessKey }) );
        logger.warning( ex.getMessage() );
        throw new UDDIException( 10500,
                                 Messages.getString("UDDI_MSG_Internal_Server_Error") );
     }
     catch( NamingException ex)
     {
        throw new UDDIException( 10500,
                                 Messages.getString("UDDI_MSG_Internal_Server_Error") );
     }
  }

  private String getBusinessAndOwnerFilter()
 {
   // Constructing the search filter that finds BusinessEntities
   // created by the current user
   StringBuffer searchFilter = new StringBuffer();

   searchFilter.append( "(&(objectClass=" );
   searchFilter.append( "uddiBusinessEntity" );
   searchFilter.append( ")(uddiAuthorizedName=" );
   searchFilter.append( escapeFilterValue( connection.getPrincipal() ) );
   searchFilter.append( "))" );

   return( searchFilter.toString() );
 }

 /**
  * Escapes the characters that have a special meaning in an LDAP search
  * filter value.
  **/
 private static String escapeFilterValue( String value )
 {
   if( value == null ) {
     return( null );
   }

   StringBuffer escaped = new StringBuffer();
   for( int i = 0; i < value.length(); i++ )
   {
     char c = value.charAt( i );
     switch( c )
     {
       case '\\': escaped.append( "\\5c" ); break;
       case '*':  escaped.append( "\\2a" ); break;
       case '(':  escaped.append( "\\28" ); break;
       case ')':  escaped.append( "\\29" ); break;
       case '\u0000': escaped.append( "\\00" ); break;
       default:   escaped.append( c );
     }
   }
   return( escaped.toString() );
 }

 /**
  * Escapes the characters that have a special meaning in an attribute
  * value of a distinguished name.
  **/
 private static String escapeDNValue( String value )
 {
   if( value == null ) {
     return( null );
   }

   StringBuffer escaped = new StringBuffer();
   int len = value.length();
   for( int i = 0; i < len; i++ )
   {
     char c = value.charAt( i );
     switch( c )
     {
       case ',': case '+': case '"': case '\\':
       case '<': case '>': case ';': case '=':
         escaped.append( '\\' ).append( c );
         break;
       case '\u0000':
         escaped.append( "\\00" );
         break;
       case '#':
         if( i == 0 ) {
           escaped.append( '\\' );
         }
         escaped.append( c );
         break;
       case ' ':
         if( i == 0 || i == len - 1 ) {
           escaped.append( '\\' );
         }
         escaped.append( c );
         break;
       default:
         escaped.append( c );
     }
   }
   return( escaped.toString() );
 }

/**
 * Finds the business entities owned by the current user, each with
 * the infos of its services.
 *
 * @return BusinessInfos
 **/
  public BusinessInfos getRegisteredBusinesses() throws UDDIException
  {
     if( logger.isLoggable( Level.FINE ) ) {
       logger.fine( "Searching for Business Entities owned by user: " + connection.getPrincipal() );
     }
     BusinessInfos   bizList = new BusinessInfos();

     try
     {
         // Look for the entity in the org
         search.reset();
         search.setName( uddiDirContext );
         search.setFilter( getBusinessAndOwnerFilter() );

         // 1: one-level scope
         search.setSearchScope( 1 );

         search.setReturningAttributes( new String[]{ "uddiBusinessKey",
                                                  "uddiName",
                                                  "uddiDescription"
                                                 } );

         search.execute();

         Iterator searchResults = search.getSearchResults();
         SearchResult sr = null;
         String tmpDirName = null;

         while ( searchResults.hasNext() )
         {
             sr = (SearchResult)searchResults.next();
             BusinessInfo bizInfo = BackendBusinessUddi.createResponseBusinessInfo( sr );
             if( bizInfo == null ) {
                continue;
             }

             // Now get the Services information in to this object
             tmpDirName = sr.getName() +","+ uddiDirContext;
             ServiceInfos serviceInfos = getServiceInfos( tmpDirName );
             bizInfo.setServiceInfos( serviceInfos );
             bizList.add( bizInfo );
         }
     }
     catch( LdapException ex )
     {
        if( logger.isLoggable( Level.WARNING ) )
        {
           logger.warning( MessageFormat.format( Messages.getString("UDDI_MSG_Search_For_Entity_Failed"),
							new Object[]{ "BusinessEntity" }) );
           logger.warning( MessageFormat.format( Messages.getString("UDDI_MSG_Entity_owned_by_User"),
					new Object[]{ "BusinessEntity", getName( connection.getPrincipal() )}) );
           logger.warning( MessageFormat.format( Messages.getString("UDDI_MSG_ErrorCode_returned_is"),
							new Object[]{ new Integer( ex.getLdapResultCode() )}) );
           logger.warning( ex.getMessage() );
        }

        if( ex.getRootCause() instanceof CommunicationException )
        {
           throw new UDDIException(
                             101,
                             Messages.getString("UDDI_MSG_Directory_Communication_Error")
                                      );
        }
        else
        {
           throw new UDDIException(
                             10500,
                             Messages.getString("UDDI_MSG_Directory_Server_Error")
                                      );
        }
     }
     catch( CommandException ex )
     {
        if( logger.isLoggable( Level.WARNING ) )
        {
           logger.warning( MessageFormat.format( Messages.getString("UDDI_MSG_Search_For_Entity_Failed"),
							new Object[]{ "BusinessEntity" }) );
           logger.warning( MessageFormat.format( Messages.getString("UDDI_MSG_Entity_owned_by_User"),
					new Object[]{ "BusinessEntity", getName( connection.getPrincipal() )}) );
           logger.warning( ex.getMessage() );
        }

        throw new UDDIException( 10500,
                                  Messages.getString("UDDI_MSG_Internal_Server_Error") );
     }
     catch( NamingException ex)
     {
        throw new UDDIException( 10500,
                                 Messages.getString("UDDI_MSG_Internal_Server_Error") );
     }

     return(bizList);
  }

  /**
     Return a ServiceInfos container for all services under
     an entity.
     @param entityDn The DN of the business entity.
     @return a ServiceInfos container.
     @exception UDDIException
     @exception CommandException
  */
  private ServiceInfos getServiceInfos( String entityDn )
        throws UDDIException, CommandException
  {
      ServiceInfos svcInfos = null;

      try
      {
        setAliasDereferencing( "always" );

        search.reset();
        search.setName( entityDn );
        search.setFilter( "(objectClass=uddiBusinessService)" );
        search.setSearchScope( 1 );
        search.setReturningAttributes( new String[]{ "uddiServiceKey",
                                                  "uddiName",
                                                  "uddiBusinessKey",
                                                  "uddiIsProjection"
                                                 } );
        search.setCountLimit(0);
        try
        {
           search.execute();
        }
        catch( CommandException cex )
        {
           // Dont throw error when caused by alias problem
           if( ( cex instanceof LdapException ) )
           {
                LdapException lex = (LdapException) cex;
                int errCode = lex.getLdapResultCode();
                // 33: aliasProblem, 36: aliasDereferencingProblem
                if( errCode == 33 ||
                    errCode == 36 )
                {
                    if( logger.isLoggable( Level.FINE ) )
                    {
                        logger.fine( "Broken Alias found under business" + entityDn );
                        logger.fine( errCode + lex.getMessage() );
                    }

                    setAliasDereferencing( "never" );
                    search.reset();
                    search.setName( entityDn );
                    search.setFilter( "(objectClass=uddiBusinessService)" );
                    search.setSearchScope( 1 );
                    search.setReturningAttributes( new String[]{ "uddiServiceKey",
                                                  "uddiName",
                                                  "uddiBusinessKey",
                                                  "uddiIsProjection"
                                                 } );
                    search.setCountLimit(0);
                    search.execute();
                }
                else
                {
                    throw cex;
                }
           }
           else
           {
                throw cex;
           }
        }

        Iterator searchResults = search.getSearchResults();
        SearchResult searchResult = null;
        ServiceInfo serviceInfo = null;
        ArrayList projections = null;
        String tmpName = null;

        svcInfos = new ServiceInfos();
        ArrayList existingNames = new ArrayList();
        while( searchResults.hasNext() )
          {
             searchResult = (SearchResult) searchResults.next();
             tmpName = getName( searchResult.getName() );
             Attributes rattrs = searchResult.getAttributes();
             Attribute projValue = rattrs.get( "uddiIsProjection" );

             if( projValue != null &&
                 ( ( (String)projValue.get() ).equalsIgnoreCase( "true" ) ) )
             {
                 if( projections == null )
                 {
                    projections = new ArrayList();
                 }

                 projections.add( searchResult );
             }
             else // Not a projection object
             {
                 existingNames.add( tmpName );
                 serviceInfo = BackendServiceUddi.createResponseServiceInfo( searchResult );

                 if( serviceInfo != null )
                 {
                    svcInfos.add( serviceInfo );
                 }
             }
          }

         String projectionServiceName = null;
         SearchResult remoteService = null;
         int size;

         if( projections != null && !( projections.isEmpty() ) )
         {
            if( svcInfos.size() == 0 )
            {
                // All the services are projections. Add the ProjServices to the list.
                size = projections.size();
                for( int i = 0; i < size; i++ )
                {
                    serviceInfo = BackendServiceUddi.createResponseServiceInfo( (SearchResult) projections.get( i ) );
                    if( serviceInfo != null )
                    {
                        svcInfos.add( serviceInfo );
                    }
                }
            }
            else
            {
                Attribute serviceKeyAttr = null;
                Attributes attrs = null;

                for( Iterator resultIter = projections.iterator(); resultIter.hasNext(); )
                {
                    remoteService = ( SearchResult )resultIter.next();
                    attrs = remoteService.getAttributes();

                    serviceKeyAttr = attrs.get( "uddiServiceKey" );
                    if( serviceKeyAttr != null )
                    { 
		        projectionServiceName = (String)serviceKeyAttr.get();
                    }

                    if( !( existingNames.contains( projectionServiceName ) ) )
                    {
                        serviceInfo = BackendServiceUddi.createResponseServiceInfo( remoteService );
                        if( serviceInfo != null )
                        {
                            svcInfos.add( serviceInfo );
                        }
                    }
                }
            }
         }
      }
      catch( NamingException ex )
      {
         throw new UDDIException( 10500,
                                  Messages.getString("UDDI_MSG_Internal_Server_Error") );
      }
      return( svcInfos );
  }
}
