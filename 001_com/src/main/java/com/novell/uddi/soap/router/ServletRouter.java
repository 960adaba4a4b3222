/*
 * Starts the UDDI service from a context init parameter, serves a status page on GET, and answers
 * SOAP requests on POST. A POST reads a size-limited body, parses it with SAAJ factories, wraps
 * the request body in a SoapDataSource and a new response body in a SoapDataSink, and hands both
 * with a session detail to UddiService.invoke. The SAAJ factory classes are picked on the first
 * POST from a fixed provider list or the SAAJ defaults, then cached in fields that later requests
 * share. Any failure is turned into a hand-built SOAP fault written straight to the response
 * stream; the response message is then dropped, so the finally block writes only the fault before
 * closing the stream.
 */
package com.novell.uddi.soap.router;

import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.server.UddiService;
import com.novell.uddi.soap.HttpSessionDetail;
import com.novell.uddi.soap.data.SoapDataSink;
import com.novell.uddi.soap.data.SoapDataSource;
import com.novell.uddi.validator.Validator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

import org.uddi4j.UDDIException;
import org.uddi4j.response.ErrCode;

/**
 * Servlet entry point of the Uddi Service.
 * 
 *  Initializes the Uddi server and routes SOAP requests to it.
 */

public final class ServletRouter extends javax.servlet.http.HttpServlet 
{
	
	/**
	 * Assigned in init, so every handler relies on init having run first.
	 */
	private Logger logger;
	
	/**
	 * Set together with messagefactoryclass by processlist or the default SAAJ lookup; both stay
	 * null until the first POST calls initProvider. Each request builds new factory instances from
	 * these cached classes.
	 */
	private Class soapfactoryclass = null;
	private Class messagefactoryclass = null;
	/**
	 * Each row holds a SOAPFactory class name followed by a MessageFactory class name. Rows are
	 * tried in order, and the first row whose two classes both load and instantiate is used.
	 */
	private  String supportedsaajprovider[][] = new String[][]{
			    	{"com.sssw.jbroker.saaj.soap.SOAPFactoryImpl",
			    		"com.sssw.jbroker.saaj.soap.MessageFactoryImpl"},
			    		{"org.apache.axis.soap.SOAPFactoryImpl",
			    			"org.apache.axis.soap.MessageFactoryImpl"}
	};
	/**
	 * Opens the envelope up to the Fault element; createCriticalSoapFault appends faultcode,
	 * faultstring and the opening detail, dispositionReport, result and errInfo elements after it.
	 */
	private final String soapfaultheadstring = " <soapenv:Envelope xmlns:soapenv=\""+
			"http://schemas.xmlsoap.org/soap/envelope/\""+
	   		" xmlns:xsd=\""+
	   		"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\""+
	   		"http://www.w3.org/2001/XMLSchema-instance\">"+ 
	   		"    <soapenv:Body>"+
	   		"        <soapenv:Fault xmlns:soapenv=\""+
	   		"http://schemas.xmlsoap.org/soap/envelope/\">   " ;
	
	
	/**
	 * Closes result, dispositionReport, detail, Fault, Body and Envelope in nesting order; errInfo
	 * is closed by createCriticalSoapFault itself.
	 */
	private final String soapfaulttailstring = "</result>"+
	"            </dispositionReport>"+
	"         </soapenv:detail>"+ 
	"      </soapenv:Fault>"+ 
	"   </soapenv:Body>"+ 
	"</soapenv:Envelope>"; 
	
	
    static {
        // initialise the logger module
        com.novell.uddi.UddiLogger.init();
    }

