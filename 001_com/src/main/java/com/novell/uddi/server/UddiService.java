/*
 * Routes UDDI v2 requests to command objects through static state that initServer must fill before
 * invoke, isServerAvailable or destroyServer run, and that destroyServer later releases. A static
 * registry maps each request element name to a command class name and marks a subset as publishing
 * operations. invoke schema-validates the request when the data source does not, then
 * processrequest checks that the API is known and enforces the authInfo and secure-channel rules.
 * The chosen command then runs either on a pooled connection (anonymous) or on the connection
 * bound to the session named in authInfo, and its result is written to the sink. Failures surface
 * as UDDIException with numeric error codes.
 */
package com.novell.uddi.server;

import com.novell.ecb.CommandException;
import com.novell.ecb.Connection;
import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.resources.Messages;
import com.novell.uddi.security.AuthenticationManager;
import com.novell.uddi.security.InvalidSessionException;
import com.novell.uddi.security.NotInitializedException;
import com.novell.uddi.security.SessionExpiredException;
import com.novell.uddi.security.TransportSecurityProvider;
import com.novell.uddi.soap.AbstractSessionDetail;
import com.novell.uddi.soap.data.UddiDataSink;
import com.novell.uddi.soap.data.UddiDataSource;
import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.validator.Validator;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/** 
 * UddiService provides a stateless UDDIv2 service.
 * Clients interacting with it do not keep any session state with it;
 * any authentication information is passed as an argument to the methods.
 */
public class UddiService
{
   /**
    * Maps request element name to fully qualified command class name; getCommandInstance loads the
    * class reflectively, so a misspelled class name is only detected when that request arrives, as
    * error 10500.
    */
   private static final HashMap uddiCommands;
   /**
    * Names that need authInfo and a secure channel; every entry is also a key of uddiCommands, and
    * get_authToken is listed here even though it is exempt from the authInfo check.
    */
   private static final HashSet uddiPublishingCommands;
   /**
    * Assigned only in initServer; until then this is null, and destroyServer, releaseSession and
    * isServerAvailable dereference it without checks.
    */
   private static Logger logger;
   /**
    * Assigned only after authentication initialisation succeeds; processrequest reads its inquiry
    * flag on every request.
    */
   private static UddiConfig cfg;
   private static AuthenticationManager authMgr;
   /**
    * Compared as a prefix of java.version, so "1.4.2_05" passes and "1.5.0" only logs a severe
    * message; startup continues either way.
    */
   private static String version = "1.4";
   static
   {
      uddiCommands = new HashMap();
      uddiPublishingCommands = new HashSet();

      uddiCommands.put("find_binding",  
         "com.novell.uddi.server.FindBindingUddi");
      uddiCommands.put("find_business", 
         "com.novell.uddi.server.FindBusinessUddi");
      uddiCommands.put("find_service", 
         "com.novell.uddi.server.FindServiceUddi");
      uddiCommands.put("find_tModel",  
         "com.novell.uddi.server.FindTModelUddi");
      uddiCommands.put("get_bindingDetail",  
         "com.novell.uddi.server.GetBindingDetailUddi");
      uddiCommands.put("get_businessDetail",  
         "com.novell.uddi.server.GetBusinessDetailUddi");
      uddiCommands.put("get_businessDetailExt",  
         "com.novell.uddi.server.GetBusinessDetailExtUddi");
      uddiCommands.put("get_serviceDetail",  
         "com.novell.uddi.server.GetServiceDetailUddi");
      uddiCommands.put("get_tModelDetail",  
         "com.novell.uddi.server.GetTModelDetailUddi");
      uddiCommands.put("delete_binding", 
         "com.novell.uddi.server.DeleteBindingUddi");
      uddiCommands.put("delete_business", 
         "com.novell.uddi.server.DeleteBusinessUddi");
      uddiCommands.put("delete_service", 
         "com.novell.uddi.server.DeleteServiceUddi");
      uddiCommands.put("delete_tModel", 
         "com.novell.uddi.server.DeleteTModelUddi");
      uddiCommands.put("discard_authToken", 
         "com.novell.uddi.server.DiscardAuthTokenUddi");
      uddiCommands.put("get_authToken", 
         "com.novell.uddi.server.GetAuthTokenUddi");
      uddiCommands.put("get_registeredInfo", 
         "com.novell.uddi.server.GetRegisteredInfoUddi");
      uddiCommands.put("save_binding", 
         "com.novell.uddi.server.SaveBindingUddi");
      uddiCommands.put("save_business", 
         "com.novell.uddi.server.SaveBusinessUddi");
      uddiCommands.put("save_service", 
         "com.novell.uddi.server.SaveServiceUddi");
      uddiCommands.put("save_tModel",  
         "com.novell.uddi.server.SaveTModelUddi");
      uddiPublishingCommands.add("delete_binding");
      uddiPublishingCommands.add("delete_business");
      uddiPublishingCommands.add("delete_service");
      uddiPublishingCommands.add("delete_tModel");
      uddiPublishingCommands.add("discard_authToken");
      uddiPublishingCommands.add("get_authToken");
      uddiPublishingCommands.add("get_registeredInfo");
      uddiPublishingCommands.add("save_binding");
      uddiPublishingCommands.add("save_business");
      uddiPublishingCommands.add("save_service");
      uddiPublishingCommands.add("save_tModel");
   }
   /**
    * All members are static, so no instance is ever needed.
    */
   private UddiService()
   {}
   

