package com.novell.ecb.security;

import com.novell.ecb.Command;
import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Command that collects the trusted-certificate entries of a key store, each paired with its
 * alias.
 */
public class ListCertificates extends KeyStoreBasic implements Command {
	
	private Vector certAliasPairs = new Vector();
	
	/**
	 * @see com.novell.ecb.security.KeyStoreBasic#KeyStoreBasic()
	 */
	public ListCertificates() {}
	
	/**
	 * @see com.novell.ecb.security.KeyStoreBasic#KeyStoreBasic(File, String, String)
	 */
	public ListCertificates(File keyStore, String password, String type) {
		super(keyStore, password, type);
	}	

	/** 
	 * Java SDK Javadoc
	 */		
	public void execute() throws CommandException {
		if (isReady()) {
			listCertificates();	
		} else {
			throw new NotReadyException("Not Ready");
		}
	}
	
	/** 
	 * Java SDK Javadoc
	 */		
	public boolean isReady() {
		// Always ready; a missing file, type or password shows up only when execute runs.
		return true;	
	}
	
	private void listCertificates() throws CommandException {

		FileInputStream fis = null;
		
		// Clears the results of any earlier run, so a failed run leaves an empty or partial list.
		reset();
		
		try {		
			// Enumerate existing certificates
			fis = new FileInputStream(super.file);
			KeyStore keyStore = KeyStore.getInstance(super.type);
		
			char[] passphrase = super.password.toCharArray();		
			keyStore.load(fis, passphrase);

			Enumeration e = keyStore.aliases();
			while (e.hasMoreElements()) {
				String alias = (String)e.nextElement();

				// Key entries are skipped; only trusted-certificate entries are listed.
				if (keyStore.isCertificateEntry(alias)) {
					Certificate certificate = keyStore.getCertificate(alias);
					certAliasPairs.addElement(
						new CertAliasPair(alias, certificate));
				}
			}
		} catch (Exception e) {
			throw new CommandException(e.getMessage(), e);
		} finally {
			try { fis.close(); } catch (Exception e) {}
		}	
	}

	/**
	 * @return Enumeration A list of all of the Certificates available <b>and</b>
	 * the alias <i>(name)</i> of the certificate used in the keystore.
	 * Those contents are specifically encapsulated using
	 * {@link com.novell.ecb.security.CertAliasPair CertAliasPair} in order
	 * provide aliases with each of the certificates.
	 */	
	public Enumeration getCertificates() {
		// Reflects the most recent execute or reset; reset swaps in a new Vector, so an
		// enumeration taken earlier still sees the old list.
		return certAliasPairs.elements();
	}

	/** 
	 * Java SDK Javadoc
	 */		
	public void reset() {
		certAliasPairs = new Vector();
	}
}
