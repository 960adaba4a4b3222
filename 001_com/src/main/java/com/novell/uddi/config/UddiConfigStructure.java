package com.novell.uddi.config;

import java.io.IOException;
import java.util.Hashtable;

/**
 *  configuration container to hold the properites.
 *
 */

public final class UddiConfigStructure {	
	/**
	 * Initial capacity only; the table still grows past 30 entries.
	 */
	private static final int MAX_SIZE = 30;
	private Hashtable ht = null;

	public UddiConfigStructure() {
		ht = new Hashtable(MAX_SIZE);
	}

	/**
	 * 	  
	 * @return property value
	 */
	public Object getParam(String name) {
		// The ht null check cannot fire after construction, since the constructor always sets it.
		if(ht == null || name == null) {
		 	return null;
		}
		return ht.get(name);
	}

	/**
	 *  sets the property
	 * @param name name of the property
	 * @param val value of the property
	 */
	public void setParam(String name, Object val) {
		// Null names or values are silently dropped, because Hashtable rejects nulls and would
		// throw.
		if(name == null || val == null) {
			return;
		}
		ht.put(name, val);
		return;
	}

	/**
	 * Only empties the table; the object stays usable afterward.
	 */
	public void destroy() {
		ht.clear();
		return;
	}

	//cloning and serialization are not supported, so we throw exception
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	private final void writeObject(java.io.ObjectOutputStream out) throws IOException {
		throw new IOException (" Object cannot be serialized ");
	}
	private final void readObject(java.io.ObjectInputStream in) throws IOException{
		throw new IOException (" Object cannot be deserialized ");
	}
	
}
