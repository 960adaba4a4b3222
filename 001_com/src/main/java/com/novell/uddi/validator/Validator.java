package com.novell.uddi.validator;

import com.novell.uddi.resources.Messages;
import com.novell.uddi.soap.AbstractSessionDetail;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.uddi4j.UDDIException;

/**
 * Validator class to validate XML against the UDDI schema.
 *  
 */

public class Validator {
/*
 * We are dynamically loading different schema validators and selecting the one
 * that works. The first attempt is for JAXP 1.2 validator, if the implementation
 * of JAXP is not correct or recent enough it will fail. The second is the 
 * standard Xerces schema validator that is in the classpath and then we
 * run the risk of having the wrong one in the path and it doesn't recognize
 * the UDDI.org namespace. The final is our stand alone version of the 
 * Xerces schema validator.
 */    
    
    private static String schemaValidatorClass = null;
	/**
	 * Set true after the first init attempt whether or not a validator was found, so a failed
	 * startup is not retried.
	 */
	private static volatile boolean isIntialized = false;


    private final String schemaFileName = "uddi_v2.xsd";
    private SchemaValidator schemaValidator;

    private Logger logger = Logger.getLogger("com.novell.uddi.validator");

    private String[][] listOfSchemaValidators = {
        { "com.novell.uddi.validator.JAXPBasedSchemaValidator", "JAXP 1.2 validator"},
        { "com.novell.uddi.validator.DefaultSchemaValidator", "Default Xerces validator"},
        { "com.novell.uddi.validator.LoaderBasedSchemaValidator", "Internal Xerces validator"}};
    
    private String   validXml    = "<save_business xmlns=\"urn:uddi-org:api_v2\" generic=\"2.0\"><authInfo>TFdfQVVUSF9UT0tFTiU1YTRlMjhlMC0yZDM0LTExZDctOTg5Yy0xMjM0NTY3ODkwMTIldXNlcjElMjAwMy0wMS0yMVQyMDowNjoyNi42NDArMDU6MzA=</authInfo><businessEntity businessKey=\"9b218940-2d32-11d7-b69b-b8a03c50a862\"><name>abcd</name><businessServices> <businessService serviceKey=\"186a8670-2d35-11d7-80db-b8a03c50a862\" businessKey=\"9b218940-2d32-11d7-b69b-b8a03c50a862\">  <name>hello world</name><bindingTemplates><bindingTemplate bindingKey=\"\" serviceKey=\"\"><accessPoint URLType=\"http\">http://xyz.abcd.com:80/soap/servlet/rpcrouter</accessPoint> <tModelInstanceDetails> <tModelInstanceInfo tModelKey=\"uuid:61668105-b6b6-425c-914b-409fb252c36d\" /></tModelInstanceDetails></bindingTemplate></bindingTemplates></businessService><businessService serviceKey=\"\" businessKey=\"9b218940-2d32-11d7-b69b-b8a03c50a862\">      <name>hello world sms service</name>  <bindingTemplates>  <bindingTemplate bindingKey=\"\" serviceKey=\"\"><accessPoint URLType=\"http\">http://xyz.abcd.com:80/perl/soaplite.cgi</accessPoint>          <tModelInstanceDetails>          <tModelInstanceInfo tModelKey=\"uuid:61668105-b6b6-425c-914b-409fb252c36d\" />      </tModelInstanceDetails>  </bindingTemplate></bindingTemplates></businessService></businessServices></businessEntity></save_business>";
    private String   invalidXml  = "<save_business xmlns=\"urn:uddi-org:api_v2\" generic=\"2.0\"><authInfo>TFdfQVVUSF9UT0tFTiU1YTRlMjhlMC0yZDM0LTExZDctOTg5Yy0xMjM0NTY3ODkwMTIldXNlcjElMjAwMy0wMS0yMVQyMDowNjoyNi42NDArMDU6MzA=</authInfo><businessEntity businessKey=\"9b218940-2d32-11d7-b69b-b8a03c50a862\"><name unknowntag=\"xyz\">abcd</name><businessServices>    <businessService serviceKey=\"186a8670-2d35-11d7-80db-b8a03c50a862\" businessKey=\"9b218940-2d32-11d7-b69b-b8a03c50a862\">  <name>hello world</name><bindingTemplates><bindingTemplate bindingKey=\"\" serviceKey=\"\"><accessPoint URLType=\"http\">http://xyz.abcd.com:80/soap/servlet/rpcrouter</accessPoint> <tModelInstanceDetails> <tModelInstanceInfo tModelKey=\"uuid:61668105-b6b6-425c-914b-409fb252c36d\" /></tModelInstanceDetails></bindingTemplate></bindingTemplates></businessService><businessService serviceKey=\"\" businessKey=\"9b218940-2d32-11d7-b69b-b8a03c50a862\">      <name>hello world sms service</name>  <bindingTemplates>  <bindingTemplate bindingKey=\"\" serviceKey=\"\"><accessPoint URLType=\"http\">http://xyz.abcd.com:80/perl/soaplite.cgi</accessPoint>          <tModelInstanceDetails>          <tModelInstanceInfo tModelKey=\"uuid:61668105-b6b6-425c-914b-409fb252c36d\" />      </tModelInstanceDetails>  </bindingTemplate></bindingTemplates></businessService></businessServices></businessEntity></save_business>";