   /**
    * A null element yields 10500, UDDIExceptions from the validator pass through unchanged, and
    * any other exception becomes error 100 carrying its message.
    */
   private static void validateRequest(
       UddiInputElement e, AbstractSessionDetail sess) throws UDDIException
   {

      if(e == null)
      {
         throw new UDDIException(
             10500,
             Messages.getString("UDDI_MSG_No_data_found_in_the_request"));
      }

      try
      {
         Validator v = new Validator(sess);
         String uddiRequest = e.getStringRepresentation();

         // replace every xml:lang Attr with a lang Attr so that the
         // request can be validated against the schema.
         int startIndex = -1;
         StringBuffer oldStr;
         // Each pass searches from the start and shortens the string by four characters, so the
         // loop ends; for example <name xml:lang="en"> becomes <name lang="en">.
         while((startIndex= uddiRequest.indexOf("xml:lang")) != -1)
         {
            oldStr = new StringBuffer(uddiRequest);	
            // 8 is the length of "xml:lang", so exactly that attribute prefix is replaced.
            int endIndex = startIndex + 8; // length of xml:lang
            oldStr.replace(startIndex,endIndex,"lang");
            uddiRequest = oldStr.toString();
         }
         v.validate(uddiRequest);
      }
      catch(UDDIException uddiE)
      {
         // Rethrown before the generic catch so UDDI error codes raised by validation are not
         // rewrapped as 100.
         throw uddiE;   
      }
      catch(Exception exp)
      {
         throw new UDDIException(100, exp.getMessage());
      }
   }


   

   /** 
    * Initializes the logger, reads the configuration file and
    * initializes the authentication manager.
    */
   public static void initServer(String configFileName) throws Exception
   {
      // Logger is set first because every later step, including failure reporting, logs through
      // it.
      logger = Logger.getLogger("com.novell.uddi.server");
      if(logger.isLoggable(Level.FINE))
         logger.fine("UddiService entering initServer");

      String javaVersion = System.getProperty("java.version");
      if(javaVersion != null)
      {
         if((javaVersion.trim()).startsWith(version))
         {
            //this is ok. no problem.
         }
         else
         {
            if(logger.isLoggable(Level.SEVERE))
               logger.log(
                   Level.SEVERE,
                   MessageFormat.format(
                       Messages.getString("UDDI_MSG_Improper_JVM_Version"),
                       javaVersion));
         }
      }
      else//version unknown, log an error
      {
         if(logger.isLoggable(Level.SEVERE))
            logger.log(
                Level.SEVERE,
                MessageFormat.format(
                    Messages.getString("UDDI_MSG_Improper_JVM_Version"),
                    javaVersion));
      }
      // Order matters: security provider, then configuration, then authentication manager, then
      // the configuration thread; a failure at any step logs and rethrows, leaving the later
      // static fields unassigned.
      try
      {
         //initialize the security provider
         TransportSecurityProvider.getInstance().init();
         //throws an exception if it fails
         UddiConfig.init(configFileName);
         authMgr = AuthenticationManager.getInstance();
         // A false result means the directory could not be contacted; the bare Exception routes
         // control into the catch so the cannot-start message is logged and the server is not
         // started.
         if(!authMgr.authInit())
         {//problem in contacting the directory
            //UDDI server is not set live
            throw new Exception();
         }

         cfg = UddiConfig.getInstance();
         // Started only after authentication succeeds, so a failed start leaves no configuration
         // thread running.
         cfg.startConfigThread();
      }
      catch(Exception e)
      {
         if(logger.isLoggable(Level.SEVERE))
            logger.log(
                Level.SEVERE,
                Messages.getString("UDDI_MSG_Cannot_Start_Server"));

         throw e;
      }
      if(logger.isLoggable(Level.FINE))
         logger.fine(" UddiService exiting initServer");
   }


