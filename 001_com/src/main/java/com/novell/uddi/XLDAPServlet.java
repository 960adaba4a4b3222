package com.novell.uddi;

import com.novell.nps.sdk.ldap.ldapServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet class starts up an XLDAP Server. It also gets the custom
 * configuration values from the &quot;deployment descriptor&quot; of the
 * web.xml file and sets them into the uddi.conf file for configuring the U-DDI.
 * 1) Port - the port on which the XLDAP Server would run 2) uddiconf.dir - the
 * absolute path for the uddi conf directory 3) debug - if debug is set to true
 * then debug output is displayed on the console
 */
public class XLDAPServlet extends HttpServlet
{

   static final String CONTENT_TYPE = "text/html";

   private final String UDDI_BOOTSTRAP_FILE = "uddi.conf";

   private final String UDDI_CONF_DIR = "conf";

   // The custom parameters defined for the servlet in the web.xml file
   private final String CONTEXT_PARAM_UDDICONFIGPATH = "uddiconf.dir";

   private final String CONTEXT_PARAM_DEBUG = "debug";

   private final String CONTEXT_PARAM_LDAPPORT = "ldapport";

   // The U-DDI properties
   private final String CONF_PROPERTY_PORT = "LDAPPort";

   private final String CONF_PROPERTY_PORT_VALUE = "389";

   private final String CONF_PROPERTY_BACKENDREPOSITORY = "BackendRepository";

   private final String CONF_PROPERTY_CONFIGREPOSITORY = "ConfigRepository";

   private final String CONF_PROPERTY_CONFIGREPOSITORY_VALUE = "file";

   private final String CONF_PROPERTY_BACKENDREPOSITORY_VALUE = "xldap";

   private final String CONF_PROPERTY_BACKENDREPOSITORY_VALUE_NSURE = "edir";

   // Existing properties in the U-DDI configuration file
   private Properties p = new Properties();

   private String existingLDAPPort = null;

   private String existingLDAPHost = null;

   private String existingBackendLDAPRepository = null;

   private String backendLDAPRepository = null;

   private String existingConfigRepository = null;

   // Standard LDAP ports that the XLDAP Server must not use
   private final int STANDARD_CLEARTEXT_LDAP_PORT = 389;

   private final int STANDARD_SECURE_LDAP_PORT = 636;

   private boolean debug = false;

   private String uddiConfigPath = null;

   private int xldapPort = 4423;

   private ldapServer server = null;

   private final String XLDAP_CONFIG_FILE = "TreeData.xld";

   private final int XLDAP_SAVE_INTERVAL = 5 * 60 * 1000; // 5 minutes

   private String portMsg = null;

   private String uddiConfigMsg = null;

   private Vector statusMsg = new Vector();

   private boolean xldapServerStarted = false;

   private boolean uddiConfigUpdated = false;

   private boolean validLDAPPort = false;

   private long deployedTime = 0; // to store the time in milliseconds when

   // servlet was initialized.

   private ResourceBundle resource = ResourceBundle.getBundle("com.novell.uddi.XLDAPServletBundle");

