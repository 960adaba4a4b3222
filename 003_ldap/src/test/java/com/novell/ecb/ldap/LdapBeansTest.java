/*
 * Drives the LDAP command beans against a directory server that is started once for the whole
 * class, chaining them the way a caller would: one bean produces an LdapConnection and the next
 * bean takes it. start binds as ADMIN and keeps that connection in a static field. Every helper
 * that creates or reads entries uses it, so all tests share the directory's contents and each test
 * creates entries under its own cn. Failures are checked through assertFails, by exact exception
 * class and by the LDAP result code the exception carries.
 */
package com.novell.ecb.ldap;

import static org.junit.Assert.*;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;

import java.util.Arrays;

import javax.naming.PartialResultException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.SearchControls;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.directory.StandInDirectory;

/** The LDAP command beans against the stand-in directory, chained as a caller chains them. */
public class LdapBeansTest {

    /**
     * No test creates JDOE, so the directory must already hold it with the password the tests bind
     * with.
     */
    static final String ADMIN = "cn=admin,o=example", PEOPLE = "ou=people,o=example",
        JDOE = "cn=jdoe," + PEOPLE;
    /**
     * Set once in start and never reset, so entries that one test creates stay visible to later
     * tests.
     */
    static StandInDirectory directory;
    static String url;
    static LdapConnection admin;

    @BeforeClass
    public static void start() throws Exception {
        // The directory is started with 0 and then asked for the port it actually uses, which goes
        // into the URL.
        directory = StandInDirectory.start(0);
        url = "ldap://localhost:" + directory.getPort();
        // start must run before any helper below, because they all work through this admin
        // connection.
        admin = login(ADMIN, "secret");
    }

    @AfterClass
    public static void stop() {
        directory.stop();
    }

    /**
     * A bind failure surfaces as the CommandException thrown by execute, and assertFails inspects
     * that exception.
     */
    static LdapConnection login(String dn, String password) throws CommandException {
        AuthenticateLdap auth = new AuthenticateLdap(url, dn, password);
        auth.execute();
        return auth.getLdapConnection();
    }

    /** Creates a person with the given password under ou=people; returns its DN. */
    static String person(String cn, String password) throws CommandException {
        CreateLdapEntry create = new CreateLdapEntry(admin);
        create.setName("cn=" + cn + "," + PEOPLE);
        // objectClass gets two values through the array overload, and sn takes the cn value, so
        // person("create", ...) later reads back sn as create.
        create.addAttribute("objectClass", new String[] {"top", "person"});
        create.addAttribute("cn", cn);
        create.addAttribute("sn", cn);
        create.addAttribute("userPassword", password);
        create.execute();
        return create.getName();
    }

    /**
     * Reads one attribute through the admin connection and returns the executed bean, so callers
     * can take the whole Attribute, for example to count its values.
     */
    static ReadLdapEntry readEntry(String dn, String attr) throws CommandException {
        ReadLdapEntry read = new ReadLdapEntry(admin);
        read.setName(dn);
        read.setAttributeNames(new String[] {attr});
        read.execute();
        return read;
    }

    /**
     * An attribute the entry lacks yields null here rather than an exception, as createAndRead
     * checks.
     */
    static String read(String dn, String attr) throws CommandException {
        return readEntry(dn, attr).getStringValue(attr);
    }

    /**
     * Passes only if the job throws a CommandException of exactly the expected class, because a
     * subclass fails the equality check. If the job returns normally, fail throws an
     * AssertionError, which is not caught and so reaches JUnit. expected must be an LdapException
     * type for the cast to hold.
     */
    static void assertFails(Class expected, int resultCode, ThrowingRunnable job) {
        try {
            job.run();
            fail("expected " + expected.getName());
        } catch (CommandException e) {
            assertEquals(expected, e.getClass());
            assertEquals(resultCode, ((LdapException) e).getLdapResultCode());
        }
    }

    /**
     * Unlike Runnable, this lets lambdas and method references such as delete::execute throw the
     * checked CommandException.
     */
    interface ThrowingRunnable { void run() throws CommandException; }

    @Test
    public void authenticate() throws Exception {
        LdapConnection con = login(JDOE, "jdoepass");
        assertEquals(JDOE, con.getPrincipal());
        assertTrue(con.isAuthenticated());
        assertFails(LdapAuthenticationException.class, 49, () -> login(JDOE, "wrong"));
        // A connect to port 1 on localhost is expected to fail, and that failure must map to
        // LdapCommunicationException with code 91.
        assertFails(LdapCommunicationException.class, 91,
            () -> new AuthenticateLdap("ldap://localhost:1", JDOE, "jdoepass").execute());
    }

