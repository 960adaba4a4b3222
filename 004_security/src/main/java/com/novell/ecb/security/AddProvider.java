package com.novell.ecb.security;

import com.novell.ecb.Command;
import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import java.security.Provider;
import java.security.Security;

/**
 * Command that instantiates a Provider class by name, registers it with Security, then rewrites
 * the java.security file to match the resulting provider list.
 */
public class AddProvider implements Command {

	/**
	 * Constants
	 */	
	public static final String SUN = "sun.security.provider.Sun";
	public static final String SUN_JSSE = "com.sun.net.ssl.internal.ssl.Provider";
	public static final String NOVELL_SSL = "com.novell.service.security.net.ssl.SSLProvider";
	/**
	 * Sentinel meaning "append at the end"; any other value is passed to Security.insertProviderAt
	 * as a 1-based position.
	 */
	private static final int DEFAULT_POSITION = -1;

	/**
	 * The Provider's name (i.e. fully qualified class name).
	 */
	private String name;

	/**
	 * The Provider's position.  In other words, a value of '1' indicates that
	 * this Provider will be searched first, '2' second, etc.
	 */
	private int position;	
	
	/**
	 * Equivalent to invoking AddProvider(null)
	 */
	public AddProvider() {
		this(null);
	}	
	
	/**
	 * Equivalent to invoking AddProvider(name, DEFAULT_POSITION)
	 */
	public AddProvider(String name) {
		this(name, DEFAULT_POSITION);
	}	

	/**
	 * Create a valid AddProvider command.
	 */
	public AddProvider(String name, int position) {
		setName(name);	
		setPosition(position);
	}
	
 	/** 
 	 * Java SDK Javadoc
 	 */
	public void execute() throws CommandException {
		if (isReady()) {
			addProvider();
		} else {
			throw new NotReadyException("Not Ready");
		}
	}	
	
	private void addProvider() throws CommandException {

		try {
			// The class must have a public no-argument constructor and extend Provider, otherwise
			// the cast or instantiation fails and is wrapped in a CommandException.
			Class cls = Class.forName(name);
			Provider provider = (Provider)cls.newInstance();
			if (position == DEFAULT_POSITION) {
				Security.addProvider(provider);
			} else {
				// For example, position 1 makes this provider the first one searched, shifting the
				// existing ones down by one.
				Security.insertProviderAt(provider, position);
			}

			// The "java.security" file is updated even if the Provider was not
			// actually added (e.g. because it was already installed), so the
			// file reflects the current Provider list for the next time.
			JavaSecurityFile jsf = new JavaSecurityFile();
			// Runs even when the provider was already installed and nothing was added, so the file
			// always mirrors the in-memory list.
			jsf.update();
		} catch (Exception e) {
			throw new CommandException(e.getMessage(), e);
		}				
	}	

	/** 
	 * Java SDK Javadoc
	 */	
	public boolean isReady() {
		// This command really only requires a valid name.
		return (getName() != null);
	}	
	
	/** 
	 * Java SDK Javadoc
	 */	
	public void reset() {
		// This command cannot be reset in a meaningful way since an
		// added Provider is not removed again.
	}

	/**
	 * @return String The name of the Provider.
	 */
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return int The position of the Provider.
	 */
	public int getPosition() {
		return position;
	}
	
	/**
	 * Set the Provider's preference position.
	 */
	public void setPosition(int position) {
		this.position = position;
	}	
}
