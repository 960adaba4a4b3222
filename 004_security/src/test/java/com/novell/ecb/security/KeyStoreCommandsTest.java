/*
 * Tests the key store commands on JKS files in a temporary folder: importing, listing and deleting
 * certificates, and the failures for a wrong password and a missing alias. A separate test adds a
 * security provider both to the running JVM and to a java.security file copied under a fake
 * java.home. Each test makes its own files through the TemporaryFolder rule, so the tests share no
 * state.
 */
package com.novell.ecb.security;

import static org.junit.Assert.*;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyStoreCommandsTest {

	/**
	 * One X.509 certificate in PEM form. certificate() parses it, and the first test imports it
	 * under two aliases.
	 */
	private static final String PEM =
		"-----BEGIN CERTIFICATE-----\n"
		+ "MIIBPzCB5qADAgECAgkAmIAralRv9iYwCgYIKoZIzj0EAwIwEzERMA8GA1UEAxMI\n"
		+ "ZWNiLXRlc3QwIBcNMjYxMjEyMTIzODQ2WhgPMjEyNjExMTgxMjM4NDZaMBMxETAP\n"
		+ "BgNVBAMTCGVjYi10ZXN0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE345o6TOs\n"
		+ "Mx/8RVp+IJz4xfYYHq3Bm4cseLURmrj/yoA94pcDDip3ExU+HIbqci4cS32fSwO9\n"
		+ "eBWee4R8JyYY16MhMB8wHQYDVR0OBBYEFCnWsaNKE6+xRupGG8a/0Kw2a1A7MAoG\n"
		+ "CCqGSM49BAMCA0gAMEUCIQCxmjqc+jkL4fMCUrTZ+Gy8462itw9iAHGRiatDrzQA\n"
		+ "xQIgL+kGNvfZ/DH9B8M76MBKKJhJKFLxvClji8Qm6+bWEzU=\n"
		+ "-----END CERTIFICATE-----\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A provider that the test adds by class name. */
	public static class TestProvider extends Provider {
		/**
		 * The test hands only this class's name to AddProvider. ECBTEST is the provider name the
		 * finally block removes from Security.
		 */
		public TestProvider() {
			super("ECBTEST", "1.0", "test provider");
		}
	}

	private static Certificate certificate() throws Exception {
		return CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(PEM.getBytes("US-ASCII")));
	}

	/**
	 * Opens the store again with a fresh ListCertificates and collects each pair's alias in
	 * enumeration order. The first test sorts the names before comparing them.
	 */
	private static List aliases(File ks) throws CommandException {
		ListCertificates list = new ListCertificates(ks, "secret", "JKS");
		list.execute();
		List names = new ArrayList();
		for (Object pair : Collections.list(list.getCertificates())) {
			names.add(((CertAliasPair)pair).getAlias());
		}
		return names;
	}

	@Test
	public void importListAndDeleteInANewKeyStoreFile() throws Exception {
		File ks = new File(tmp.getRoot(), "trust.jks");
		Certificate cert = certificate();

		// ks does not exist before the first import; after both imports the test asserts that the
		// file exists.
		new ImportCertificate("ca-one", cert, ks, "secret", "JKS").execute();
		new ImportCertificate("ca-two", cert, ks, "secret", "JKS").execute();
		assertTrue(ks.exists());

		ListCertificates list = new ListCertificates(ks, "secret", "JKS");
		list.execute();
		// Both aliases hold the same certificate, so whichever pair comes first must equal cert.
		CertAliasPair first = (CertAliasPair)list.getCertificates().nextElement();
		assertEquals(cert, first.getCertificate());
		List names = aliases(ks);
		Collections.sort(names);
		assertEquals(List.of("ca-one", "ca-two"), names);

		new DeleteCertificate("ca-one", ks, "secret", "JKS").execute();
		assertEquals(List.of("ca-two"), aliases(ks));
	}

	@Test
	public void wrongPasswordAndMissingAliasFail() throws Exception {
		File ks = new File(tmp.getRoot(), "trust.jks");
		new ImportCertificate("ca", certificate(), ks, "secret", "JKS").execute();
		try {
			new ListCertificates(ks, "wrong", "JKS").execute();
			fail("wrong password accepted");
		} catch (CommandException expected) {
			// A wrong password must fail as a CommandException that carries a root cause.
			assertNotNull(expected.getRootCause());
		}
		try {
			// A null alias must be rejected with NotReadyException.
			new DeleteCertificate(null, ks, "secret", "JKS").execute();
			fail("no alias accepted");
		} catch (NotReadyException expected) {
		}
	}

	@Test
	public void addProviderInMemoryAndInTheJavaSecurityFile() throws Exception {
		// JavaSecurityFile reads the running JDK's java.security; point java.home at a copy laid
		// out as JDK 17 lays it out (conf/security) so the machine's JDK is not touched.
		String javaHome = System.getProperty("java.home");
		File security = new File(tmp.newFolder("jdk", "conf", "security"), "java.security");
		Files.write(security.toPath(), List.of("# test", "security.provider.1=SUN",
			"security.provider.2=SunRsaSign", "jdk.other=1"));
		// java.home is redirected only around the AddProvider call. The finally block restores it
		// and removes ECBTEST from the JVM, so later tests see neither change.
		System.setProperty("java.home", tmp.getRoot() + File.separator + "jdk");
		try {
			new AddProvider(TestProvider.class.getName(), 1).execute();
		} finally {
			System.setProperty("java.home", javaHome);
			Security.removeProvider("ECBTEST");
		}
		// The rewritten file must keep the comment and unrelated lines, put TestProvider at
		// position 1, and no longer hold the SunRsaSign line at position 2.
		List lines = Files.readAllLines(security.toPath());
		assertEquals("# test", lines.get(0));
		assertEquals("security.provider.1=" + TestProvider.class.getName(), lines.get(1));
		assertTrue(lines.contains("jdk.other=1"));
		assertFalse(lines.contains("security.provider.2=SunRsaSign"));
	}
}
