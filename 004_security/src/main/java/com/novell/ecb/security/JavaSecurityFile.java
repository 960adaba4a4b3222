package com.novell.ecb.security;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Provider;
import java.security.Security;

/**
 * Rewrites the security.provider.N lines of a java.security file so they match
 * Security.getProviders() in the running JVM.
 */
class JavaSecurityFile {

	private static final String PROVIDER_PREFIX = "security.provider.";
	private static final File DEFAULT_FILE;
	/**
	 * The "java.security" file.
	 */
	private File file;
	
	static {
		StringBuffer sb = new StringBuffer();
		sb.append(System.getProperty("java.home"));
		sb.append(File.separator);
		sb.append(new File(System.getProperty("java.home"), "lib/security/java.security").exists() ? "lib" : "conf");
		sb.append(File.separator);
		sb.append("security");
		sb.append(File.separator);
		sb.append("java.security");	
		// Defaults to the running JDK's file: <java.home>/lib/security/java.security where that
		// exists, <java.home>/conf/security/java.security (JDK 9 and later) otherwise.
		DEFAULT_FILE = new File(new String(sb));
	}
	
	/** 
	 * Equivalent to invoking JavaSecurityFile(DEFAULT_FILE)
	 */
	public JavaSecurityFile() {
		this(DEFAULT_FILE);
	}
	
	public JavaSecurityFile(File securityFile) {
		setFile(securityFile);
	}

	void update() throws IOException {

		// Open both the source and temporary files.
		BufferedReader bufferedReader =
			new BufferedReader(new FileReader(file));
		// Output goes to a temporary file, so the original is replaced only after the whole
		// rewrite has succeeded.
		File tmpFile = File.createTempFile("ecb", null, file.getAbsoluteFile().getParentFile());
		BufferedWriter bufferedWriter =
			new BufferedWriter(new FileWriter(tmpFile));		

		// Rewrite the source file, and just add the new Providers
		// in the correct place (i.e. replacing the old ones).
		String line;
		boolean written = false;
		while ((line = bufferedReader.readLine()) != null) {
			// Every provider line is matched, including commented ones only if they have no
			// leading '#'.
			if (line.startsWith(PROVIDER_PREFIX)) {
				// At the first PROVIDER line of the original file, write
				// all of the current Providers; later PROVIDER lines
				// are dropped.
				if (!written) {
					writeProviders(bufferedWriter);
					written = true;					
				}
				continue;
			}
			bufferedWriter.write(line);
			bufferedWriter.newLine();
		}

		// If the file did not have any Providers in it previously, then
		// we'll now add new ones to the end of the file.
		if (!written) {
			bufferedWriter.newLine();				
			bufferedWriter.write("# List of providers and their preference orders:");
			bufferedWriter.newLine();
			bufferedWriter.newLine();
			writeProviders(bufferedWriter);			
		}
		
		bufferedReader.close();
		bufferedWriter.close();

		// Delete the original file and rename the temporary one to it.
		if (!file.delete()) {
			throw new IOException("Unable to delete: " + file.getPath());	
		}
		if (!tmpFile.renameTo(file)) {
			throw new IOException("Unable to rename: " + tmpFile.getPath());	
		}			
	}
		
	private void writeProviders(BufferedWriter bufferedWriter) throws IOException {
		// Write the PROVIDER file entries.
		Provider providers[] = Security.getProviders();
		for (int i=0; i<providers.length; i++) {
			// Entries are numbered from 1 in current search order, for example the third provider
			// is written as security.provider.3=<class>.
			bufferedWriter.write(
				PROVIDER_PREFIX + (i+1) + "=" + providers[i].getClass().getName());
			bufferedWriter.newLine();
		}											
	}	
		
	public File getFile() {
		return file;
	}		
	
	protected void setFile(File file) {
		this.file = file;
	}			
}