    /**
    * Creates a new instance of Validator.  The first instance selects a
    * working schema validator; later instances create one of the same class.
    * 
    * @param detail - AbstractSessionDetail
    */
    public Validator(AbstractSessionDetail detail) throws UDDIException {
	// The flag is checked without the lock; init rechecks it under synchronization so only one
	// search runs.
	if (!isIntialized) {
      	    init(detail);
	}
	// init returns without a validator when another instance finished the search first; this
	// one then creates a validator of the class found, as later instances do.
	if (schemaValidator != null) {
	    return;
	}
	if (schemaValidatorClass != null) {
		try {
			schemaValidator = createSchemaValidator(schemaValidatorClass, detail);
		} catch (Exception e) {
			throw  new UDDIException(10500,
			       Messages.getString("UDDI_MSG_Schema_Validation_Error") + schemaValidatorClass);
		}
	} else {
		// Reached when the earlier search found no working validator; every later construction
		// fails the same way.
		throw  new UDDIException(10500,
			       Messages.getString("UDDI_MSG_Cannot_Start_Server"));
	}
    }

    /**
    * Initialize using one of the three available schema validators.  Test to 
    * see if the validator is installed correctly by validating a XML doc 
    * against its schema.
    * 
    * @param detail - AbstractSessionDetail
    */
    private synchronized void init(AbstractSessionDetail detail) throws UDDIException {
	if (isIntialized) {
		return;
	}
      // Order matters: candidates are tried first to last and the first that passes the self-test
      // wins.
      for (int i=0; i < listOfSchemaValidators.length; i++) {
        if (i == 0) {
          log("Starting " + listOfSchemaValidators[i][1]);
        } else {
          log("Switching to " + listOfSchemaValidators[i][1]);
        }
        try {
          // Assigned before the test, so after a full failure the field holds the last candidate
          // created, if any.
          schemaValidator = createSchemaValidator(listOfSchemaValidators[i][0], detail);
          if (validateSchemaValidator(schemaValidator)) {
      	    log("SuccessFully Started " + listOfSchemaValidators[i][1]);
		schemaValidatorClass = listOfSchemaValidators[i][0];
		isIntialized = true;
	    return;
        } else {
      	    log("Failed to Start " + listOfSchemaValidators[i][1]);
	}
        } catch (Throwable t) {
      	  log("Failed to Load " + listOfSchemaValidators[i][1]);
	  if (logger.isLoggable(Level.FINE))
		logger.fine("Normal Exception:" + t.getMessage());
        }
      }
      log("Failed to Use Any Schema Parser");
	// Marks initialization done even on failure so later constructors throw immediately instead of
	// searching again.
	isIntialized = true;
      throw  new UDDIException(10500,
	       Messages.getString("UDDI_MSG_Cannot_Start_Server"));
    }

    /**
    * Creates a Schema Validator by the name of the Class. 
    * 
    * @param className - Class name to use as a schema parser
    * @param detail - AbstractSessionDetail
    * @return the initialized schema validator
    */
    private SchemaValidator createSchemaValidator(String className, AbstractSessionDetail detail) throws Exception {
        // load class
        SchemaValidator sv;
        // Needs a public no-argument constructor; init runs before setSchemaFile on every created
        // validator.
        Class loadedClass = Class.forName(className);
        // create an object of this class
        sv = (SchemaValidator) loadedClass.newInstance();
        // initialize
        sv.init(detail);
        // set desired schema
        sv.setSchemaFile(schemaFileName);
      // return the validator
      return sv;
    }

    /**
    * Test the Schema Parser by validating known good and bad examples XML.
    * 
    * @param sv - SchemaValidator
    * @return true if the good example passes and the bad example fails
    */
    private boolean validateSchemaValidator(SchemaValidator sv) {
      // A validator counts as working only if it accepts the good document and rejects the bad
      // one.
      try {
        sv.validate(new ByteArrayInputStream(validXml.toString().getBytes("UTF-8")));
      } catch (Exception e) {
	return false;
      }
      try {
        // invalidXml differs from validXml by an undeclared attribute on the first name element; a
        // validator not enforcing the schema accepts it.
        sv.validate(new ByteArrayInputStream(invalidXml.toString().getBytes("UTF-8")));
	return false;
      } catch (Exception e) {
	// Any exception, not only a schema error, counts as a correct rejection.
	return true;
      }
    }


    /**
    * Validates the given XML body against the schema.
    * 
    * @param xml 
    * @exception UDDIException
    *  
    */
    public void validate(String xml) throws UDDIException {
        try {
            // Only encoding errors are wrapped here; UDDIException from the validator propagates
            // unchanged.
            schemaValidator.validate(
            	new ByteArrayInputStream(xml.toString().getBytes("UTF-8")));
        } catch (UnsupportedEncodingException exception) {
            if (logger.isLoggable(Level.SEVERE))
                logger.severe(MessageFormat.format(
                    Messages.getString("UDDI_MSG_Exception_in_module"),
                    new Object[] {"UnsupportedEncodingException",
                        "Validator.validate"}));

            if (logger.isLoggable(Level.FINE))
                logger.fine(exception.getMessage());
            throw new UDDIException(10500, exception.getMessage());
        }
    }

    /**
    * Logs the output with logging utility 
    * 
    * @param mesg 
    */
    private void log(String mesg) {
        if (logger.isLoggable(Level.INFO))
            logger.info(mesg);
    }
}