   /** 
    * Shuts down the authentication manager, the configuration and
    * the security provider.
    */
   public static void destroyServer()
   {
      // Must follow a successful initServer, since logger, authMgr and cfg are used here without
      // null checks; shutdown runs in the reverse order of initialisation.
      if(logger.isLoggable(Level.FINE))
         logger.fine("UddiService entering destroyServer");

      if(logger.isLoggable(Level.WARNING))
         logger.info(
             Messages.getString("UDDI_MSG_Server_going_down"));

      //release all connections and shut down the server
      authMgr.authDestroy();
      cfg.destroy();
      TransportSecurityProvider.getInstance().destroy();

      if(logger.isLoggable(Level.FINE))
         logger.fine("UddiService exiting destroyServer");
   }

   /** 
    * This is the main method that routes the incoming requests to the correct
    * UddiCommand classes. 
    * It identifies the commands and manages access control for them.
    */

   public static void invoke(
       UddiDataSource source, 
       AbstractSessionDetail sess,
       UddiDataSink sink)
        throws UDDIException
   {
      try
      {
         UddiInputElement inputElement = source.getInputElement();        
         // Server-side schema validation happens only when the source reports that it does not
         // validate the input itself.
         if(!source.isValidating())
         {
            //will throw appropriate errors if validation fails
            UddiService.validateRequest(inputElement, sess);
         }
         //will throw appropriate errors if invocation fails
         UDDIElement retElement = 
             UddiService.processrequest(
                 inputElement,
                 sess.isRequestSentOverSecureChannel());
         // Output is written only if processing completed; any exception leaves the sink
         // untouched.
         retElement.saveToXML(sink.getOutputElement()); 
      }
      catch(CommandException ce)
      {
         // Only CommandException is converted here, to 10500; UDDIExceptions from validation or
         // processing propagate with their own codes.
         throw new UDDIException(
             10500,
             Messages.getString("UDDI_MSG_Server_Error"));
      }
   }

   //checks that the api is in the uddiCommands map
   //and that the operation is allowed on this channel
   private static UDDIElement processrequest(
       UddiInputElement inputElement, boolean sentOverSSLChannel)
        throws UDDIException, CommandException
   {
      // authInfo is looked up in the request's own namespace; its presence alone decides whether
      // the request takes the anonymous or the authenticated path.
      UddiInputElement authInfoElem =
          inputElement.getChild("authInfo", inputElement.getNamespace());
      String apiname = inputElement.getName();
      UDDIElement returnVal;
      boolean allowInquiryOperations = cfg.getAllowAuthInqNonSecure();
      boolean requiresSSL = uddiPublishingCommands.contains(apiname);
      // Unknown APIs are rejected with 10050 before any authentication or channel check.
      if(!uddiCommands.containsKey(apiname))
      {
         throw new UDDIException(
             10050,
             Messages.getString("UDDI_MSG_API_Not_Supported"));
      }
      // anonymous request
      if(authInfoElem == null && !apiname.equals("get_authToken"))
      {
         //check if publish operation and if so , then send error
         if(requiresSSL)
         {
            // Example: save_business without authInfo ends here with 100, while find_business
            // without authInfo runs anonymously.
            throw new UDDIException(
                100,
                Messages.getString("UDDI_MSG_Publish_request_should_have_authInfo"));
         }
         else
         {
            //allow it
            returnVal =
                UddiService.invokeAnonymousAPI(
                    inputElement);
         }
      }
      else //authenticated request or get_authToken
      {
         // get_authToken reaches this branch even without authInfo and, being a publishing
         // command, must arrive over a secure channel.
         if(requiresSSL)//publishing commands
         {
            if(sentOverSSLChannel)
            {//then proceed
               returnVal =
                   UddiService.invokeAuthenticatedAPI(
                       inputElement);
            }
            else
            {
               throw new UDDIException(
                   100,
                   Messages.getString("UDDI_MSG_Publish_request_should_come_over_secure_channel"));
            }
         }
         else// not in the publishing comamnds
         {
            // Authenticated inquiry, such as find_business carrying authInfo, is accepted over a
            // non-secure channel only when the configuration allows it.
            if(sentOverSSLChannel || allowInquiryOperations)
            {
               returnVal =
                   UddiService.invokeAuthenticatedAPI(
                       inputElement);
            }
            else
            {
               throw new UDDIException(
                   100,
                   Messages.getString("UDDI_MSG_Authenticated_inquiry_should_come_over_secure_channel"));
            }
         }
      }
      return returnVal;
   }

