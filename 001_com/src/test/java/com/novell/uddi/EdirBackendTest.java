/*
 * Runs the registry in embedded Jetty against an LDAP directory seeded from the edir
 * configuration, sends SOAP requests through RegistryServer.post, and checks both the UDDI replies
 * and the entries read back over JNDI. Before the registry is started on the copied configuration,
 * start rewrites that copy's uddi.conf so its LDAPPort names the directory's port. The helpers
 * chain together: token gets an authInfo from get_authToken, call wraps a publish API around it,
 * and saveBusiness saves one business and returns the new key that value pulls out of the reply.
 * All tests share one registry and one directory, so each test uses its own business names.
 */
package com.novell.uddi;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.directory.StandInDirectory;

/**
 * The registry with its second configuration, src/main/uddiconf-edir: the edir backend classes on
 * the stand-in directory seeded with its directory.ldif. The directory advertises grouping, so
 * every publish runs in one group (BackendTransaction); the settings come from the ServerContext
 * entry. cn=publisher holds Supervisor over the base context, cn=jdoe only Browse and Add.
 */
public class EdirBackendTest {

    /**
     * Appended to every request's opening tag so it is read as a version 2 UDDI message in the
     * api_v2 namespace.
     */
    private static final String NS = " generic=\"2.0\" xmlns=\"urn:uddi-org:api_v2\"";
    /**
     * Businesses sit directly beneath this DN as uddiBusinessKey=key, and their services one level
     * lower as uddiServiceKey=key.
     */
    private static final String BASE = "ou=uddi,o=example";
    private static StandInDirectory directory;
    private static RegistryServer registry;
    /**
     * Opened straight on the directory, not through the registry, so tests can read and change the
     * entries the registry wrote.
     */
    private static DirContext ldap;

    @BeforeClass
    public static void start() throws Exception {
        // When basedir is unset, the path resolves against the working directory, which must then
        // be the module directory.
        File edir = new File(System.getProperty("basedir", "."), "src/main/uddiconf-edir");
        // Port 0 is passed in, and the port actually used is read back through getPort wherever it
        // is needed.
        directory = StandInDirectory.start(0, new File(edir, "directory.ldif").getPath());
        // the build's configuration copy (with the UDDI schema), its uddi.conf the edir one
        File conf = RegistryServer.copyOfConfiguration();
        String bootstrap = new String(Files.readAllBytes(new File(edir, "conf/uddi.conf").toPath()), UTF_8);
        // Only the first LDAPPort=digits is replaced, so LDAPPort=389 becomes LDAPPort= followed
        // by the directory's port; if there is no such line, the file is written back unchanged.
        Files.write(new File(conf, "conf/uddi.conf").toPath(),
                bootstrap.replaceFirst("LDAPPort=\\d+", "LDAPPort=" + directory.getPort()).getBytes(UTF_8));
        registry = RegistryServer.start(conf);
        Hashtable<String, String> env = new Hashtable<>();
        // No principal or credentials are set, so JNDI binds anonymously.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://localhost:" + directory.getPort());
        ldap = new InitialDirContext(env);
    }

    @AfterClass
    public static void stop() throws Exception {
        if (registry != null)
            registry.stop();
        if (directory != null)
            directory.stop();
    }

    @Test
    public void saveBusinessIsCommittedAsOneGroupWithTheAclValues() throws Exception {
        // The empty serviceKey and bindingKey ask the registry to assign new keys, and the
        // businessKey it assigns is returned.
        String key = saveBusiness(token("publisher", "secret"), "Grouped Inc",
                "<businessService serviceKey=\"\"><name>Quotes</name><bindingTemplates><bindingTemplate bindingKey=\"\">"
                + "<accessPoint URLType=\"http\">http://localhost/quotes</accessPoint><tModelInstanceDetails/>"
                + "</bindingTemplate></bindingTemplates></businessService>");
        String detail = registry.post("<get_businessDetail" + NS + "><businessKey>" + key + "</businessKey></get_businessDetail>");
        assertTrue(detail, detail.contains("Grouped Inc") && detail.contains("Quotes") && detail.contains("http://localhost/quotes"));
        // Attribute.toString lists every value of ACL, so both contains checks look across all of
        // them.
        String acl = ldap.getAttributes("uddiBusinessKey=" + key + "," + BASE).get("ACL").toString();
        assertTrue(acl, acl.contains("17#subtree#[Inheritance Mask]#[Entry Rights]")
                && acl.contains("35#subtree#[Inheritance Mask]#[All Attributes Rights]"));
    }

    @Test
    public void aSaveThatFailsPartWayLeavesNothingBehind() throws Exception {
        // the first business is written, then the second one's nameless service is refused
        String reply = call("save_business", token("publisher", "secret"),
                "<businessEntity businessKey=\"\"><name>Complete Inc</name></businessEntity>"
                + "<businessEntity businessKey=\"\"><name>Partial Inc</name><businessServices>"
                + "<businessService serviceKey=\"\"/></businessServices></businessEntity>");
        // The reply must carry errno 10030 and must not report a partial save.
        assertTrue(reply, reply.contains("errno=\"10030\"") && !reply.contains("partially"));
        // Both names are stored with the en# language prefix. A subtree search with no count or
        // time limit that finds neither name shows that the first business, written before the
        // failure, was not kept.
        assertFalse(ldap.search(BASE, "(|(uddiName=en#Complete Inc)(uddiName=en#Partial Inc))",
                new SearchControls(SearchControls.SUBTREE_SCOPE, 0, 0, null, false, false)).hasMore());
    }

