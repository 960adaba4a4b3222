package com.novell.uddi.security;

import com.novell.ecb.Connection;
import com.novell.uddi.config.UddiConfig;
import com.novell.uddi.resources.Messages;
import com.novell.uddi.security.authprovider.AuthenticationProvider;
import com.novell.uddi.security.authprovider.AuthenticationServerNotAvailableException;
import com.novell.uddi.security.authprovider.InvalidCredentialsException;
import com.novell.uddi.security.authprovider.LDAPAuthenticationProvider;
import com.novell.uddi.server.UUIDGenerator;
import com.novell.uddi.util.concurrent.BoundedBuffer;
import com.novell.uddi.util.concurrent.Channel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class manages and maintains authentication information. 
 * This class is a singleton that authenticates users through an
 * authentication provider, issues session IDs and keeps a pool of
 * anonymous connections.
 * @see AuthenticationProvider
 *
 */
public final class AuthenticationManager 
{
	
    /**
     * Only the logger is static; all session state lives in the single instance returned by
     * getInstance.
     */
    private static final Logger logger = Logger.getLogger("com.novell.uddi.security.AuthenticationManager");
	
	/**
	 * 0 means no absolute session limit; readSession skips the age check when this is 0.
	 */
	private long sessionTime=0;
	/**
	 * 0 means no limit on concurrent sessions; see the check in authenticate.
	 */
	private long maxSession=0;
	/**
	 * Idle limit in milliseconds; 600000 is 10 minutes. setIdleTimeout ignores 0, so this never
	 * becomes 0.
	 */
	private long idleTime=600000;
	/**
	 * Failures are only recorded when both this and reAuthPeriod are non-zero.
	 */
	private int	maxAuthAttempts=0;
	private long reAuthPeriod=0;
	/**
	 * Capacity of the anonymous connection buffer, which may exceed the number of distinct
	 * connections.
	 */
	private int poolCapacity	= 100;
	/**
	 * Number of distinct anonymous connections the Producer fetches once and then keeps offering.
	 */
	private int length = 25;
	/**
	 * Milliseconds to wait when taking from or returning to the connection buffer.
	 */
	private long wait=1000;
	/**
	 * Window in milliseconds within which a new failure counts towards the lockout; 600000 is 10
	 * minutes.
	 */
	private long successive = 600000;
	
	/**
	 * Static, so it guards initialisation of the one instance; every public entry point checks it.
	 */
	private static boolean initOnce = false;
	private Hashtable sessionTable;
	private Hashtable authTable;
	private Hashtable authFailureTable;
	private BoundedBuffer buffer;
	private Thread cln;
	private Thread producer;
	private UddiConfig config;
	
	private AuthenticationProvider authprovider;
	private TransportSecurityProvider secProvider	= null;
	
	private static AuthenticationManager instance = null;
	/**
	 * Synchronized so concurrent first callers cannot create two instances.
	 */
	public static final synchronized AuthenticationManager getInstance() {
		if (instance == null) {
			instance = new AuthenticationManager();
		}
		return instance;
	}
	//This class can not be extended.
	
	public void setSessionTimeout(long time) 
	{
		sessionTime=time;
	}
	
	public void setIdleTimeout(long time) 
	{
		// A value of 0 is ignored, so the idle check always has a positive limit.
		if ( time != 0 )
			idleTime=time;
	}
	
	public void setMaxAuthAttempts(int attemptCount) 
	{
		maxAuthAttempts=attemptCount;
	}
	
	public void setReAuthPeriod(long time) 
	{
		reAuthPeriod=time;
	}
	
	public void setMaxSession(long size) 
	{
		maxSession=size;
	}
	