    @Test
    public void contextlessLogin() throws Exception {
        ContextlessLoginLdap login = new ContextlessLoginLdap(url);
        login.setCN("jdoe");
        login.setPassword("jdoepass");
        login.execute();
        // Given only the cn and the URL, the bean finds the single matching DN, JDOE, and binds as
        // that entry.
        assertEquals(Arrays.asList(JDOE), Arrays.asList(login.getDNs()));
        assertEquals(JDOE, login.getLdapConnection().getPrincipal());
    }

    @Test
    public void contextlessLoginAfterAFailedConnect() throws Exception {
        ContextlessLoginLdap login = new ContextlessLoginLdap("ldap://localhost:1");
        login.setCN("jdoe");
        login.setPassword("jdoepass");
        // The same bean stays usable after a failed execute: only the URL changes before the
        // second execute, which must then succeed.
        assertFails(LdapCommunicationException.class, 91, login::execute);
        login.setURL(url);
        login.execute();
        assertEquals(JDOE, login.getLdapConnection().getPrincipal());
    }

    @Test
    public void exceptionForAResultCodeWithoutItsOwnClass() {
        // A result code with no exception class of its own falls back to the base LdapException,
        // whether the code is parsed from the JNDI message text or passed in as an int.
        LdapException e = new LdapExceptionFactory().getExceptionInstance(
            new PartialResultException("[LDAP: error code 10 - Referral]"));
        assertEquals(LdapException.class, e.getClass());
        assertEquals(10, e.getLdapResultCode());
        e = new LdapExceptionFactory().getExceptionInstance(5);
        assertEquals(LdapException.class, e.getClass());
        assertEquals(5, e.getLdapResultCode());
    }

    @Test
    public void createAndRead() throws Exception {
        String dn = person("create", "pw");
        assertEquals("create", read(dn, "sn"));
        assertNull(read(JDOE, "description"));
        // The first person call left the entry in place, so creating the same DN again must fail.
        assertFails(LdapNameAlreadyBoundException.class, 68, () -> person("create", "pw"));
        assertFails(LdapNameNotFoundException.class, 32, () -> read("cn=none," + PEOPLE, "sn"));
    }

    @Test
    public void modify() throws Exception {
        String dn = person("modify", "pw");
        ModifyLdapEntry modify = new ModifyLdapEntry(admin);
        modify.setName(dn);
        // replaceAttribute overwrites sn, while addAttribute with an array adds both values,
        // checked below as an attribute of size 2.
        modify.replaceAttribute("sn", "Smith");
        modify.addAttribute("description", new String[] {"a", "b"});
        modify.execute();
        assertEquals("Smith", read(dn, "sn"));
        assertEquals(2, readEntry(dn, "description").getAttribute("description").size());
    }

    @Test
    public void delete() throws Exception {
        String dn = person("delete", "pw");
        DeleteLdapEntry delete = new DeleteLdapEntry(admin);
        delete.setName(dn);
        delete.execute();
        assertFails(LdapNameNotFoundException.class, 32, () -> read(dn, "sn"));
        // Deleting a container that still holds entries, JDOE among them, is refused rather than
        // done recursively.
        delete.setName(PEOPLE);
        assertFails(LdapContextNotEmptyException.class, 66, delete::execute);
    }

    @Test
    public void search() throws Exception {
        // {0} in the filter is filled from the argument array, and the expected name is relative
        // to the base o=example.
        SearchLdapEntries search = new SearchLdapEntries(admin, "o=example", "(uid={0})",
            new Object[] {"jdoe"}, new SearchControls());
        search.setSearchScope(SearchLdapEntries.SUBTREE_SCOPE);
        search.execute();
        assertEquals(Arrays.asList("cn=jdoe,ou=people"), Arrays.asList(search.getNames()));

        // With a count limit the entries up to the limit stay, and the root cause says why it stopped.
        search = new SearchLdapEntries(admin, "o=example", "(objectClass=*)", new SearchControls());
        search.setSearchScope(SearchLdapEntries.SUBTREE_SCOPE);
        // The subtree under o=example holds more than two entries, so execute throws, yet getCount
        // still reports the two entries read before the stop.
        search.setCountLimit(2);
        try {
            search.execute();
            fail();
        } catch (CommandException e) {
            assertTrue(e.getRootCause() instanceof SizeLimitExceededException);
        }
        assertEquals(2, search.getCount());

        SearchLdapEntries missing = new SearchLdapEntries(admin, "ou=none,o=example",
            "(objectClass=*)", new SearchControls());
        // A base that does not exist fails as name-not-found instead of returning no entries.
        assertFails(LdapNameNotFoundException.class, 32, missing::execute);
    }

    @Test
    public void list() throws Exception {
        ListLdapEntries list = new ListLdapEntries(admin, PEOPLE);
        list.execute();
        // Listed names are relative to the listed context, so JDOE shows up by its RDN alone.
        assertTrue(Arrays.asList(list.getNames()).contains("cn=jdoe"));
    }