   /**
    * Initialize global variables. The web.xml file has the following custom
    * context params defined for it. 1) Port - the port on which the XLDAP
    * Server will run.
    * 
    * 2) uddiconf.dir - This tells the servlet where to go for the U-DDI
    * configuration files. The value has to be the full path to the directory
    * where the uddi.conf file exists. 3) debug - when the debug param is set to
    * true, some debug output shows in the console.
    */
   public void init(ServletConfig config) throws ServletException
   {
      String prop;
      super.init(config);
      Object server = null;
      // Get the values of custom context parameters from the "deployment
      // descriptor"

      ServletContext sc = config.getServletContext();

      // get the debug param. The value has to be "true" to enable debugging
      if ("true".equalsIgnoreCase(sc.getInitParameter(CONTEXT_PARAM_DEBUG)))
         debug = true;
      else
         debug = false;
      if (debug)
         System.out.println("XLDAP: " + "debug=" + debug);

      // get the port param for the xldap server. The port on which the xldap
      // server will start
      prop = sc.getInitParameter(CONTEXT_PARAM_LDAPPORT);
      portMsg = prop;
      if (debug)
         System.out.println("XLDAP: " + "ldapport = " + prop);
      try
      {
         validLDAPPort = false;
         // A missing or non-numeric parameter throws NumberFormatException and leaves
         // validLDAPPort false, which is reported further below as an invalid port.
         xldapPort = Integer.valueOf(prop).intValue();
         if (xldapPort > 0 && xldapPort < 65536)
         {
            // Ports 389 and 636 are rejected so the XLDAP server does not collide with a standard
            // LDAP server on the host; other out-of-range values fall through with validLDAPPort
            // still false.
            if (xldapPort != STANDARD_CLEARTEXT_LDAP_PORT && xldapPort != STANDARD_SECURE_LDAP_PORT)
            {
               validLDAPPort = true;
            }
            else
            {
               statusMsg.addElement(resource.getString("key_string_StandardLDAPPort"));
            }
         }
      }
      catch (NumberFormatException ne)
      {
         if (debug)
            System.out.println("XLDAP: " + ne.getMessage());
      }

      // Get the uddi config path
      prop = sc.getInitParameter(CONTEXT_PARAM_UDDICONFIGPATH);
      // A null or empty directory is kept as is so the later check can report it; otherwise the
      // "conf" subfolder is appended.
      if ((prop == null) || "".equals(prop))
      {
         uddiConfigPath = prop;
      }
      else
      {
         uddiConfigPath = prop + System.getProperty("file.separator") + UDDI_CONF_DIR;
      }
      uddiConfigMsg = uddiConfigPath;
      if (debug)
         System.out.println("XLDAP: " + CONTEXT_PARAM_UDDICONFIGPATH + " = " + uddiConfigPath);

      // The server starts only when the port, config path and bootstrap file are all usable; each
      // failure adds a status message instead of throwing, so the servlet still deploys and doGet
      // can show why.
      if (validLDAPPort)
      {
         if ((uddiConfigPath != null) && !"".equals(uddiConfigPath))
         {
            try
            {
               // Get the existing uddi configuration and set them aside for later use
               boolean status = getConfigProperties();
               if (status)
               {
                  // Only the "xldap" backend needs the embedded server; "edir" means an external
                  // directory is used and nothing is started.
                  if (backendLDAPRepository.equalsIgnoreCase(CONF_PROPERTY_BACKENDREPOSITORY_VALUE))
                  {
                     xldapServerStarted = startXLDAPServer();
                  }
                  else if (backendLDAPRepository.equalsIgnoreCase(CONF_PROPERTY_BACKENDREPOSITORY_VALUE_NSURE))
                  {
                     // Backend Repository for LDAP is set to Nsure eDir and not xldap
                     // hence we do not need to bring up the xldap server	
                     statusMsg.addElement(resource.getString("key_string_backendRepPropEdir"));
                  }
                  else
                  { // The backendLDAPRepository is not set correctly
                     statusMsg.addElement(resource.getString("key_string_backendRepPropIncorrect"));
                  }
               }
               else
               {
                  statusMsg.addElement(resource.getString("key_string_ConfigNotGot"));
               }
            }
            catch (Exception e)
            {
               if (debug)
               {
                  System.out.println("XLDAP : exception caught when starting XLDAP Server ");
                  e.printStackTrace();
               }
               statusMsg.addElement(e.getMessage());
            }
            // uddi.conf is rewritten only after the server has started, so a failed start leaves
            // the existing configuration untouched.
            if (xldapServerStarted == true)
            {
               // Server started successfully, now let's set this into U-DDI configuration
               uddiConfigUpdated = writeUDDIConfig();
            }

            if (debug)
               System.out.println("XLDAP: " + " uddiConfigUpdated=" + uddiConfigUpdated);
         }
         else
         {
            statusMsg.addElement(resource.getString("key_string_UDDIConfigPathEmpty"));
         }
      }
      else
      { // This is not a valid free LDAP port 
         statusMsg.addElement(resource.getString("key_string_InvalidLDAPPort"));
      }

      // Recorded on every path, including failures, for display by doGet.
      deployedTime = System.currentTimeMillis();
   }

