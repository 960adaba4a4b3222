package com.novell.ecb.security;

import java.security.cert.Certificate;

/**
 * A certificate and the alias it has in a key store.
 */
public class CertAliasPair {

	private String alias;
	private Certificate certificate;

	/**
	 * Both values are stored as given, without checks, and never change afterwards.
	 */
	public CertAliasPair(String alias, Certificate certificate) {
		this.alias = alias;
		this.certificate = certificate;
	}

	public String getAlias() {
		return alias;
	}

	public Certificate getCertificate() {
		return certificate;
	}
}
