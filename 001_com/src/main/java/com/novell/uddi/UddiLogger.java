package com.novell.uddi;

import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.resources.Messages;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.XMLFormatter;

/**
 * Configures logging for the UDDI application. The following method should be
 * called to start logging to work.
 * <p>
 * <ol>
 * <li>First call the init() method to initialize the logging.</li>
 * <li>Call the set methods on the class that are needed for configuring
 * logging.</li>
 * <li>Finally call the commit() method to commit the logging configuration.</li>
 * </ol>
 * <p>
 * 
 * @see #init()
 * @see #setFileSizeLimit(int)
 * @see #setLevel(Level)
 * @see #setNumLogFiles(int)
 * @see #setCategory(int)
 * @see #setUddiLoggingEnabled(boolean)
 * @see #commit()
 */
public class UddiLogger
{
   // logging object
   private static Logger logger;

   // default level
   private static Level level = Level.WARNING;

   // max file size
   private static int fileSizeLimit = 1024 * 1024;

   // number of log files
   private static int numLogFiles = 1;

   // enable logging flag
   private static boolean uddiLoggingEnabled = false;

   //file handler
   private static FileHandler fhandler;

   //flag to check if properties of log file changed
   private static boolean logFilePropertyChanged = false;

   //flag to check if logging was previously enabled
   private static boolean currState = false;

   // category values
   private static final int CAT_PROC = 1;

   /**
    * Categories are bit flags combined with OR; value 4 is not used by any category.
    */
   private static final int CAT_BACKEND = 2;

   private static final int CAT_CONFIGURATION = 8;

   private static final int CAT_SOAP = 16;

   private static final int CAT_AUTH_MANAGER = 32;

   // category, initially invalid category
   private static int category = 0;

   /**
    * Enables the "com.novell.uddi" logger by turning on the logging bits.
    * Should be called once when the UDDI server starts.
    */
   public static void init()
   {
      // Must run before commit(), which uses this logger without a null check.
      logger = Logger.getLogger("com.novell.uddi");
      logger.setUseParentHandlers(true);
      logger.setLevel(level);
   }

