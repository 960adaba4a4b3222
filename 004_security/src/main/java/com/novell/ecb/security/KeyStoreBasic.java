package com.novell.ecb.security;

import java.io.File;
import java.security.KeyStore;

/**
 * Base of the key store commands: the key store file, its password and its type.
 */
public class KeyStoreBasic {

	protected File file;
	protected String password;
	protected String type;

	/**
	 * The JVM's own trust store: <code>&lt;java.home&gt;/lib/security/cacerts</code>,
	 * password "changeit", of the default key store type.
	 */
	public KeyStoreBasic() {
		// The path is fixed from java.home when constructed, so changing the property later does
		// not affect an existing instance. "changeit" is the JVM trust store's default password.
		this(new File(System.getProperty("java.home") + File.separator + "lib"
			+ File.separator + "security" + File.separator + "cacerts"),
			"changeit", KeyStore.getDefaultType());
	}

	/**
	 * No checks are made; null values are kept as given.
	 */
	public KeyStoreBasic(File keyStore, String password, String type) {
		this.file = keyStore;
		this.password = password;
		this.type = type;
	}
}