   /**
    * This method gets the config properties for the the U-DDI instance and stores them away for later use
    * 
    */
   public boolean getConfigProperties()
   {
      try
      {
         String filename = uddiConfigPath + System.getProperty("file.separator") + UDDI_BOOTSTRAP_FILE;
         File f = new File(filename);
         if (!f.exists())
         {
            if (debug)
               System.out.println("XLDAP: " + "File " + filename + " does not exists");
            statusMsg.addElement(MessageFormat.format(resource.getString("key_string_FileNotFound"),
                  new Object[]
                  { filename }));
            return false;
         }
         FileInputStream fis = new FileInputStream(filename);
         if (debug)
            System.out.println("XLDAP: " + "Opened FileInputStream to bootstrap file");
         // Properties are loaded into the shared field p so that writeUDDIConfig can store them
         // back with only the changed keys altered.
         p.load(fis);
         if (debug)
            System.out.println("XLDAP: " + "Loaded the properties from the bootstrap file");
         fis.close();
         if (debug)
            System.out.println("XLDAP: " + "Closed FileInputStream to bootstrap file");

         // First, take note of the existing LDAP port
         existingLDAPPort = p.getProperty(CONF_PROPERTY_PORT);
         if (debug)
            System.out.println("XLDAP: " + " existing ldap port = " + existingLDAPPort);

         // Get the existing LDAP backend repository
         existingBackendLDAPRepository = p.getProperty(CONF_PROPERTY_BACKENDREPOSITORY);
         if (debug)
            System.out.println("XLDAP: " + " existing backend LDAP repository = " + existingBackendLDAPRepository);

         // A missing BackendRepository defaults to "xldap"; writeUDDIConfig later adds the
         // property to the file because the existing value stays null.
         if (existingBackendLDAPRepository == null)
         { // The 'BackendRepository' property is missing from the config file
            backendLDAPRepository = CONF_PROPERTY_BACKENDREPOSITORY_VALUE;
         }
         else
         {
            backendLDAPRepository = existingBackendLDAPRepository;
         }

         // Let's get the value for 'ConfigRepository' if any from the config file
         existingConfigRepository = p.getProperty(CONF_PROPERTY_CONFIGREPOSITORY);
         if (debug)
            System.out.println("XLDAP: " + " existing Config repository = " + existingConfigRepository);
         // we are good and can return
         return true;
      }
      catch (Exception e)
      {
         String msg = e.getMessage();
         if (debug)
            System.out.println("XLDAP: " + msg);
         return false;
      }

   }

   /**
    * This method starts up the XLDAP Server
    */
   public boolean startXLDAPServer()
   {
      String xldapConfigFile = uddiConfigPath + System.getProperty("file.separator") + XLDAP_CONFIG_FILE;
      if (debug)
         System.out.println("XLDAP: " + "xldapConfigFile = " + xldapConfigFile);

      File f = new File(xldapConfigFile);
      if (!f.exists())
      {
         if (debug)
            System.out.println("XLDAP: " + "File " + xldapConfigFile + " does not exists");
         statusMsg.addElement(MessageFormat.format(resource.getString("key_string_FileNotFound"), new Object[]
         { xldapConfigFile }));
         return false;
      }

      // The port and save interval are assigned before init and start so the server binds and
      // saves with these values.
      server = new ldapServer();
      server.port = xldapPort;
      server.saveInterval = XLDAP_SAVE_INTERVAL;
      server.setSocketTimeout = true;
      server.init(xldapConfigFile, false, true);
      // Starts a thread that saves the tree data every XLDAP_SAVE_INTERVAL milliseconds (5 * 60 *
      // 1000 = 300000, five minutes).
      server.startSaveAlways();
      if (debug)
         System.out.println("XLDAP:startSaveAlways() thread started.....");
      server.alwaysCreateFile = true;
      server.start();

      // Sleep for 1000 ms for the server to bind to port and start up
      try
      {
         // start() returns before the bind is known to succeed, so the wait gives the server time
         // before errorLoading is read; a slower bind may not yet show up as an error.
         Thread.sleep(1000);
      }
      catch (Exception e)
      {
      }
      // errorLoading is read as a bind failure and reported as the port being in use.
      if (server.errorLoading)
      {
         if (debug)
            System.out.println("XLDAP: " + "Error starting XLDAP Server ");
         statusMsg.addElement(resource.getString("key_string_LDAPPortInUse"));
         return false;
      }
      else
      {
         if (debug)
            System.out.println("XLDAP: " + "Started XLDAP Server successfully");
         return true;
      }
   }