	public boolean authInit() 
	{
		// A second call returns false without touching the existing tables, threads or provider.
		if(!initOnce)	//check if initialized
		{
			if (logger.isLoggable(Level.INFO)) {
				logger.info("AuthenticationManager.authInit()...");
			}
			
			config = UddiConfig.getInstance();
			
			secProvider = TransportSecurityProvider.getInstance();
			
			authprovider=new LDAPAuthenticationProvider();
			
			//Enable secure connection to LDAP
			authprovider.setSSL(secProvider.doSslForLDAP());
			
			// On provider failure, initOnce stays false, so all public calls keep throwing
			// NotInitializedException.
			if (!authprovider.init(config))
		       {
			   if (logger.isLoggable(Level.SEVERE)) {
		           logger.severe(MessageFormat.format (Messages.getString("UDDI_MSG_Exception_in_module"), "Exception", "AuthenticationManager.authInit()"));
			       logger.severe(Messages.getString("UDDI_MSG_Initialization_Failed"));
			   }
		           return false;
		       }

	
			
		    sessionTable=new Hashtable(); //this where the sessions are stored
		    authTable=new Hashtable(); //this where the userId is stored
			authFailureTable=new Hashtable(); //This is a table that keeps that authentication failure
			//initialize the buffer pool
			buffer = new BoundedBuffer(poolCapacity);
			// Thread.interrupted() also clears the caller's interrupt flag. If it was set, neither
			// thread is started, but init still reports success.
			if(! Thread.interrupted() ) {
				try
				{
					producer = new Thread(new Producer(buffer), "AuthenticationManager.Producer");
			        cln= new Thread(new CleanUp(),"AuthenticationManager.CleanUp");         		                    
	        		// The flag is set before the threads start, so the Producer's first provider
	        		// call happens on an initialised manager.
	        		initOnce = true;
	        		//start the producer thread
	            	producer.start();
	            	//start the clean up thread
	            	cln.start(); 
				} catch (IllegalThreadStateException ie) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.severe(MessageFormat.format (Messages.getString("UDDI_MSG_Exception_in_module"), "Exception", "AuthenticationManager.authInit()"));
			       		logger.severe(Messages.getString("UDDI_MSG_Initialization_Failed"));
		            }
		            return false;
				}
	
			}
			
     	   	if (logger.isLoggable(Level.INFO)) {
			   logger.info("AuthenticationManager.authInit()... Initialized successfully");
			}
			
