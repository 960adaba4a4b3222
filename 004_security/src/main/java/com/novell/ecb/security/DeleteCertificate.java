package com.novell.ecb.security;

import com.novell.ecb.Command;
import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;

public class DeleteCertificate extends KeyStoreBasic implements Command {

	private String alias;

	/**
	 * Equivalent to invoking DeleteCertificate(null)
	 */	
	public DeleteCertificate() {
		this(null);
	}
	
	/**
	 * @see com.novell.ecb.security.KeyStoreBasic#KeyStoreBasic()
	 */
	public DeleteCertificate(String alias) {
		setAlias(alias);
	}
	
	/**
	 * @see com.novell.ecb.security.KeyStoreBasic#KeyStoreBasic(File, String, String)
	 */
	public DeleteCertificate(String alias, File keyStore, String password, String type) {
		super(keyStore, password, type);
		setAlias(alias);
	}

	/** 
	 * Java SDK Javadoc
	 */	
	public void execute() throws CommandException {
		if (isReady()) {
			deleteCertificate();				
		} else {
			throw new NotReadyException("Not Ready");
		}
	}
	
	/**
	 * Loads the whole key store, removes one entry and writes the whole store back to the same
	 * file, under the same password.
	 */
	private void deleteCertificate() throws CommandException {
	
		FileInputStream fis = null;
		FileOutputStream fos = null;
	
		try {		
			// Load the existing key store
			fis = new FileInputStream(super.file);
			KeyStore keyStore = KeyStore.getInstance(super.type);
		
			char[] passphrase = super.password.toCharArray();		
			keyStore.load(fis, passphrase);
			
			// Deleting an alias that is not present does not stop the store from being rewritten.
			keyStore.deleteEntry(alias);
			
			// The output stream is opened only after load and delete succeed, so a failure before
			// this point leaves the file untouched.
			fos = new FileOutputStream(super.file);
			keyStore.store(fos, passphrase);						
		} catch (Exception e) {
			throw new CommandException(e.getMessage(), e);	
		} finally {
			// Either stream may still be null if an earlier step failed; the resulting exception
			// is deliberately ignored.
			try { fis.close(); } catch (Exception e) {}
			try { fos.close(); } catch (Exception e) {}
		}
	}

	/** 
	 * Java SDK Javadoc
	 */		
	public boolean isReady() {
		return (getAlias() != null);
	}

	/** 
	 * Java SDK Javadoc
	 */
	public void reset() {
		// The alias is considered a required field, but we personally do not
		// consider it reasonable behavior to reset that field.

		// No other field are appropriate to reset in a meaningful way.
	}
		
	/**
	 * @return String The alias of the certificate that you want to delete.
	 */
	public String getAlias() {
		return alias;
	}
	
	/**
	 * Set the alias of the certificate that you want to delete.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}	
}