  /**
   * Called by servlet container at the end of the initialization
   * cycle. This calls the Uddi Service engine
   * @param config Servlet Config
   */ 
  public void init(javax.servlet.ServletConfig config) throws javax.servlet.ServletException 
  {
    // Must run first so that getServletContext works here and later in doGet and doPost.
    super.init(config);
    logger = Logger.getLogger("com.novell.uddi.soap.router");
    // Read from the context-wide init parameters, not from this servlet's own parameters.
    String confdirectory = config.getServletContext().getInitParameter("uddiconf.dir");
    if(confdirectory == null)
    {
      // the server cannot start without the config directory
      if (logger.isLoggable(Level.SEVERE)) {
          logger.severe("Unable to start Uddi Server: configdirectory unknown");
      }
      throw new javax.servlet.ServletException("Unable to start Uddi Server");
    }
    // Any startup exception becomes a ServletException carrying only the localized message; the
    // cause is neither attached nor logged.
    try {
    	com.novell.uddi.server.UddiService.initServer(confdirectory);
    } 
    catch(Exception e)
    {
        if (logger.isLoggable(Level.SEVERE)) {
            logger.severe(
                    com.novell.uddi.resources.Messages
                            .getString("UDDI_MSG_ERROR_STARTING"));
        }
      throw new javax.servlet.ServletException(com.novell.uddi.resources.Messages
      		                                       .getString("UDDI_MSG_ERROR_STARTING"));
    }
    
  }

  /**
   * Shows a status page telling whether the server
   * could be initialized.
   * @param req  Http Request 
   * @param res Http Response
   */ 

   public void doGet(javax.servlet.http.HttpServletRequest req,
       javax.servlet.http.HttpServletResponse res) throws javax.servlet.ServletException {
	
	   // Whether a Validator can be built for a fresh session detail decides the page: testserver
	   // returns null on success, which selects the welcome text, and otherwise its message is
	   // shown under the error heading.
	   try{
		   res.setContentType("text/html;charset=UTF-8");
		   PrintWriter out = res.getWriter();
		   out.println("<html>" + "<head><title>"+
                   com.novell.uddi.resources.Messages
                           .getString("UDDI_MSG_DO_GET")+"</title></head>");
		   out.println("<body>"+"<h2>"+com.novell.uddi.resources.Messages.getString("UDDI_MSG_DO_GET")+"</h2>"+"<p>");
		   String logmessage = testserver(new com.novell.uddi.soap.HttpSessionDetail(getServletContext()));
		   
		   if(logmessage != null)
		   {  out.println("<b>"+com.novell.uddi.resources.Messages.getString("UDDI_MSG_ERROR_STARTING")+"</b></p>");
		   out.println("<p>       "+logmessage+"</p>");
		   out.println("<p>"+com.novell.uddi.resources.Messages.getString("UDDI_MSG_DETAILS")+"</p>");
		   }
		   else
		   {  out.println(com.novell.uddi.resources.Messages.getString("UDDI_MSG_WELCOME_MSG")+"</p>");
		   }
		   out.println("</body></html>");
       }		
	   catch (IOException e) {
           // Only getWriter can raise IOException here, because PrintWriter methods never throw
           // it.
           if (logger.isLoggable(Level.SEVERE)) {
               logger.severe(
                       com.novell.uddi.resources.Messages
                               .getString("UDDI_MSG_ERROR_STARTING"));
           }
	       throw new javax.servlet
	       .ServletException(com.novell.uddi.resources.Messages
	    		   .getString("UDDI_MSG_ERROR_STARTING"));   
	   }
       }