   /**
    * This method writes the changes to the uddi.conf file
    */
   public boolean writeUDDIConfig()
   {
      boolean propertyChanged = false;
      try
      {
         // Now let's set the new properties if necessary
         String xldapServerPort = Integer.toString(xldapPort, 10);
         // The placeholder makes a missing port compare unequal, so the new port is always written
         // in that case.
         existingLDAPPort = (existingLDAPPort == null) ? "dummy" : existingLDAPPort;
         // Compared as strings, so "04423" in the file counts as different from 4423 and is
         // rewritten.
         if (!existingLDAPPort.equalsIgnoreCase(xldapServerPort))
         {
            // LDAP Port has changed hence we need to change in the Config file also
            p.setProperty(CONF_PROPERTY_PORT, xldapServerPort);
            propertyChanged = true;
         }

         if (existingBackendLDAPRepository == null)
         {
            // The 'BackendRepository' property is missing from the config file
            // Hence lets add it to the config file now
            // the LDAP backend repository will be set to 'xldap'
            p.setProperty(CONF_PROPERTY_BACKENDREPOSITORY, CONF_PROPERTY_BACKENDREPOSITORY_VALUE);
            propertyChanged = true;
         }

         // We have set the backend repository to xldap
         if (backendLDAPRepository.equalsIgnoreCase(CONF_PROPERTY_BACKENDREPOSITORY_VALUE))
         {
            // Now lets set the config repository to 'file' if it is not already
            if (existingConfigRepository == null)
            { // Lets set it to "file"
               p.setProperty(CONF_PROPERTY_CONFIGREPOSITORY, CONF_PROPERTY_CONFIGREPOSITORY_VALUE);
               propertyChanged = true;
            }
            else if (!existingConfigRepository.equalsIgnoreCase(CONF_PROPERTY_CONFIGREPOSITORY_VALUE))
            { // Lets set it to "file"
               p.setProperty(CONF_PROPERTY_CONFIGREPOSITORY, CONF_PROPERTY_CONFIGREPOSITORY_VALUE);
               propertyChanged = true;
            }
         }
         if (debug)
            System.out.println("XLDAP: " + "Property changed = " + propertyChanged);

         // The file is written only when a value changed, which keeps uddi.conf untouched on a
         // normal restart.
         if (propertyChanged == true)
         {
            FileOutputStream fos = new FileOutputStream(uddiConfigPath + System.getProperty("file.separator")
                  + UDDI_BOOTSTRAP_FILE);
            if (debug)
               System.out.println("XLDAP: " + "Opened FileOutputStream to bootstrap file");
            // store() writes every loaded property back, so the file keeps its other settings but
            // loses its comments and original order.
            p.store(fos, "Updated by XLDAP");
            if (debug)
               System.out.println("XLDAP: " + "Stored changed properties into bootstrap file");
            fos.close();
            if (debug)
               System.out.println("XLDAP: " + "Closed FileInputStream to bootstrap file");
            statusMsg.addElement(resource.getString("key_string_UDDIBootStrap1"));
         }
         else
         {
            statusMsg.addElement(resource.getString("key_string_UDDIBootStrap2"));
         }
         return true;
      }
      catch (Exception e)
      {
         String msg = e.getMessage();
         if (debug)
         {
            e.printStackTrace();
            System.out.println("XLDAP: " + msg);
         }
         // Exceptions with no message add nothing to the status list.
         if (msg != null)
            statusMsg.addElement(msg);
         return false;
      }
   }