   /**
    * The command is created before a connection is taken, so an unloadable command class fails
    * without touching the pool; the connection is returned in finally on every path after it was
    * acquired.
    */
   private static UDDIElement invokeAnonymousAPI(
       UddiInputElement inputElement) 
        throws CommandException, UDDIException
   {
      UddiCommand command = null;
      Connection conn = null;
      try
      {
         command = getCommandInstance(inputElement.getName());
         conn = authMgr.acquireConnection();
         // A null connection from the pool becomes 10400 rather than a failure inside the command.
         if(conn == null)
         {
            throw new UDDIException(
                10400,
                Messages.getString("UDDI_MSG_Server_Error"));
         }
         command.setConnection(conn);
         command.setUddiArguments(inputElement);
         command.execute();
         return command.getUddiReturns();
      }
      catch(NotInitializedException excp)
      {
         throw new UDDIException(
             10500,
             Messages.getString("UDDI_MSG_Server_Error"));
      }
      finally
      {
         // If releasing throws NotInitializedException, the resulting 10500 replaces any exception
         // already propagating from execute.
         if (conn != null) 
         {
            try { 
               authMgr.releaseConnection(conn); 
            }
            catch (NotInitializedException e) {
               throw new UDDIException(
                   10500,
                   Messages.getString("UDDI_MSG_Server_Error"));
            }
         }
      }
   }


   /**
    * Runs a command for an authenticated or token request; for other APIs the connection comes
    * from the session named by the authInfo text, and that session is released exactly once
    * however execute ends.
    */
   private static UDDIElement invokeAuthenticatedAPI(
       UddiInputElement inputElement)
        throws CommandException, UDDIException
   {
      UddiCommand command = null;
      boolean isAuth = false;
      UddiInputElement authToken = null;

      command = getCommandInstance(inputElement.getName());
      // Token commands receive no connection here and the session bookkeeping below is skipped for
      // them.
      if(inputElement.getName().equals("get_authToken") ||
         inputElement.getName().equals("discard_authToken") )//handled by the token commands
      {
         isAuth = true;
      }
      else
      {
         authToken = 
             inputElement.getChild(
                 "authInfo", inputElement.getNamespace());
         if(authToken == null)
         {
            throw new UDDIException(
                10120,
                Messages.getString("UDDI_MSG_No_authentication_token_provided"));
         }
         Connection conn;
         try
         {
            // The trimmed authInfo text names the session; an invalid token maps to 10120, an
            // expired one to 10110, and any other failure to 10500.
            conn = 
                authMgr.readSession(
                    authToken.getText().trim());
         }
         catch(InvalidSessionException invExp)
         {
            throw new UDDIException(
                10120,
                Messages.getString("UDDI_MSG_Invalid_authentication_token_provided"));
         }
         catch(SessionExpiredException sesExp)
         {
            throw new UDDIException(
                10110,
                Messages.getString("UDDI_MSG_Authentication_token_expired"));
         }
         catch(NotInitializedException nie)
         {
            throw new UDDIException(
                10500,
                Messages.getString("UDDI_MSG_Server_Error"));
         }
         catch(Exception e)
         {
            throw new UDDIException(
                10500,
                Messages.getString("UDDI_MSG_Server_Error"));
         }
         command.setConnection(conn);
      }   
      // True only when a session was read; each explicit release clears it first, so finally
      // releases only when a CommandException or runtime exception escaped before any explicit
      // release.
      boolean sessionHeld = !isAuth;
      try
      {
         command.setUddiArguments(inputElement);   
         command.execute();
         if(!isAuth)
         {
            sessionHeld = false;
            // The session is released before getUddiReturns is called, so building the reply does
            // not keep the session held.
            releaseSession(authToken.getText().trim(), false);
         }
         return command.getUddiReturns();
      }
      catch(UDDIException excp)
      {
         // Cleared at once because each branch below releases the session itself.
         sessionHeld = false;
         // 101: communication error with the directory
         if(excp.getErrorNo() == 101)
         {
            // Error 101 marks a directory communication failure: the session is released as
            // invalid, the configuration thread is notified, and the code is rewritten to 10500
            // before rethrowing.
            if(!isAuth)
            {
               releaseSession(
                   authToken.getText().trim(), true);
            }
            UddiConfig.getInstance().notifyThread();
            excp.setErrorNo(10500);
         }
         else
         {
            // Any other UDDI error keeps its code and releases the session normally, without
            // invalidating it.
            if(!isAuth)
            {
               releaseSession(
                   authToken.getText().trim(), false);
            }
         }
         throw excp;
      }
      finally
      {
         // Reached with sessionHeld still true only for exceptions other than UDDIException thrown
         // before the session was explicitly released.
         if(sessionHeld)
         {
            releaseSession(authToken.getText().trim(), false);
         }
      }
   }

