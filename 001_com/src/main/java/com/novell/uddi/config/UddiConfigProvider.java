package com.novell.uddi.config;

import java.util.Properties;

/**
 * The call order is init, then isConfigUpdated or readConfig as needed, then destroy.
 */
public interface UddiConfigProvider {
	/**
	 * initializes the config intstance with given bootstrap properties
	 * 
	 * @param props  properties to initialize 
	 * @throws UddiConfigException  
	 */
	public void init(Properties props) throws UddiConfigException;
	/**
	 * returns if the configuration is updated or not
	 */
	public boolean isConfigUpdated() throws UddiConfigException;
	/**
	 *  reads the configuration from the provider
	 **/
	public void readConfig(UddiConfigStructure cfg) throws UddiConfigException;
	/**
	 * destroy/dispose the provider instance
	 */
	public void destroy();
}