   /**
    * This method is called on unloading of servlet It shutsdowns the XLDAP
    * Server
    */
   public void destroy()
   {
      if (debug)
         System.out.println("XLDAP: " + "Inside the Destroy method");

      // Shutdown is signalled by clearing isReady; the wait gives the server time to release the
      // port before the servlet unloads.
      if ((server != null) && (server.isReady == true))
      {
         long timeBeforeShutdown = 0;
         timeBeforeShutdown = System.currentTimeMillis();
         server.isReady = false;
         // Sleep for 1000 ms for the server to unbind from port and shutdown
         try
         {
            Thread.sleep(1000);
         }
         catch (Exception e)
         {
         }
         if (debug)
            System.out.println("XLDAP: " + "Time taken to shutdown = " + (System.currentTimeMillis() - timeBeforeShutdown));
      }
      else
      {
         if (debug)
            System.out.println("XLDAP: " + "The XLDAP Server was not running");
      }
      if (debug)
         System.out.println("XLDAP: " + "Done with destroy()");

   }

   /**
    * Process the HTTP Get request
    * 
    */
   public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
      Object server = null;
      response.setContentType(CONTENT_TYPE);
      PrintWriter out = response.getWriter();
      out.println("<html><head><title>" + resource.getString("key_string_XLDAPConfig") + "</title></head><body>");
      String serverStatus = null;

      // The status page reflects only what init recorded; it is not rechecked against the running
      // server.
      if (xldapServerStarted == true)
      {
         serverStatus = "<h1><span style='color:#99CC00'>*****</span> " + resource.getString("key_string_XLDAPStarted")
               + "</h1>";
         out.println(serverStatus);
      }
      else
      {
         serverStatus = "<h1><span style='color:#FF6600'>*****</span> " + resource.getString("key_string_XLDAPNotStarted")
               + "</h1>";
         out.println(serverStatus);
      }

      out.println("<br>");
      out.println("<h2><u>" + resource.getString("key_string_ConfigSettings") + "<o:p></o:p></u></h2>");
      String msg = MessageFormat.format(resource.getString("key_string_Port"),
            new Object[]
            { portMsg });
      out.println("<p>* " + msg + "</p>");
      msg = MessageFormat.format(resource.getString("key_string_ConfigPath"),
            new Object[]
            { uddiConfigMsg });
      out.println("<p>* " + msg + "</p>");
      msg = MessageFormat.format(resource.getString("key_string_XLDAPData"),
            new Object[]
            { uddiConfigPath + System.getProperty("file.separator") + XLDAP_CONFIG_FILE });
      out.println("<p>* " + msg + "</p>");
      out.println("<p>* Debug=" + debug + "</p>");
      out.println("<br>");

      out.println("<u><span style='font-size:20.0pt'><b>" + resource.getString("key_string_Status")
            + "</b><o:p></o:p></span></u></b></p>");
      // Messages are numbered from 1 in the order init added them.
      for (int i = 0; i < statusMsg.size(); i++)
      {
         out.println("<p>" + (i + 1) + ". " + (String) statusMsg.elementAt(i) + "</p>");
      }
      out.println("<br>");
      out.println("<br>");
      msg = MessageFormat.format(resource.getString("key_string_DeployedOn"),
            new Object[]
            { new Date(deployedTime) });
      out.println("<i>" + msg + "</i>");
      out.println("</body></html>");
   }

   /** Process the HTTP Post request */
   public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
      response.setContentType(CONTENT_TYPE);
      PrintWriter out = response.getWriter();
      out.println("<html><head><title>XLDAPServlet</title></head><body>");
      out.println("<p>Servlet XLDAPServlet has received an HTTP POST.</p>");
      out.println("<p>The servlet generated this page in response to the request.</p>");
      out.println("</body></html>");
   }

   /**
    * Process the HTTP Put request Normally we dont want this to be used. Just a
    * dummy declaration here.
    * 
    */
   public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
   }

   /**
    * Process the HTTP Delete request Normally we dont want this to be used
    * 
    * Just a dummy declaration here.
    */
   public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
   }

   /** Returns the servlet info */
   public String getServletInfo()
   {
      return "XLDAP Servlet";
   }
}