			initOnce=true;
			return true;
		} else {
			//if previously initialized, return false
			return false;
		}
	}
	
	public void authDestroy() 
	{
		if (logger.isLoggable(Level.INFO))
			logger.info("AuthenticationManager.authDestroy()...");
		
	  	// Returns early when not initialised, so tables and threads are never touched before
	  	// authInit has created them.
	  	if(!initOnce)
	  	{
		  	if (logger.isLoggable(Level.FINE))
		    	logger.fine("AuthenticationManager.authDestroy(), Not Initialized");
	  		return;
	  	}
	  	
		//clear out all the tables
		sessionTable.clear();
		authTable.clear();
		authFailureTable.clear();
		
		//set the initialized flag to false
		initOnce=false;
		try {
			// Interrupting ends CleanUp's sleep and the Producer's blocking put, and both run
			// methods then return.
			cln.interrupt();
			producer.interrupt();
		}
		catch(Exception e)
		{
			if (logger.isLoggable(Level.WARNING)) {
			    logger.warning(MessageFormat.format (Messages.getString("UDDI_MSG_Exception_in_module"), "Exception", "AuthenticationManager.authDestroy()"));
			    logger.warning(Messages.getString("UDDI_MSG_Destroy_Failed"));
			}
	    }
		
		authprovider.destroy();
     	   	
     	if (logger.isLoggable(Level.INFO)) {
     		logger.info("AuthenticationManager.authDestroy() Destroyed successfully");
		}
	  	
	}
	
	private long checkSessionSize()
	{
		long size=0;
		// A non-empty check before size; an empty table yields 0, which always passes a non-zero
		// maxSession.
		if(!sessionTable.isEmpty())
		{
			size=sessionTable.size();
		}
		return size;
	}
	
	/**
	 * Not synchronized, so callers holding an entry lock take no manager lock here.
	 */
	private long getCurrentTime()
	{
		return System.currentTimeMillis();
	}
	
	private SessionDataStructure readSessionTableEntry(String sessionId)
	{
		if(sessionId != null)
		{
			return (SessionDataStructure)sessionTable.get(sessionId);
		}
		
		return null;
	}
	

	private void deleteSessionTableEntry(String sessionId)
	{
		if(sessionId != null)
		{
			sessionTable.remove(sessionId);
		}
		
	}
	
	private String readAuthTableEntry(String userId)
	{
		if(userId != null)
		{
			return (String)authTable.get(userId);
		}

		return null;
	}
	
	private void deleteAuthTableEntry(String userId)
	{
		if(userId != null)
		{
			authTable.remove(userId);
		}
		
	}
	
	private SessionDataStructure readAuthFailureTableEntry(String userId)
	{
		if(userId != null)
			return (SessionDataStructure)authFailureTable.get(userId);
		
		return null;
	}
	
	private void deleteAuthFailureTableEntry(String userId)
	{
		if(userId != null)
		{
			authFailureTable.remove(userId);
		}
		
	}
	
	private void writeSession(String sessionId, Connection conn, String userId)
	{
		if (logger.isLoggable(Level.FINE))
           	logger.fine("AuthenticationManager.writeSession()...");

		if(sessionId != null && userId != null && conn != null)
		{
			// If the id or the user already has a session, nothing is written. The caller still
			// gets the id it passed, and only the tables decide whether it is valid.
			if(sessionTable.containsKey(sessionId)|| authTable.containsKey(userId))
			{
				// already present, nothing to write
			}
			else
			{
				SessionDataStructure sessionData=new SessionDataStructure();
				sessionData.setConnection(conn);
				sessionData.setUserID(userId);
				sessionData.setEventTimeToCurrentTime();
				sessionData.setLastAccessTimeToCurrentTime();
				// inUseCount starts at -1, so a new session holds 0: created but not held by any
				// reader.
				sessionData.incrementInUseCount();
			
				sessionTable.put(sessionId, sessionData);
				authTable.put(userId,sessionId);
			}
		} else { 
			if (logger.isLoggable(Level.FINE))
           		logger.fine("AuthenticationManager.writeSession() null value passed");
		}
	}
	
	public Connection readSession(String sessionId) throws NotInitializedException, InvalidSessionException, SessionExpiredException, Exception
	{
		try {
           	if (logger.isLoggable(Level.FINE))
				logger.fine("AuthenticationManager.readSession()...");
				
			if(!initOnce)
			{
			    //if not initialized then return
	         	if (logger.isLoggable(Level.WARNING)) {
	         		logger.warning(MessageFormat.format (Messages.getString("UDDI_MSG_Exception_in_module"), "Exception", "AuthenticationManager.readSession()"));
					logger.warning(Messages.getString("UDDI_MSG_Authentication_Manager_Not_Intialized"));
	          	}
					
		    	throw new NotInitializedException(Messages.getString("UDDI_MSG_Authentication_Manager_Not_Intialized"));
			}
			
			long currentTime=getCurrentTime();
			
			//check the session table size
			if(sessionTable.isEmpty() || (sessionId == null) || (!sessionTable.containsKey(sessionId)))
			{
	           	if (logger.isLoggable(Level.FINE))
					logger.fine("AuthenticationManager.readSession() Invalid session ID passed" + sessionId);
	           	throw new InvalidSessionException(Messages.getString("UDDI_MSG_Invalid_Session_ID_passed"));
			}
			
			SessionDataStructure sessionData=readSessionTableEntry(sessionId);
				    	
			long eventTime=sessionData.getEventTime(); //this is when the event occured
			long lastAccessTime=sessionData.getLastAccessTime(); //this is the last access time
			// The return value is discarded; this call has no effect on the checks below.
			sessionData.getInUseCount();
			
			// A flag set by releaseSession, deleteSession or a password change. The session ends
			// on its next read.
			if(sessionData.getDeleteFlag()) //check to see if the session is to be deleted
			{
		        deleteSession(sessionId);
	           	if (logger.isLoggable(Level.FINE))
					logger.fine("AuthenticationManager.readSession() Session has expired" + sessionId);
	          	throw new SessionExpiredException(Messages.getString("UDDI_MSG_Session_has_expired,_relogin"));
			}
			
			// Uses >=, so a session is expired at exactly idleTime. For example, idleTime 600000
			// with last access 600000 ms ago is expired.
			if((currentTime-lastAccessTime)>=idleTime) //check the idle time
			{
		        deleteSession(sessionId);
			    if (logger.isLoggable(Level.FINE))
					logger.fine("AuthenticationManager.readSession() Session has expired" + sessionId);
	          	throw new SessionExpiredException(Messages.getString("UDDI_MSG_Session_has_expired,_relogin"));
			}
			
			// The age check counts from eventTime, which authenticate resets when the same user
			// logs in again with the same password.
			if((sessionTime!=0) && ((currentTime-eventTime)>=sessionTime)) //check the session time
			{
		        deleteSession(sessionId);
		        if (logger.isLoggable(Level.FINE))
					logger.fine("AuthenticationManager.readSession() Session has expired" + sessionId);
	          	throw new SessionExpiredException(Messages.getString("UDDI_MSG_Session_has_expired,_relogin"));
			}
			// A successful read refreshes the idle clock and counts one more holder;
			// releaseSession is expected to undo the count.
			sessionData.setLastAccessTimeToCurrentTime();
			sessionData.incrementInUseCount();
			return sessionData.getConnection();
		} catch (InvalidSessionException ise) {
			throw ise;
		} catch (SessionExpiredException see) {
			throw see;
		} catch (NotInitializedException ne) {
			throw ne;
		} catch (Exception e) {
        	if (logger.isLoggable(Level.FINE))
				logger.fine("AuthenticationManager.readSession() Unknown Error: " + e.getMessage());
			throw e;
		}
	}
        
	public void releaseSession(String sessionId, boolean delete) throws NotInitializedException, InvalidSessionException, Exception
	{
		try {
           	if (logger.isLoggable(Level.FINE))
				logger.fine("AuthenticationManager.releaseSession()...");
				
			if(!initOnce)
			{
			    //if not initialized then return
	         	if (logger.isLoggable(Level.WARNING)) {
	         		logger.warning(MessageFormat.format (Messages.getString("UDDI_MSG_Exception_in_module"), "Exception", "AuthenticationManager.releaseSession()"));
					logger.warning(Messages.getString("UDDI_MSG_Authentication_Manager_Not_Intialized"));
	          	}
					
		    	throw new NotInitializedException(Messages.getString("UDDI_MSG_Authentication_Manager_Not_Intialized"));
			}
			
			//check the session table size
			if(sessionTable.isEmpty() || (sessionId == null) || (!sessionTable.containsKey(sessionId)))
			{
	           	if (logger.isLoggable(Level.FINE))
					logger.fine("AuthenticationManager.readSession() Invalid session ID passed" + sessionId);
	           	throw new InvalidSessionException(Messages.getString("UDDI_MSG_Invalid_Session_ID_passed"));
			}
			
			SessionDataStructure sessionData=readSessionTableEntry(sessionId);
				    	
			// The count is read before the decrement. A session created at 0 and read once holds
			// 1, so the first release keeps it and leaves 0, and a later release seeing 0 deletes
			// it.
			int inUseCount=sessionData.getInUseCount();
			sessionData.decrementInUseCount();
                        if (delete) { // set the delete flag if asked.
                                // The flag is set regardless of holders, so a session kept alive
                                // here is removed on its next readSession.
                                sessionData.setDeleteFlag();
                        } 
			//Delete the session only if no one else was using the connection.
			if(inUseCount<=0)
			    delete=true;
			else
			    delete=false;
			if(delete)
			{
			    deleteSession(sessionId);
			}
		} catch (NotInitializedException ne) {
			throw ne;
		} catch (InvalidSessionException ise) {
			throw ise;
		} catch (Exception e) {
	        if (logger.isLoggable(Level.FINE))
				logger.fine("AuthenticationManager.readSession() Unknown Error: " + e.getMessage());
        	throw e;
		}
	}
	
	//private method to delete a session
	private synchronized void deleteSession(String sessionId) throws AuthenticationServerNotAvailableException
	{
        if (logger.isLoggable(Level.FINE))
			logger.fine("AuthenticationManager.deleteSession()...");

		if(!sessionTable.isEmpty() && sessionId != null  && sessionTable.containsKey(sessionId))
		{	
			SessionDataStructure sessionData=(SessionDataStructure)sessionTable.get(sessionId);
			int inUseCount=sessionData.getInUseCount();
			// Only a session nobody holds is torn down. Otherwise it is just flagged, and
			// readSession removes it later.
			if(inUseCount<=0)
			{
				try
				{
					sessionData.setDeleteFlag();
					Connection conn=readSessionTableEntry(sessionId).getConnection();
			   		authprovider.unAuthenticate(conn); 		
				}
				catch(AuthenticationServerNotAvailableException e)
				{
					// On server failure the tables are left untouched, so the session stays and
					// can be deleted again later.
					config.notifyThread();
					if (logger.isLoggable(Level.SEVERE))
						logger.severe(Messages.getString("UDDI_MSG_Communication_to_the_Authentication_Server_failed"));
		            throw e;
				}
				
				String userId=sessionData.getUserID();
				// The user entry is removed only if it still points at this session, so a newer
				// session for the same user survives.
				if(sessionId.equals(readAuthTableEntry(userId)))
				{
					deleteAuthTableEntry(userId);
				}
																																		
				deleteSessionTableEntry(sessionId);
				
			} else {
				sessionData.setDeleteFlag();
			}
		} else {
           	if (logger.isLoggable(Level.FINE))
				logger.fine("AuthenticationManager.readSession() Invalid session ID passed" + sessionId);
		}
	}
	
	//private method to write the failure table
	private void writeAuthFailureTable(String userId) throws AuthAttemptLimitExceededException
	{
		SessionDataStructure sessionDataFailureTable=new SessionDataStructure();
			
		if (logger.isLoggable(Level.FINE))
           	logger.fine("AuthenticationManager.writeAuthFailureTable()...");
		
		long currentTime=getCurrentTime();
		// The first failure creates an entry with 1 attempt and sets both timestamps.
		if(!authFailureTable.containsKey(userId))
		{
			sessionDataFailureTable.incrementAuthAttempts();
			sessionDataFailureTable.setEventTimeToCurrentTime();
			sessionDataFailureTable.setLastAccessTimeToCurrentTime();
			authFailureTable.put(userId,sessionDataFailureTable);
		} else {
			SessionDataStructure sessionData=readAuthFailureTableEntry(userId);
			// A failure outside the window leaves the entry as it is; CleanUp removes stale
			// entries later.
			if ((currentTime-sessionData.getLastAccessTime()) <= successive ) { // attempts were made within the successive time.
				int eventCount=sessionData.getAuthAttempts()+1;
				if(eventCount<=maxAuthAttempts)
				{
					sessionData.incrementAuthAttempts();
					sessionData.setLastAccessTimeToCurrentTime();		
				}
				// The lock exception is thrown on exactly the failure that reaches the limit. With
				// maxAuthAttempts 3 and failures in one window, the third one throws. Later
				// failures are only blocked by checkIfAccountLocked.
				if(eventCount==maxAuthAttempts)
				{
					throw new AuthAttemptLimitExceededException(Messages.getString("UDDI_MSG_Account_has_been_locked,_try_after_sometime"));
				}
			}
		}
	}
	
	private boolean checkIfAlreadyAuthenticated(String userId)
	{
		if(authTable.containsKey(userId))
			return true;
		else
			return false;
		
	}
	
	private void checkIfAccountLocked(String userId) throws AuthenticationRequestNotAcceptedException{		
		if ( authFailureTable.containsKey(userId) ) {
		 	SessionDataStructure sessionDataFailureTable = readAuthFailureTableEntry(userId);
		 	int eventCount= sessionDataFailureTable.getAuthAttempts();
		 	long eventTime = getCurrentTime();
		 	// Locked while the count has reached the limit and the last failure is no older than
		 	// reAuthPeriod. With reAuthPeriod 900000, the lock ends 15 minutes after the last
		 	// failure.
		 	if ( ( eventCount >= maxAuthAttempts ) && (( eventTime - sessionDataFailureTable.getLastAccessTime()) <= reAuthPeriod)) {
				throw new AuthenticationRequestNotAcceptedException(Messages.getString("UDDI_MSG_Account_has_been_locked,_try_after_sometime"));
			 }
		 }
	}
	
	/**
	 * Authenticates a user against a given provider.
	 * @param userId -Name of the user
	 * @param password - Password of the user
	 * @return		   An authenticated session ID
	 * @exception AuthenticationRequestNotAcceptedException thrown when request is not accepted becuase 
	 * the maximum number of sessions has been reached.
	 * @exception AuthenticationServerNotAvailableException thrown when the provider is not available.
	 * @exception InvalidCredentialsException thrown when the username and/or password are incorrect
	 * @exception AuthAttemptLimitExceededException thrown when the maximum number of failed authentication
	 * attempts has been reached.
	 * @exception NotInitializedException thrown when the method is called before it has been initialized
	 */
	public String authenticate(String userId, String password) throws AuthenticationRequestNotAcceptedException, AuthenticationServerNotAvailableException, InvalidCredentialsException, AuthAttemptLimitExceededException, NotInitializedException
	{
        if (logger.isLoggable(Level.FINE))
	       	logger.fine("AuthenticationManager.authenticate()...");

		if(!initOnce)
		{
			if (logger.isLoggable(Level.WARNING)) {
	       		logger.warning(MessageFormat.format (Messages.getString("UDDI_MSG_Exception_in_module"), "Exception", "AuthenticationManager.authenticate()"));
				logger.warning(Messages.getString("UDDI_MSG_Authentication_Manager_Not_Intialized"));
	        }
	
    	    throw new NotInitializedException(Messages.getString("UDDI_MSG_Authentication_Manager_Not_Intialized"));
		}
		
		
		// Empty or null credentials are rejected before the lock check, so they never add to the
		// failure count.
		if((userId == null) || (password == null) || userId.isEmpty() || password.isEmpty())
		{
		    throw new InvalidCredentialsException(Messages.getString("UDDI_MSG_Invalid_User_ID_Passed_OR_Operation_Not_Allowed"));
		}
		
		try 
		{
			// Runs before any provider call, so a locked account does not reach the server.
			checkIfAccountLocked(userId);

			// One session per user: a repeat login with the same password returns the existing id
			// instead of a new one.
			if(checkIfAlreadyAuthenticated(userId))
			{
				String existingSessionID=(String)authTable.get(userId);
				if(sessionTable.containsKey(existingSessionID))
				{
					SessionDataStructure sessionData=readSessionTableEntry(existingSessionID);
				
					if(sessionData.getDeleteFlag())
					{
						//if the session is marked to be deleted, delete the entry in the authTable
						deleteAuthTableEntry(userId);
					} else {
						//if the password matches the one that was previously used then we are ok
						if(authprovider.verifyCredentials(userId,password,
					   	sessionData.getConnection()))
						{
							// The return value is discarded; the two setters below read the time
							// themselves.
							getCurrentTime();
							// Both timestamps restart, so a repeat login renews the session's age
							// as well as its idle time.
							sessionData.setEventTimeToCurrentTime();
							sessionData.setLastAccessTimeToCurrentTime();
							if (logger.isLoggable(Level.FINE))
			           			logger.fine("User has already authenticated");
							return existingSessionID;
		
						} else {
							//if the password is different from the one the was previously used then
							//we delete the entry
							sessionData.setDeleteFlag();
							// The old session is only flagged and unmapped. It stays in
							// sessionTable until read, released or cleaned up, and still counts
							// towards maxSession.
							deleteAuthTableEntry(userId);
						}
					}
				} else {
					deleteAuthTableEntry(userId);
				}
										
			}
						
			// The limit counts every entry in sessionTable, flagged ones included.
			if((maxSession==0) || (maxSession>checkSessionSize()))
		    {			
				//use the credentials to authenticate
				Connection conn=authprovider.authenticate(userId,password);
				
				//if null then return
				if(conn == null)
				{
			   	 	if (logger.isLoggable(Level.FINE))
			        	logger.fine("Authentication Provider returned a null connection");
				    throw new AuthenticationRequestNotAcceptedException(Messages.getString("UDDI_MSG_Communication_to_the_Authentication_Server_failed"));
				}
					
				String sessionId=UUIDGenerator.createUUID();
				writeSession(sessionId,conn,userId);
				if (logger.isLoggable(Level.FINE))
		    		logger.fine("AuthenticationManager.authenticate() User: " + userId);
				return sessionId;
			}
			else
			{
				if (logger.isLoggable(Level.WARNING)) {
		       		logger.warning(MessageFormat.format (Messages.getString("UDDI_MSG_Exception_in_module"), "Exception", "AuthenticationManager.authenticate()"));
					logger.warning(Messages.getString("UDDI_MSG_Session_limit_has_reached,_no_more_requests_accepted"));
		       	}
			
				throw new AuthenticationRequestNotAcceptedException(Messages.getString("UDDI_MSG_Session_limit_has_reached,_no_more_requests_accepted"));
		    }
		} catch (AuthenticationServerNotAvailableException ex) {
			// Every path that sees the server unavailable calls notifyThread on the config.
			config.notifyThread();
			if (logger.isLoggable(Level.SEVERE))
				logger.severe(Messages.getString("UDDI_MSG_Communication_to_the_Authentication_Server_failed"));
			throw ex;
	    } catch (InvalidCredentialsException ex) {
            if (logger.isLoggable(Level.FINE))
				logger.fine("AuthenticationManager.authenticate()...Authentication Failed User: " + userId );
			// With either setting at 0, failures are never recorded and accounts never lock.
			if((maxAuthAttempts!=0) && (reAuthPeriod!=0)) {
	    		writeAuthFailureTable(userId);
	    	}
			throw ex;
	    }
	}
	
	//unauthenticates the user
	/**
	 * Unauthenticates a user.
	 * @param sessionId - ID of the session to remove.
	 * @exception NotInitializedException thrown if the session manager has not been initialized
	 * @exception InvalidSessionException thrown if the ID doesn't point to a valid session.
	 * @exception AuthenticationServerNotAvailableException thrown if the provider is unable to 
	 * fulfill the request to unauthenticate the user.
	 */
	public void unAuthenticate(String sessionId) throws NotInitializedException, InvalidSessionException, AuthenticationServerNotAvailableException
	{
		if (logger.isLoggable(Level.FINE))
           	logger.fine("AuthenticationManager.unAuthenticate()...");
		
	
		if ( !initOnce) {
		    if (logger.isLoggable(Level.INFO)) {
				logger.info("AuthenticationManager.unAuthenticate(), AuthenticationManager Not Initialized");
			}
			throw new NotInitializedException(Messages.getString("UDDI_MSG_Authentication_Manager_Not_Intialized"));
		}
		
		// Any id that is not in the table gives InvalidSessionException, including a session
		// already removed.
		if(!sessionTable.isEmpty() && sessionId != null && sessionTable.containsKey(sessionId) )
		{
			try {
				// If the session is still held, this only flags it, and the method returns without
				// removing it.
				deleteSession(sessionId);	
				
			} catch( AuthenticationServerNotAvailableException ex ) {
				config.notifyThread();
				if (logger.isLoggable(Level.SEVERE))
					logger.severe(Messages.getString("UDDI_MSG_Communication_to_the_Authentication_Server_failed"));
		    	throw ex;
		    } 
			
		} else {
           	if (logger.isLoggable(Level.FINE))
				logger.fine("AuthenticationManager.readSession() Invalid session ID passed" + sessionId);
	       	throw new InvalidSessionException(Messages.getString("UDDI_MSG_Invalid_Session_ID_passed"));
		}
	}
	
	/**
	 * Fills a fixed array of anonymous connections once, then keeps putting the same objects into
	 * the buffer. Pooled connections are therefore shared, not exclusive.
	 */
	private final class Producer implements Runnable {

		private final Channel channel;
		private final Connection[] connections;
		// Create the producer with the given channel  using the given length.
		Producer(Channel channel) {
            this.channel = channel;
            // The length is read when the Producer is constructed, inside authInit.
            connections = new Connection[length];
		}
		// Remove all connections from the array.
		private void removeConnections() {
			for (int i = 0, len = connections.length; i < len; i++) 
			    connections[i] = null;
		}
		/**
		 * Retrieve the connections from the authentication provider and add 
		 * to the connection pool maintained by the Authentication Manager.
		 */
		public void run() {
			
			try {
				for (int i = 0, len = connections.length; i < len; i++) {
					connections[i] = authprovider.getAnonymousConnection();
					if (connections[i] == null)
					{
						// if a null connection is returned, then we know the producer 
						// cannot create any more connections.
						if (logger.isLoggable(Level.FINE))
			        		logger.fine("AuthenticationManager.Producer... Authentication Provider returned a null connection");
						// Filling stops at the first null; only the slots before it are offered.
						if (i == 0)
							return;
						break;
					}
				}	
				// Never ends normally; it stops only through InterruptedException from put, for
				// example after authDestroy.
				while(true) { // Push the connection in the given connection to the 
					          // connection pool.
					 
					for(int i= 0, len = connections.length; i < len && connections[i] != null; i++)
					{
						channel.put(connections[i]);	
					}
				}
				
			} catch (AuthenticationServerNotAvailableException ex) {
			    config.notifyThread();
			    if (logger.isLoggable(Level.SEVERE))
					logger.severe(Messages.getString("UDDI_MSG_Communication_to_the_Authentication_Server_failed"));
			} catch (InterruptedException ex) {
				if (logger.isLoggable(Level.FINE))
	        		logger.fine("AuthenticationManager.Producer exiting");
				removeConnections();
			}
				
		}
	}
	
	private final class CleanUp implements Runnable {
		
		SessionDataStructure sessionData;

		private void invalidate()
		{
			if (logger.isLoggable(Level.FINE))
	        	logger.fine("AuthenticationManager.CleanUp.invalidate()...");
		
			// Hashtable enumerations tolerate removal of entries during the walk, which
			// deleteSession does here.
			Enumeration keys=sessionTable.keys();
			Enumeration keysF=authFailureTable.keys();
			long currentTime=getCurrentTime();
		   	/*
			 * Check for idle sessions.
			 * The check runs once every five minutes, so a session may
			 * stay up to five minutes past the idle time.
		   	 */
		 	while(keys.hasMoreElements()) 
			{	
				String key=(String)keys.nextElement();
				sessionData = readSessionTableEntry(key);
				if (sessionData == null)
					continue;
					      
			   	long lastAccessTime=sessionData.getLastAccessTime(); //this is the last access time
			   	   	
			   	if((currentTime-lastAccessTime)>=idleTime) //check the idle time
			   	{
			   		if (logger.isLoggable(Level.FINE))
						logger.fine("AuthenticationManager.CleanUp.invalidate() deleting session entries...");
					try{
			   			// A session still held is only flagged here and stays in the table until
			   			// released or read.
			   			deleteSession(key);
					}
					catch( AuthenticationServerNotAvailableException anes ) {
					}
					
			   	}
			
			} //while
			 
			/*
			 * Check    1) for any entries that are over the reAuthPeriod and
			 * 		    2) for any entries that dont have max. authentication failure
			 * 			but over the successive time period. 
			 */
			  
			while(keysF.hasMoreElements()) 
			{
				String key=(String)keysF.nextElement();
				sessionData = readAuthFailureTableEntry(key);
						      
				int eventCount=sessionData.getAuthAttempts();
				long lastAccessTime=sessionData.getLastAccessTime(); 
				   	   	
				if((currentTime-lastAccessTime)>=reAuthPeriod) //check the authfail time
				{
					if (logger.isLoggable(Level.FINE))
						logger.fine("AuthenticationManager.CleanUp.invalidate() deleting failure entries...");
					// The entry is removed once reAuthPeriod has passed since the last failure,
					// which also ends any lock.
					deleteAuthFailureTableEntry(key);
			   	}
					
					/*
					 * If the difference is over the successive time period and auth attempts less than max,
					 * remove the corresponding entry from the failuretable 
					 */ 
					if (((currentTime-lastAccessTime)>=successive)	&& (eventCount < maxAuthAttempts)) {
					
						if (logger.isLoggable(Level.FINE))
							logger.fine("AuthenticationManager.CleanUp.invalidate() deleting session entries...");
						deleteAuthFailureTableEntry(key);
						
					}
							
					
					
			} //while
					   
		}
		
		public void run()
		{
			try {
				while(true) {
					// 300000 ms is five minutes between sweeps.
					Thread.sleep(300000);
					invalidate(); 
				}
			} catch (InterruptedException ex) {
				if (logger.isLoggable(Level.FINE))
		        	logger.fine("AuthenticationManager.CleanUp exiting");
			}
		}
	}
		
	/**
	 * One type serves two uses: a session (connection, user, times, holders, flag) and a failure
	 * record (attempts and times).
	 */
	private final class SessionDataStructure 
	{
		private Connection conn=null;
		private String userID=null;
		private long eventTime=0;
		private long lastAccessTime=0;
		private int attempts=0;
		/**
		 * Starts at -1 so the increment in writeSession leaves a new session at 0. Values of 0 or
		 * below mean no holder.
		 */
		private int inUseCount=-1;
		private boolean deleteFlag=false;
	
		
		public synchronized void setConnection(Connection c)
		{
			conn=c;
		}
		
		public Connection getConnection()
		{
			return conn;
		}
	
		public synchronized void setUserID(String uid)
		{
			userID=uid;
		}
	
		public String getUserID()
		{
			return userID;
		}
		public synchronized long setEventTimeToCurrentTime()
		{
			// Calls the manager's getCurrentTime, which takes no manager lock.
			eventTime=getCurrentTime();
			return eventTime;
		}
	
		public long getEventTime()
		{
			return eventTime;
		}
		
		public synchronized long setLastAccessTimeToCurrentTime()
		{
			lastAccessTime=getCurrentTime();
			return lastAccessTime;
		}
	
		public long getLastAccessTime()
		{
			return lastAccessTime;
		}
		
		public synchronized int incrementAuthAttempts()
		{
			attempts++;
			return attempts;
		}
	
		public int getAuthAttempts()
		{
			return attempts;
		}
		
		public synchronized int incrementInUseCount()
		{
			inUseCount++;
			return inUseCount;
		}
		public synchronized int decrementInUseCount()
		{
			inUseCount--;
			return inUseCount;
		}
		
		public synchronized int getInUseCount()
		{
			return inUseCount;
		}
		
		public synchronized boolean setDeleteFlag()
		{
			deleteFlag=true;
			return deleteFlag;
		}
		
		public boolean getDeleteFlag()
		{
			return deleteFlag;
		}
	}

	/**
	 * Refusing clone keeps getInstance's object the only instance.
	 */
	public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
	}
	
	/**
	 * These are public methods with this signature, not the private serialization hooks, so they
	 * only stop callers who invoke them directly.
	 */
	public void writeObject(ObjectOutputStream out) throws IOException {
		throw new IOException ("AuthenticationManager cannot be serialized");
	}
	
	public final void readObject(ObjectInputStream in) throws IOException {
		throw new IOException ("AuthenticationManager cannot be de-serialized");
	}
	
	/**
	 * Retrieves an anonymous connection from the connection pool.
	 */
	public Connection acquireConnection() throws NotInitializedException
	{
		if (logger.isLoggable(Level.FINE))
           	logger.fine("AuthenticationManager.acquireConnection()...");
	
	 	if( ! initOnce) {
		    if (logger.isLoggable(Level.INFO)) {
				logger.info("AuthenticationManager.acquireConnection(), AuthenticationManager Not Initialized");
			}
			throw new NotInitializedException(Messages.getString("UDDI_MSG_Authentication_Manager_Not_Intialized"));
		}
		try {
			// Returns null on interrupt. Callers must also handle whatever poll returns when the
			// wait runs out.
			return (Connection) (buffer.poll(wait));
		} catch (InterruptedException ex) {
	        if (logger.isLoggable(Level.FINE))
        		logger.fine("AuthenticationManager.acquireConnection()...No connection available");
			return null;
		}
	}
	/**
	 * Release an anonymous connection back into the connection pool.
	 */
	public void releaseConnection(Connection conn) throws NotInitializedException
	{
		if (logger.isLoggable(Level.FINE))
           	logger.fine("AuthenticationManager.releaseConnection()...");
	
	 	if( ! initOnce) {
		    if (logger.isLoggable(Level.INFO)) {
				logger.info("AuthenticationManager.releaseConnection(), AuthenticationManager Not Initialized");
			}
			throw new NotInitializedException(Messages.getString("UDDI_MSG_Authentication_Manager_Not_Intialized"));
		}
		
		try {
			// A connection that cannot be placed within wait is not retried; any
			// InterruptedException is only logged.
			buffer.offer(conn, wait);
		} catch (InterruptedException ex) {
	        if (logger.isLoggable(Level.FINE))
        		logger.fine("AuthenticationManager.releaseConnection()...Unable to release the connection");
		}
	}
	
	
}
