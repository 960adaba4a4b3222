package com.novell.ecb.security;

import com.novell.ecb.Command;
import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;

public class ImportCertificate extends KeyStoreBasic implements Command {
	
	private String alias;
	private Certificate certificate;
		
	/**
	 * Equivalent to invoking ImportCertificate(null, null)
	 */
	public ImportCertificate() {
		this(null, null);
	}
	
	/**
	 * @see com.novell.ecb.security.KeyStoreBasic#KeyStoreBasic()
	 */
	public ImportCertificate(String alias, Certificate certificate) {
		setAlias(alias);
		setCertificate(certificate);
	}
	
	/**
	 * @see com.novell.ecb.security.KeyStoreBasic#KeyStoreBasic(File, String, String)
	 */
	public ImportCertificate(String alias, Certificate certificate, File keyStore, String password, String type) {
		super(keyStore, password, type);
		setAlias(alias);
		setCertificate(certificate);
	}

	/** 
	 * Java SDK Javadoc
	 */	
	public void execute() throws CommandException {
		if (isReady()) {
			importCertificate();
		} else {
			throw new NotReadyException("Not Ready");
		}
	}
	
	/**
	 * Adds or replaces a trusted-certificate entry, creating the key store file if it does not
	 * exist yet.
	 */
	private void importCertificate() throws CommandException {
	
		FileInputStream fis = null;
		FileOutputStream fos = null;		
		
		try {		
			// Load the existing key store, or start an empty one if the file is new
			File keyStore = super.file;
			// Despite its name, this flag is true when the file already existed, and only then is
			// there content to read.
			boolean keyStoreCreated = keyStore.exists();
			// Creates an empty file so the later write has a target; this does nothing if the file
			// is already present.
			keyStore.createNewFile();
			if (keyStoreCreated)
				fis = new FileInputStream(keyStore);
						
			KeyStore ks = KeyStore.getInstance(super.type);		
			char[] passphrase = super.password.toCharArray();		
			// A null stream makes load initialise an empty key store, which is how a brand-new
			// store gets started.
			ks.load(fis, passphrase);
			
			// An existing certificate entry with the same alias is overwritten.
			ks.setCertificateEntry(alias, certificate);
			
			fos = new FileOutputStream(super.file);
			ks.store(fos, passphrase);						
		} catch (Exception e) {
			throw new CommandException(e.getMessage(), e);	
		} finally {
			// fis stays null when the store was new, so this close is expected to fail and is
			// ignored.
			try { fis.close(); } catch (Exception e) {}
			try { fos.close(); } catch (Exception e) {}
		}
	}	

	/** 
	 * Java SDK Javadoc
	 */	
	public boolean isReady() {
		return (getAlias() != null && getCertificate() != null);
	}	
	
	/** 
	 * Java SDK Javadoc
	 */
	public void reset() {
		// The alias and certificate are considered required fields,
		// however, we personally do not consider it reasonable
		// behavior to reset those fields.
		
		// No other field are appropriate to reset in a meaningful way.
	}
		
	/**
	 * @return String The alias of the certificate that you want to add.	 
	 */
	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * @return Certificate The certificate to import into the key store.	 
	 */
	public Certificate getCertificate() {
		return certificate;
	}	
	
	/**
	 * Set the certificate to import into the key store.
	 */
	public void setCertificate(Certificate certificate) {
		this.certificate = certificate; 
	}
}