   /**
    * Configures the logging handlers. A method called from the commit() method.
    * The handlers are not configured unless uddiLoggingEnabled is true
    */
   private static void configureLoggingHandlers()
   {
      String logFolder;
      //logging enabled now or previously
      if (uddiLoggingEnabled || currState)
      {
         //if logging was not enabled previously and is enabled now
         if (!currState)
         {
            // The config directory string is used as a prefix, so it needs a trailing separator to
            // produce a "logs" subfolder.
            logFolder = UddiConfig.getInstance().getConfigDirectory() + "logs";
            try
            {
               // The timestamp in the name gives each new handler its own file rather than
               // appending to the previous one.
               fhandler = new FileHandler(logFolder + File.separator +  "Uddi-log-" +Long.toString(System.currentTimeMillis()) + ".log",
                     fileSizeLimit, numLogFiles, true);
               logger.addHandler(fhandler);
               fhandler.setFormatter(new XMLFormatter());
               logFilePropertyChanged = false;
            }
            catch (IOException e1)
            {
               // The first attempt fails when the logs folder does not yet exist; the folder is
               // created once and the handler is retried.
               try
               {
                  File logs = new File(logFolder);
                  if (!logs.isDirectory())
                  {
                     logs.mkdir();
                     fhandler = new FileHandler(logFolder + File.separator +  "Uddi-log-" +Long.toString(System.currentTimeMillis()) + ".log",
                           fileSizeLimit, numLogFiles, true);
                     logger.addHandler(fhandler);
                     fhandler.setFormatter(new XMLFormatter());
                     logFilePropertyChanged = false;
                  }
                  else
                  {
                     logger.warning(Messages.getString("UDDI_MSG_Error_Log_File_Init"));
                     logger.fine("Log File Handlers could not be initialized" + e1.toString());
                  }

               }
               catch (IOException e)
               {
                  logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_create_folder"), new Object[]
                  { "logs" }));
                  logger.fine("logs folder cannot be created" + e.toString());
               }

            }
            // Set even when the handler could not be created, so a later disable still takes the
            // removal branch with a null handler.
            currState = true;
            return;
         }
         //if logging was enabled previously and turned off now
         else if (!uddiLoggingEnabled)
         {
            // Disabling takes priority over any pending property change, which stays flagged for
            // the next enable.
            logger.removeHandler(fhandler);
            fhandler = null;
            currState = false;
            return;
         }
         //if logging was enabled and remains enabled but there is something in the properties that is changed
         else if (logFilePropertyChanged)
         {
            logger.removeHandler(fhandler);
            fhandler = null;
            // Cleared before the rebuild so a failed attempt is not retried on every later commit.
            logFilePropertyChanged = false; // reset

            logFolder = UddiConfig.getInstance().getConfigDirectory() + "logs";
            try
            {
               fhandler = new FileHandler(logFolder + File.separator +  "Uddi-log-" +Long.toString(System.currentTimeMillis()) + ".log",
                     fileSizeLimit, numLogFiles, true);

               logger.addHandler(fhandler);
               fhandler.setFormatter(new XMLFormatter());
            }
            catch (IOException e1)
            {
               try
               {
                  File logs = new File(logFolder);
                  if (!logs.isDirectory())
                  {
                     logs.mkdir();
                     fhandler = new FileHandler(logFolder + File.separator +  "Uddi-log-" +Long.toString(System.currentTimeMillis()) + ".log",
                           fileSizeLimit, numLogFiles, true);
                     logger.addHandler(fhandler);
                     fhandler.setFormatter(new XMLFormatter());
                  }
                  else
                  {
                     logger.warning(Messages.getString("UDDI_MSG_Error_Log_File_Init"));
                     logger.fine("Log File Handlers could not be initialized" + e1.toString());
                  }

               }
               catch (IOException e)
               {
                  logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Unable_to_create_folder"), new Object[]
                  { "logs" }));
                  logger.fine("logs folder cannot be created" + e.toString());
               }

            }
         }
      }
   }

   /**
    * Commits the logging configuration and configures the handlers that needed
    * to be set. Other logging configuration needs to be in place before this
    * method is called. This method is called after modifying a setting of the
    * application using the setters of this class.
    * 
    * @see UddiLogger
    * @see #init()
    * @see #setFileSizeLimit(int)
    * @see #setNumLogFiles(int)
    * @see #setLevel(Level)
    * @see #setCategory(int)
    * @see #setUddiLoggingEnabled(boolean)
    */
   public static void commit()
   {
      // Applied before the category loggers so that categories left at null inherit the new level.
      logger.setLevel(level);

      // com.novell.uddi.server
      Level cat;
      // A null level makes the category logger inherit from the "com.novell.uddi" parent, so a
      // selected category follows the level set above; Level.OFF silences it. For example,
      // category 9 (1 + 8) enables only server and configuration logs.
      cat = ((category & CAT_PROC) == CAT_PROC) ? null : Level.OFF;
      Logger log = Logger.getLogger("com.novell.uddi.server");
      log.setLevel(cat);

      // com.novell.uddi.backend
      cat = ((category & CAT_BACKEND) == CAT_BACKEND) ? null : Level.OFF;
      log = Logger.getLogger("com.novell.uddi.backend");
      log.setLevel(cat);

      // com.novell.uddi.config
      cat = ((category & CAT_CONFIGURATION) == CAT_CONFIGURATION) ? null : Level.OFF;
      log = Logger.getLogger("com.novell.uddi.config");
      log.setLevel(cat);

      // com.novell.uddi.soap
      cat = ((category & CAT_SOAP) == CAT_SOAP) ? null : Level.OFF;
      log = Logger.getLogger("com.novell.uddi.soap");
      log.setLevel(cat);

      // com.novell.uddi.security
      cat = ((category & CAT_AUTH_MANAGER) == CAT_AUTH_MANAGER) ? null : Level.OFF;
      log = Logger.getLogger("com.novell.uddi.security");
      log.setLevel(cat);

      // Runs last, after the levels are set; handlers are added, swapped or removed only here, so
      // setters take effect only on commit.
      configureLoggingHandlers();
   }

   /**
    * Sets the file size limit for log files. Default value is 1024*1024.
    */
   public static void setFileSizeLimit(int szLimit)
   {
      // Only an actual change marks the handler for rebuilding, so setting the same value again
      // leaves the current log file open.
      if (fileSizeLimit != szLimit)
      {
         logFilePropertyChanged = true;
         fileSizeLimit = szLimit;
      }
   }

   /**
    * Sets the logging level for the root logging object.
    */
   public static void setLevel(Level lev)
   {
      level = lev;
   }

   /**
    * Sets the number of log files for log files. Default number is 1.
    */
   static void setNumLogFiles(int numLgFiles)
   {
      if (numLogFiles != numLgFiles)
      {
         logFilePropertyChanged = true;
         numLogFiles = numLgFiles;
      }
   }

   /**
    * Sets the category for logging.
    * <p>
    * <ul>
    * <li>server logs - com.novell.uddi.server</li>
    * <li>backend logs- com.novell.uddi.backend</li>
    * <li>configuration logs- com.novell.uddi.config</li>
    * <li>soap layer logs- com.novell.uddi.soap</li>
    * <li>security logs- com.novell.uddi.security</li>
    * </ul>
    */
   public static void setCategory(int cat)
   {
      category = cat;
   }

   /**
    * Sets the uddiLoggingEnabled flag.
    */
   public static void setUddiLoggingEnabled(boolean flag)
   {
      uddiLoggingEnabled = flag;
   }
}