    @Test
    public void aPublisherWithoutRightsOnAnothersBusinessIsRefused() throws Exception {
        String owner = token("publisher", "secret");
        String key = saveBusiness(owner, "Owned Inc", "");
        String other = token("jdoe", "jdoepass");
        String reply = call("delete_business", other, "<businessKey>" + key + "</businessKey>");
        assertTrue(reply, reply.contains("errno=\"10140\"") && reply.contains("E_userMismatch"));
        reply = call("save_business", other, "<businessEntity businessKey=\"" + key + "\"><name>Taken Inc</name></businessEntity>");
        assertTrue(reply, reply.contains("errno=\"10140\""));
        // substring(3) drops the en# prefix, which shows that the refused save left the stored
        // name as it was.
        assertEquals("Owned Inc", ldap.getAttributes("uddiBusinessKey=" + key + "," + BASE).get("uddiName").get().toString().substring(3));
        // its owner may
        reply = call("delete_business", owner, "<businessKey>" + key + "</businessKey>");
        assertTrue(reply, reply.contains("errno=\"0\""));
        // The owner's delete must remove the entry, so this read has to throw NamingException;
        // reaching the AssertionError means the entry is still there.
        try {
            ldap.getAttributes("uddiBusinessKey=" + key + "," + BASE);
            throw new AssertionError("not deleted");
        } catch (NamingException expected) {
        }
    }

    @Test
    public void aMovedServiceKeepsItsTrustees() throws Exception {
        String auth = token("publisher", "secret");
        String from = saveBusiness(auth, "From Inc", "<businessService serviceKey=\"\"><name>Mover</name></businessService>");
        String to = saveBusiness(auth, "To Inc", "");
        // From Inc has exactly one service, so the first serviceKey in its detail is the Mover
        // service.
        String service = value(registry.post("<get_businessDetail" + NS + "><businessKey>" + from + "</businessKey></get_businessDetail>"), "serviceKey");
        // This value is added by hand onto the service entry, so it is an ACL value the registry
        // itself never wrote.
        String trustee = "16#entry#cn=jdoe,ou=people,o=example#[Entry Rights]";
        ldap.modifyAttributes("uddiServiceKey=" + service + ",uddiBusinessKey=" + from + "," + BASE,
                DirContext.ADD_ATTRIBUTE, new BasicAttributes("ACL", trustee));
        // Listing the existing service key under To Inc moves the service, and the assertion then
        // reads its entry under the new business DN.
        String reply = call("save_business", auth, "<businessEntity businessKey=\"" + to + "\"><name>To Inc</name><businessServices>"
                + "<businessService serviceKey=\"" + service + "\" businessKey=\"" + to + "\"><name>Mover</name></businessService>"
                + "</businessServices></businessEntity>");
        assertFalse(reply, reply.contains("Fault>"));
        assertTrue(ldap.getAttributes("uddiServiceKey=" + service + ",uddiBusinessKey=" + to + "," + BASE).get("ACL").contains(trustee));
    }

    @Test
    public void aConfigurationAttributeChangedInTheDirectoryTakesEffect() throws Exception {
        // This changes the operator name in the server's configuration entry, and the
        // find_business replies must start carrying it.
        ldap.modifyAttributes("cn=uddiServer,o=example", DirContext.REPLACE_ATTRIBUTE,
                new BasicAttributes("uddiOperatorsName", "Stand-in Operator"));
        // wake the polling thread rather than wait the five minutes of uddiReconfigInterval
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().equals("com.novell.uddi.config.UddiConfig$PollingThread"))
                t.interrupt();
        String reply = "";
        // The update clause sleeps 100 ms after each miss, so polling gives up after 50 tries,
        // about five seconds, and stops as soon as the new operator appears.
        for (int i = 0; i < 50 && !reply.contains("operator=\"Stand-in Operator\""); i++, Thread.sleep(100))
            reply = registry.post("<find_business" + NS + "><name>%</name></find_business>");
        assertTrue(reply, reply.contains("<businessList") && reply.contains("operator=\"Stand-in Operator\""));
    }

    /**
     * services is a fragment of businessService elements; an empty string leaves out the
     * businessServices element entirely.
     */
    private static String saveBusiness(String auth, String name, String services) throws Exception {
        String reply = call("save_business", auth, "<businessEntity businessKey=\"\"><name>" + name + "</name>"
                + (services.isEmpty() ? "" : "<businessServices>" + services + "</businessServices>") + "</businessEntity>");
        assertFalse(reply, reply.contains("Fault>"));
        return value(reply, "businessKey");
    }

    private static String token(String user, String password) throws Exception {
        // The reply's authInfo element text is the token that call later places in each publish
        // request.
        return value(registry.post("<get_authToken" + NS + " userID=\"" + user + "\" cred=\"" + password + "\"/>"), "authInfo");
    }

    private static String call(String api, String auth, String body) throws Exception {
        return registry.post("<" + api + NS + "><authInfo>" + auth + "</authInfo>" + body + "</" + api + ">");
    }

    /** The first value of the attribute name="..." or of the element <name>...</name>. */
    private static String value(String reply, String name) {
        // The attribute form fills group 1 and the element form fills group 2, so for businessKey
        // the reply text businessKey="abc" yields abc; the element form needs non-empty text
        // before the next tag.
        Matcher m = Pattern.compile(name + "=\"([^\"]+)\"|<" + name + "[^>]*>([^<]+)<").matcher(reply);
        assertTrue(reply, m.find());
        // Exactly one group is non-null for a match, and the first match in document order is
        // used.
        return m.group(1) != null ? m.group(1) : m.group(2);
    }
}