   public void doPost(javax.servlet.http.HttpServletRequest req,
       javax.servlet.http.HttpServletResponse res) throws javax.servlet.ServletException, java.io.IOException 
   {
	   // Stays non-null only when the request succeeds; each catch sets it to null so the finally
	   // block does not write a response message after a fault.
	   javax.xml.soap.SOAPMessage tomsg = null;
	   // Fetched before the risky steps so the catch blocks have a stream to write a fault to.
	   OutputStream streamout = null;
	   try {
	      res.setContentType("text/xml;charset=UTF-8");
	      
	      streamout = res.getOutputStream();
          // initialze SOAP Provider factories
          initProvider();
          
		  // New factory instances are made for each request from the cached classes through their
		  // no-argument constructors.
		  MessageFactory mf = (MessageFactory)messagefactoryclass.newInstance();
		  SOAPFactory sf = (SOAPFactory)soapfactoryclass.newInstance();
 		  tomsg = mf.createMessage();
		  
		  // reject requests larger than the configured maximum
		  // SOAP message size
          com.novell.uddi.config.UddiConfig uddicfg =
              com.novell.uddi.config.UddiConfig.getInstance();
			byte[] reqbody = null;
			// The declared length skips reading a body announced as too large; readBody then
			// applies the same limit to the bytes actually received, since getContentLength
			// returns -1 when the length is unknown.
			if (req.getContentLength() <= uddicfg.getMaxSoapMsgSize())
			{
				reqbody = readBody(req.getInputStream(), uddicfg.getMaxSoapMsgSize());
			}
			// Null covers both an over-limit declared length and an over-limit actual body. Both
			// throw number 30110, which createSoapFault reports as a Client fault.
			if (reqbody == null)
			{
                if (logger.isLoggable(Level.WARNING)) {
                    logger.warning(MessageFormat.format(
                        com.novell.uddi.resources.Messages
                                .getString("UDDI_MSG_Soap_Message_Size_Exceeded"),
                        new Integer(uddicfg.getMaxSoapMsgSize())));
                }
				throw new UDDIException(
                    30110,
                    MessageFormat.format(
                        com.novell.uddi.resources.Messages
                                .getString("UDDI_MSG_Soap_Message_Size_Exceeded"),
                        new Integer(uddicfg.getMaxSoapMsgSize())));
			}
            // Its return value is not used; only an exception it throws changes the flow, reaching
            // one of the catch blocks below.
            com.novell.uddi.server.UddiService.isServerAvailable();
          // copy MIME Headers in SOAP Message.
		  javax.xml.soap.MimeHeaders reqmsgheader = new CustomMimeHeader();
		  
		  // Copies one value per header name, since getHeader returns a single value, so the SAAJ
		  // parser sees the request's headers along with the buffered body.
		  Enumeration headerenum = req.getHeaderNames();
		  
		  while(headerenum.hasMoreElements())
		  {
              Object tmpkeyobject = headerenum.nextElement();

              String tmpmimekey = (String) tmpkeyobject;
              String tmpmimevalue = req.getHeader(tmpmimekey);
              if ((tmpmimevalue != null) && (tmpmimekey != null))
              {
                  reqmsgheader.addHeader(tmpmimekey, tmpmimevalue);
              }
		  }
		  
	      // Parses the buffered bytes rather than the live input stream, so the size limit has
	      // already been applied. A malformed envelope raises SOAPException and is reported with
	      // number 100.
	      SOAPBody body = mf.createMessage(reqmsgheader,new java.io.ByteArrayInputStream(reqbody)).getSOAPPart().getEnvelope().getBody();
		  // Whatever invoke writes into datasink ends up in tomsg's body, which the finally block
		  // serializes.
		  SoapDataSource datasource = new SoapDataSource(body,sf);
          
		  HttpSessionDetail sd = new HttpSessionDetail(getServletContext());
          // Records the request scheme, for example http or https.
          sd.setTransportType(req.getScheme());
          
		  SOAPBody returnbody = tomsg.getSOAPPart().getEnvelope().getBody();
		  SoapDataSink datasink =  new SoapDataSink(returnbody,sf);
            
          UddiService.invoke(datasource, sd, datasink);
	   }
	   catch(UDDIException e)
	   {
	       // UDDIExceptions from the service, the size check or initProvider are reported with
	       // clienterror true, so their number decides between a Client and a Server fault.
	       if (logger.isLoggable(Level.FINE)) {
               logger.fine(java.text.MessageFormat.format(com.novell.uddi.resources.Messages.getString("UDDI_MSG_Exception_in_module"), "UDDIException", "ServletRouter"));
               logger.fine(e.getMessage()); 
	       }
	       createSoapFault(e,streamout,true);
	       tomsg = null;
	   }
	   
	   catch(SOAPException e)
	   {
	       if (logger.isLoggable(Level.FINE)) {
               logger.fine(java.text.MessageFormat.format(com.novell.uddi.resources.Messages.getString("UDDI_MSG_Exception_in_module"), "SOAPException", "ServletRouter"));
               logger.fine(e.getMessage()); 
	       }
	       // SOAP parse or build failures get number 100, which createSoapFault remaps before
	       // writing.
	       createSoapFault(new UDDIException(100,com.novell.uddi.resources.Messages.getString("UDDI_MSG_Invalid_Soap_Request")),streamout,true);
	       tomsg  = null;
	   }	   
	   catch(Throwable e)
	   {
	       tomsg  = null;
           if (logger.isLoggable(Level.WARNING)) {
               logger.warning(java.text.MessageFormat.format(com.novell.uddi.resources.Messages.getString("UDDI_MSG_Exception_in_module"), "Exception", "ServletRouter"));
               logger.warning(e.getMessage()); 
           }
	       // Any other throwable, such as a factory instantiation failure, is always reported as a
	       // Server fault with number 10500, because clienterror is false.
	       createSoapFault(new UDDIException(10500,com.novell.uddi.resources.Messages.getString("UDDI_MSG_Error_Processing_The_Request")),streamout,false);
	   }
	   finally
	   {
	     try { 
	      if(streamout != null){
	    	  // saveChanges runs only when the message reports pending changes, so its MIME
	    	  // headers match the content before writeTo.
	    	  if(tomsg!= null){
                  if(tomsg.saveRequired())
                  {
                      tomsg.saveChanges(); 
                  }
                  tomsg.writeTo(streamout);
	          }
	          // The stream is closed on every path that obtained it, after either the response
	          // message or a fault has been written.
	          streamout.close();
	      }
	     }
	     catch(Exception e)
	     {
             if (logger.isLoggable(Level.WARNING)) {
                 logger.warning(java.text.MessageFormat.format(com.novell.uddi.resources.Messages.getString("UDDI_MSG_Exception_in_module"), "Exception", "ServletRouter"));
                 logger.warning(e.getMessage()); 
             }
	    	 // Failures while writing or closing are rethrown as a ServletException carrying only
	    	 // a generic server-error message.
	    	 throw new javax.servlet.ServletException(com.novell.uddi.resources.Messages.getString("UDDI_MSG_Server_Error")); 
	     }
	   }
   }