    @Test
    public void compare() throws Exception {
        CompareLdapEntry compare = new CompareLdapEntry(admin, JDOE, new BasicAttribute("sn", "Doe"));
        compare.execute();
        assertEquals(Boolean.TRUE, compare.getResult());
        // setAttribute swaps the assertion on the same bean before it runs again; JDOE's sn is
        // Doe, so Doe gives TRUE and Roe gives FALSE.
        compare.setAttribute("sn", "Roe");
        compare.execute();
        assertEquals(Boolean.FALSE, compare.getResult());
    }

    @Test
    public void moveAndRename() throws Exception {
        // The entry made by person moves from ou=people to directly under o=example and keeps its
        // sn; the rename then starts from the moved DN.
        MoveLdapEntry move = new MoveLdapEntry(admin, person("move", "pw"), "cn=move,o=example");
        move.execute();
        assertEquals("move", read("cn=move,o=example", "sn"));
        new RenameLdapEntry(admin, "cn=move,o=example", "cn=renamed,o=example").execute();
        assertEquals("move", read("cn=renamed,o=example", "sn"));
    }

    @Test
    public void changeAndSetPassword() throws Exception {
        String dn = person("password", "old");
        LdapConnection self = login(dn, "old");
        // The change goes through the user's own connection and needs the old password; the set
        // below goes through admin and needs none.
        new ChangePasswordLdapEntry(self, dn, "old", "new").execute();
        login(dn, "new");
        // Once the password has changed, the old one must no longer bind.
        assertFails(LdapAuthenticationException.class, 49, () -> login(dn, "old"));
        new SetPasswordLdapEntry(admin, dn, "set").execute();
        login(dn, "set");
    }

    @Test
    public void listSchema() throws Exception {
        ListLdapSchemaAttributes attributes = new ListLdapSchemaAttributes(admin);
        attributes.execute();
        assertTrue(Arrays.asList(attributes.getNames()).contains("userPassword"));
        ListLdapSchemaObjectClasses classes = new ListLdapSchemaObjectClasses(admin);
        classes.execute();
        assertTrue(Arrays.asList(classes.getNames()).contains("inetOrgPerson"));
        ListLdapSchemaMatchingRules rules = new ListLdapSchemaMatchingRules(admin);
        rules.execute();
        assertTrue(Arrays.asList(rules.getNames()).contains("caseIgnoreMatch"));
        ListLdapSchemaSyntaxDefinitions syntaxes = new ListLdapSchemaSyntaxDefinitions(admin);
        syntaxes.execute();
        // The syntax is matched by its numeric identifier, since getSyntaxes is checked for that
        // string.
        assertTrue(Arrays.asList(syntaxes.getSyntaxes()).contains("1.3.6.1.4.1.1466.115.121.1.15"));
    }

    @Test
    public void modifySchema() throws Exception {
        // Each schema bean names one schema element and replaces its DESC field through the admin
        // connection.
        ModifyLdapSchemaAttribute attribute = new ModifyLdapSchemaAttribute(admin);
        attribute.setName("roomNumber");
        attribute.replaceAttribute("DESC", "room of the test");
        attribute.execute();
        ModifyLdapSchemaObjectClass objectClass = new ModifyLdapSchemaObjectClass(admin);
        objectClass.setName("device");
        objectClass.replaceAttribute("DESC", "device of the test");
        objectClass.execute();
        // Read back from the server's subschema entry, not from the JNDI schema cache.
        assertTrue(readEntry("cn=schema", "attributeTypes").getAttribute("attributeTypes")
            .toString().contains("'roomNumber' DESC 'room of the test'"));
        assertTrue(readEntry("cn=schema", "objectClasses").getAttribute("objectClasses")
            .toString().contains("'device' DESC 'device of the test'"));
    }

    @Test
    public void unauthenticate() throws Exception {
        // The one-argument constructor binds anonymously.
        AuthenticateLdap anonymous = new AuthenticateLdap(url);
        anonymous.execute();
        UnauthenticateLdap unauth = new UnauthenticateLdap(anonymous.getLdapConnection());
        unauth.execute();
        assertTrue(unauth.isUnauthenticated());
        try {
            // A second execute on a bean that has already unauthenticated throws
            // NotReadyException, so the bean works only once.
            unauth.execute();
            fail();
        } catch (NotReadyException expected) {
        }
        try {
            // The connection the bean unauthenticated can no longer read the schema, and the read
            // fails as LdapAuthenticationException.
            new ListLdapSchemaAttributes(anonymous.getLdapConnection()).execute();
            fail();
        } catch (LdapAuthenticationException expected) {
        }
    }
}
