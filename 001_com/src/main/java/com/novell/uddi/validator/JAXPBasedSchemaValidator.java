package com.novell.uddi.validator;

import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.soap.AbstractSessionDetail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.uddi4j.UDDIException;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Schema validator over the JAXP 1.2 schema properties of the JDK's SAX parser.
 * The schema is read through SchemaFileEntityResolver from the conf folder of
 * the configuration directory; the schemas it imports are read beside it.
 */
public class JAXPBasedSchemaValidator implements SchemaValidator {

    /**
     * These are the JAXP 1.2 property names and value. A parser that does not know them fails
     * setProperty, and validate then reports error 100.
     */
    private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
    private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

    private SAXParserFactory factory;
    private String schemaFile;
    private String schemaURI;

    public void init(AbstractSessionDetail detail) throws Exception {
        factory = SAXParserFactory.newInstance();
        // The schema properties take effect only with both flags set. Validating alone would check
        // against a DTD.
        factory.setNamespaceAware(true);
        factory.setValidating(true);
    }

    /**
     * schemaFile is handed to the parser as given. schemaURI is built from the same name under the
     * conf folder.
     */
    public void setSchemaFile(String schemaFileLocation) throws Exception {
        schemaFile = schemaFileLocation;
        // the location the schema's relative imports are resolved against
        schemaURI = new File(UddiConfig.getInstance().getConfigDirectory() + "conf", schemaFileLocation).toURI().toString();
    }

    /**
     * Parses the stream, validating it against the schema; any error is a UDDIException 100.
     */
    public void validate(InputStream stream) throws UDDIException {
        try {
            // Each call creates a new parser, because the properties and handlers set below belong
            // to that parser.
            SAXParser parser = factory.newSAXParser();
            parser.setProperty(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
            parser.setProperty(JAXP_SCHEMA_SOURCE, schemaFile);
            XMLReader reader = parser.getXMLReader();
            // a resolver serves a limited number of calls, so each parse gets its own
            final EntityResolver schemaResolver = new SchemaFileEntityResolver();
            reader.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
                    InputSource source = schemaResolver.resolveEntity(publicId, systemId);
                    // Only sources the resolver serves get the schema location. A null return
                    // leaves the parser to resolve the entity itself.
                    if (source != null)
                        source.setSystemId(schemaURI);
                    return source;
                }
            });
            // DefaultHandler ignores validation errors, so without this override an invalid
            // document would pass. Warnings are still ignored, and fatal errors throw by default.
            reader.setErrorHandler(new DefaultHandler() {
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            reader.parse(new InputSource(stream));
        } catch (Exception e) {
            throw new UDDIException(100, e.getMessage());
        }
    }
}