   public void destroy()
   {
       // Shuts down the server that init started.
       UddiService.destroyServer();
   }
   /*
    * Writes a SOAP Fault for the given exception to the stream
    */
   private void createSoapFault(UDDIException e,OutputStream out,boolean clienterror) throws ServletException
   {
	   // With clienterror true, number 100 becomes 10500 as a Client fault, 10400 and 10500 become
	   // Server faults, and any other number, such as 30110, becomes a Client fault. With
	   // clienterror false, the fault is always a Server fault.
	   int errorNo;	    
       try {
           errorNo = e.getErrorNo();
           String errMsg = e.getErrorMessage();
           // The fallback text is looked up with the number before the remap from 100 to 10500
           // below.
           if (errMsg == null) {
               errMsg = ErrCode.getText(errorNo);
           }
           String faultCode;
           String faultString;
           if (clienterror) {
               switch (errorNo) {
               case 100:
                   // invalid SOAP request: client fault reported with errno 10500
                   errorNo = 10500;
                   faultString = com.novell.uddi.resources.Messages.getString("UDDI_MSG_Client_Error");
                   faultCode = "Client";
                   break;
               case 10400:
               case 10500:
                   faultString = com.novell.uddi.resources.Messages.getString("UDDI_MSG_Server_Error");
                   faultCode = "Server";
                   break;
               default:
                   faultString = com.novell.uddi.resources.Messages.getString("UDDI_MSG_Client_Error");
                   faultCode = "Client";
                   break;               
               }
           }
           else {
               faultString = com.novell.uddi.resources.Messages.getString("UDDI_MSG_Server_Error");
               faultCode = "Server";
           }
           // Falls back to an empty operator name if the configuration cannot be read, so the
           // fault is still written.
           String opsname = "";
           try {
               UddiConfig uddiconfg = UddiConfig.getInstance();
               opsname = uddiconfg.getOperatorsName();
           } catch (Exception ex) {
               opsname = "";
           }
           // The errno and errCode values use the remapped number, while errMsg was chosen from
           // the original one.
           String s = createCriticalSoapFault(faultCode, faultString, opsname,
                   errorNo, ErrCode.getErrCode(errorNo), errMsg);
           // UTF-8, as the response declares.
           out.write(s.getBytes("UTF-8"));
		} catch (Exception e1) {
            // Any failure while building or writing the fault ends in a ServletException, so the
            // client may receive a partial or empty body.
            if (logger.isLoggable(Level.WARNING)) {
                logger.warning(java.text.MessageFormat.format(com.novell.uddi.resources.Messages.getString("UDDI_MSG_Exception_in_module"), "Exception(createSoapFault)", "ServletRouter"));
                logger.warning(e1.getMessage()); 
            }
            throw new ServletException(com.novell.uddi.resources.Messages.getString("UDDI_MSG_Server_Error"));
		}
   }
   /*
    * Returns an error message if no Validator can be created
    * for the session, otherwise null
    */
   private String testserver(com.novell.uddi.soap.AbstractSessionDetail uddictx)
   {
	   try
	   {
		   // The Validator is discarded; only whether its construction throws UDDIException
		   // matters, and other exceptions are not caught here.
		   new Validator(uddictx);
		   return null;
	   }
	   catch(UDDIException e)
	   {
		   return com.novell.uddi.resources.Messages.getString("UDDI_MSG_XMLPARSER_ERROR");
	   }
   }
    /**
     * Always refuses, so the servlet is never copied.
     */
    public final Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }
    
    /**
     * Throws every time it is called.
     */
    public final void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
    {
        throw new java.io.IOException("TransportSecurityProvider cannot be serialized");
    }
    
    public final void readObject(java.io.ObjectInputStream in) throws java.io.IOException
    {	    
        throw new java.io.IOException("TransportSecurityProvider cannot be de-serialized");
    }
  
    private void initProvider() throws Exception{
        // The lookup runs only while either class is unset; once both are cached, later requests
        // skip it.
        if(soapfactoryclass == null || messagefactoryclass == null){
            try{
                int i = 0;
                while(i < supportedsaajprovider.length) {
                    try {
                        processlist(supportedsaajprovider[i]);
                        // Returns as soon as one row loads completely; a throwable from a row
                        // moves on to the next row.
                        return;
                    }catch(Throwable e) {
                        // provider classes not available, try the next one
                        i++;    
                    }
                }
                // When no listed row works, the classes of the default SAAJ factory instances are
                // cached instead.
                soapfactoryclass = (SOAPFactory.newInstance()).getClass(); 
                messagefactoryclass = (MessageFactory.newInstance()).getClass();
            }
            catch(Throwable e){
                // Any failure of the default lookup clears both fields, so the check below throws.
                soapfactoryclass = null;
                messagefactoryclass = null;
            }
            // if the factory is still null throw an exception
            if(soapfactoryclass == null || messagefactoryclass == null){
                // Reaches doPost's UDDIException catch, and since its number is 10500 it is
                // written as a Server fault.
                throw new UDDIException(10500,com.novell.uddi.resources.Messages.getString("UDDI_MSG_Support_SAAJ_Provider_not_found"));
            }
        } 
    }
    
    /**
     * Both instances are created before either field is assigned, so a row that fails on its
     * second class leaves the fields unchanged.
     */
    private void processlist(String[] provider) throws Throwable{
        SOAPFactory sf = (SOAPFactory)loadInstance(provider[0]);
        MessageFactory mf = (MessageFactory)loadInstance(provider[1]);
        soapfactoryclass = sf.getClass();
        messagefactoryclass = mf.getClass();
    }
    
    /*
     * Reads the request body, returns null if it is longer than max bytes
     */
    private static byte[] readBody(java.io.InputStream in, long max) throws IOException {
        // A body of exactly max bytes is accepted. With max 5000, reads of 4096 and then 1000
        // bytes give 4096 + 1000 = 5096 > 5000, so it returns null. An empty body yields a
        // zero-length array, not null.
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            if ((long) buf.size() + n > max) {
                return null;
            }
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    private Object loadInstance(String classname) throws Throwable{
        // A missing class throws ClassNotFoundException, which initProvider catches to move on to
        // the next row.
        Class tmpcls = Class.forName(classname);
        if(tmpcls != null){
            return tmpcls.newInstance();
        }
        else {
            throw new Exception();
        }
    }
    
    /**
     * Passed to createMessage with the request headers; getHeader returns null when a header is
     * absent, when its value array is empty, or when the superclass throws
     * ArrayIndexOutOfBoundsException.
     */
    private class CustomMimeHeader extends MimeHeaders{
        public CustomMimeHeader(){
            super();
        }
        
        public String[] getHeader(String name){
            try {
                String[] tmpstr= super.getHeader(name);
                if(tmpstr == null){
                    return null;
                }else if(tmpstr.length == 0){
                    return null;
                }else{
                    return tmpstr;
                }
            }catch(ArrayIndexOutOfBoundsException e){
                return null;  
            }
        }
    }
    
    private String createCriticalSoapFault(String faultCode,
            String faultString, String operatorName, int errorNum,
            String errCode, String errText) {
        // Built as plain text, so writing a fault needs no SAAJ factory and still works when
        // initProvider has failed.
        StringBuffer buff = new StringBuffer();
        buff.append(soapfaultheadstring);
        buff.append("<soapenv:faultcode ")
                .append("xmlns:soapenv=")
                .append("\"")
                .append("http://schemas.xmlsoap.org/soap/envelope/")
                .append("\">").append(faultCode).append("</soapenv:faultcode>");
        buff.append("<soapenv:faultstring ")
                .append("xmlns:soapenv=")
                .append("\"")
                .append("http://schemas.xmlsoap.org/soap/envelope/")
                .append("\">").append(faultString).append(
                        "</soapenv:faultstring> ");
        buff.append("<soapenv:detail ").append("xmlns:soapenv=").append("\"")
                .append("http://schemas.xmlsoap.org/soap/envelope/")
                .append("\">");
        // Only errText is escaped; operatorName and errCode are inserted as they are.
        buff
                .append("<dispositionReport generic=\"")
                .append("2.0\" operator=\"")
                .append(operatorName)
                .append(
                        "\" xmlns=\"urn:uddi-org:api_v2\">")
                .append(" <result errno=\"").append(errorNum).append(
                        "\" xmlns=\"urn:uddi-org:api_v2\">")
                .append("<errInfo errCode=\"").append(errCode).append("\" xmlns=\"urn:uddi-org:api_v2\">")
                .append(escapeXml(errText)).append("</errInfo>");
        buff.append(soapfaulttailstring);
        return buff.toString();
    }

    // escapes XML markup characters in text taken from the error message
    private static String escapeXml(String text) {
        // A null input stays null, which StringBuffer.append then writes as the text "null".
        if (text == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; other characters,
            // including single quotes, are copied unchanged.
            switch (c) {
            case '<': escaped.append("&lt;"); break;
            case '>': escaped.append("&gt;"); break;
            case '&': escaped.append("&amp;"); break;
            case '"': escaped.append("&quot;"); break;
            default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