   /**
    * An InvalidSessionException while releasing is only logged and treated as released; a
    * not-initialised manager or any other failure becomes 10500.
    */
   private static void releaseSession(String session, boolean invalidate)
        throws UDDIException
   {
      try
      {
         authMgr.releaseSession(session, invalidate);
      }
      catch(NotInitializedException ie)
      {
         if(logger.isLoggable(Level.FINE))
            logger.log(
                Level.FINE,
                "UDDI Server Exception in release connection"
                + ie.getMessage());
         throw new UDDIException(
             10500,
             Messages.getString("UDDI_MSG_Server_Error"));
      }
      catch(InvalidSessionException inn)
      {
         if(logger.isLoggable(Level.FINE))
            logger.log(
                Level.FINE,
                "UDDI Server Exception in release connection"
                + inn.getMessage());
      }
      catch(Exception e)
      {
         if(logger.isLoggable(Level.FINE))
            logger.log(
                Level.FINE,
                "UDDI Server Exception in release connection"
                + e.getMessage());
         throw new UDDIException(
             10500,
             Messages.getString("UDDI_MSG_Server_Error"));
      }
   }

   /**
    * A name with no mapping passes null to Class.forName, which throws NullPointerException,
    * reported like the other loading failures as 10500; each command class needs an accessible
    * no-argument constructor.
    */
   private static UddiCommand getCommandInstance(String apiname)
        throws UDDIException
   {
      try
      {
         UddiCommand command = 
             (UddiCommand) Class.forName(
                 (String)uddiCommands.get(apiname)).newInstance();
         return command;
      }
      catch(NullPointerException e)
      {
         throw new UDDIException(
             10500,
             Messages.getString("UDDI_MSG_Server_Error"));
      }
      catch(ClassNotFoundException e)
      {
         throw new UDDIException(
             10500,
             Messages.getString("UDDI_MSG_Server_Error"));
      }
      catch(InstantiationException ine) 
      {
         throw new UDDIException(
             10500,
             Messages.getString("UDDI_MSG_Server_Error"));
      }
      catch(IllegalAccessException ine)
      {
         throw new UDDIException(
             10500,
             Messages.getString("UDDI_MSG_Server_Error"));
      }
   }

   /**
    * Returns normally when the directory is reachable; otherwise it logs a warning and throws
    * 10500 so callers can refuse work before dispatching.
    */
   public static void isServerAvailable() throws UDDIException
   {
      if (UddiConfig.getInstance().isDirectoryDown()) 
      {
         if(logger.isLoggable(Level.WARNING))
            logger.warning(
                Messages.getString("UDDI_MSG_Directory_Communication_Error"));

         throw new UDDIException(
             10500,
             Messages.getString("UDDI_MSG_Directory_Communication_Error"));
      }
   }
}
