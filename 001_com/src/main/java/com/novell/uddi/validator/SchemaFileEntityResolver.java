package com.novell.uddi.validator;

import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.resources.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Entity Resolver that redirects the Xerces parser to read the specified schema  
 * file from the local filesystem instead going to the network.
 * 
 */

public class SchemaFileEntityResolver implements EntityResolver {
    /**
     * Relative path, resolved by UddiConfig against its external resource location rather than the
     * working directory.
     */
    private static String schemaFile = "conf"+File.separator+"uddi_v2.xsd";
    /**
     * Shared by all resolver instances; once filled, later resolutions reuse the cached text
     * without reopening the file.
     */
    private static volatile String schemaContent = null;
    private int callCount = 0;
    private Logger logger = Logger.getLogger("com.novell.uddi.validator");

    /**
    * Called by the Xerces parser to resolve schemas.
    * Returns the content of the local uddi_v2.xsd schema when the systemId
    * refers to it, otherwise returns null.
    * 
    * @param publicId public identifier of the entity
    * @param systemId system identifier of the entity
    * @return InputSource 
    */
    public InputSource resolveEntity(String publicId, String systemId) {
	// Give up with an error after 10 calls on this resolver.
	callCount++;
	// The count is per instance and never reset, so the tenth call on one resolver throws
	// regardless of systemId.
	if (callCount >= 10) {
	    throw new RuntimeException();
	}
	
	if (logger.isLoggable(Level.FINE))
	    logger.fine("Looking for " + systemId + publicId);
	
	// If the systemId isn't for the uddi schema just return null.
	if (systemId != null && systemId.indexOf("uddi_v2.xsd") != -1) {
	    // Two threads may both read the file here; the synchronized block below only ensures the
	    // first completed read is kept.
	    if (schemaContent == null) {			
	      try {
		StringBuffer sb = new StringBuffer();
		BufferedReader bReader = null;

		InputStream is = null;
                String	line;
		
                try {
		    is = UddiConfig.getInstance().getInputStreamOnExternalResource(schemaFile);
		} catch (IOException e) {
		    if (logger.isLoggable(Level.SEVERE))
			logger.severe(MessageFormat.format(
			        Messages.getString("UDDI_MSG_Unable_to_open_file"), new Object[] {systemId}));
		    // Returning null lets the parser fall back to its own resolution of the systemId.
		    return null;
		} catch (SecurityException e) {
		    if (logger.isLoggable(Level.SEVERE))
			logger.severe(MessageFormat.format(
		            Messages.getString("UDDI_MSG_Unable_to_open_file"), new Object[] {systemId}));
		    return null;
		}
		
	      	bReader = new BufferedReader( new InputStreamReader(is) );
		// Read Schema File to String and return InputSource
		do {
		    // readLine drops line terminators, so each line is appended with a newline
		    // separator.
		    line = bReader.readLine();
		    if (line != null)
		        sb.append(line).append('\n');
		} while (line != null);
		
		bReader.close();

		// Locks this instance, not the class, so it only orders writers sharing this resolver.
		synchronized (this) {
		    if (schemaContent == null) {
			schemaContent = sb.toString();
		    }
		}
	      } catch (Exception e) {
		    if (logger.isLoggable(Level.SEVERE))
			logger.warning(MessageFormat.format(Messages.getString("UDDI_MSG_Exception_in_module"),
					new Object[] {"Exception", "SchemaFileEntityResolver"}));

		    if (logger.isLoggable(Level.FINE))
			logger.fine("Error in Reading" + e.getMessage());
	      }
	    }
	    // If reading failed above, schemaContent is still null here.
	    return new InputSource(new StringReader(schemaContent));
	}
	// Any systemId not naming uddi_v2.xsd goes to the parser's default resolution.
	return null;
    }

    
}
