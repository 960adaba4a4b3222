/*
 * Starts one LDAP server through GadgetRunner in -nogui mode on a free port, with its tree file
 * built from TREE, and exercises it with the JDK's JNDI LDAP client: binds, scoped and filtered
 * searches, size limits, add, modify, compare and delete, schema checking, and periodic saving.
 * The server, its port and its tree file are static and shared by every test. Entries that tests
 * add to that server are deleted again by the same test, and the checkSchema flag is turned back
 * off in finally blocks. Further tests load and save the tree file in each form with
 * pTreePopulate, run EvaluationTool -convert in a child JVM, and start a separate ldapServer
 * directly to check that stopping saves the tree.
 */
package com.novell.nps.sdk;

import static org.junit.Assert.*;

import com.novell.nps.sdk.ldap.*;
import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import javax.naming.*;
import javax.naming.directory.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * The xLDAP server as GadgetRunner (-nogui) and XLDAPServlet set it up, through a JNDI client,
 * and its tree file in each form.
 */
public class XldapServerTest
{
    /**
     * Holds a subschema entry whose object classes the checkSchema tests rely on (person must have
     * sn and cn, organizationalRole cn, organization o), an entry with an empty DN that serves as
     * the root DSE, and person entries listed before their parent entries.
     */
    static final String TREE = """
        <?xml version="1.0" encoding="UTF-8"?>
        <dsml:dsml xmlns:dsml="http://www.dsml.org/DSML"><dsml:directory-entries>
          <dsml:entry dn="cn=schema"><dsml:objectclass><dsml:oc-value>subschema</dsml:oc-value></dsml:objectclass>
            <dsml:attr name="objectClasses"><dsml:value>( 2.5.6.0 NAME 'top' ABSTRACT MUST objectClass )</dsml:value>
              <dsml:value>( 2.5.6.6 NAME 'person' SUP top STRUCTURAL MUST ( sn $ cn ) MAY ( userPassword $ telephoneNumber $ description ) )</dsml:value>
              <dsml:value>( 2.5.6.8 NAME 'organizationalRole' SUP top STRUCTURAL MUST cn )</dsml:value>
              <dsml:value>( 2.5.6.4 NAME 'organization' SUP top STRUCTURAL MUST o )</dsml:value></dsml:attr></dsml:entry>
          <dsml:entry dn="cn=Jane Doe,ou=People,o=Test"><dsml:objectclass><dsml:oc-value>person</dsml:oc-value></dsml:objectclass>
            <dsml:attr name="cn"><dsml:value>Jane Doe</dsml:value></dsml:attr><dsml:attr name="sn"><dsml:value>Doe</dsml:value></dsml:attr>
            <dsml:attr name="userPassword"><dsml:value>secret</dsml:value></dsml:attr><dsml:attr name="telephoneNumber"><dsml:value>100</dsml:value></dsml:attr></dsml:entry>
          <dsml:entry dn=""><dsml:attr name="supportedControl"><dsml:value>1.2.3</dsml:value></dsml:attr></dsml:entry>
          <dsml:entry dn="o=Test"><dsml:objectclass><dsml:oc-value>organization</dsml:oc-value></dsml:objectclass></dsml:entry>
          <dsml:entry dn="ou=People,o=Test"><dsml:attr name="ou"><dsml:value>People</dsml:value></dsml:attr></dsml:entry>
          <dsml:entry dn="ou=Other,o=Test"><dsml:attr name="ou"><dsml:value>Other</dsml:value></dsml:attr></dsml:entry>
          <dsml:entry dn="cn=John Smith,ou=People,o=Test"><dsml:objectclass><dsml:oc-value>person</dsml:oc-value></dsml:objectclass>
            <dsml:attr name="cn"><dsml:value>John Smith</dsml:value></dsml:attr><dsml:attr name="sn"><dsml:value>Smith</dsml:value></dsml:attr>
            <dsml:attr name="telephoneNumber"><dsml:value>250</dsml:value></dsml:attr>
            <dsml:attr name="bhConfig"><dsml:value>7|pco-1|guid-1|2|3|&lt;cfg a="1"/&gt;</dsml:value></dsml:attr></dsml:entry>
        </dsml:directory-entries></dsml:dsml>
        """;
    static final String JANE = "cn=Jane Doe,ou=People,o=Test";

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shared by all tests: the tree file the server is pointed at through -outputFile, its port,
     * and the runner that holds the server.
     */
    static File file;
    static int port;
    static GadgetRunner gr;

    /**
     * Binding port 0 lets the system pick a free port, and the socket is closed again; the port is
     * only likely to stay free until the server binds it.
     */
    static int freePort() throws Exception
    {
        try (ServerSocket s = new ServerSocket(0))
        {
            return s.getLocalPort();
        }
    }

    @BeforeClass
    public static void start() throws Exception
    {
        file = tmp.newFile("TreeData.xml");
        // The translated form reads the bhConfig record; the server's file is then plain
        pTreeValue.checkTranslate = true;
        // TREE is read from a temporary copy and saved into TreeData.xml with both form options
        // off.
        pTreePopulate.saveTree(file.getPath(), pTreePopulate.loadTree(write(TREE), false, false), false, false);
        port = freePort();
        gr = new GadgetRunner();
        gr.checkInOutSame = false;
        gr.encryptOut = false;
        gr.translateIn = false;
        // The assertion below expects the server to be ready as soon as startMain returns.
        gr.startMain(gr, new String[] {"-nogui", "-port=" + port, "-outputFile=" + file});
        assertTrue(gr.getServer().isReady);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // Clearing isReady tells the server thread to stop; join waits up to five seconds, and
        // isDown confirms that it ended.
        gr.getServer().isReady = false;
        gr.getServer().join(5000);
        assertTrue(gr.getServer().isDown);
    }

    static String write(String text) throws Exception
    {
        // Each call writes a new temporary file, so callers can rewrite it without touching the
        // shared tree file.
        File f = File.createTempFile("tree", ".xml", tmp.getRoot());
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    /**
     * A null dn binds anonymously; otherwise a simple bind with dn and password happens as the
     * InitialDirContext is built, so a wrong password already fails in this method.
     */
    static DirContext connect(int port, String dn, String password) throws NamingException
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://localhost:" + port);
        env.put(Context.SECURITY_AUTHENTICATION, dn == null ? "none" : "simple");
        if (dn != null)
        {
            env.put(Context.SECURITY_PRINCIPAL, dn);
            env.put(Context.SECURITY_CREDENTIALS, password);
        }
        return new InitialDirContext(env);
    }

    /**
     * Full DNs go into a sorted set, so results compare equal to set(...) whatever order the
     * server sends them in.
     */
    static Set<String> search(DirContext ctx, String base, int scope, String filter) throws NamingException
    {
        SearchControls sc = new SearchControls();
        sc.setSearchScope(scope);
        Set<String> names = new TreeSet<>();
        NamingEnumeration<SearchResult> e = ctx.search(base, filter, sc);
        while (e.hasMore())
            names.add(e.next().getNameInNamespace());
        return names;
    }

    static Set<String> set(String... s)
    {
        return new TreeSet<>(Arrays.asList(s));
    }

    /** Every entry with its attributes' bytes, to compare trees. */
    static String dump(pTree t)
    {
        StringBuilder sb = new StringBuilder();
        for (Object o : t.getEntries())
        {
            pTreeObject e = (pTreeObject)o;
            sb.append(e.getDN()).append('\n');
            // Attribute names are sorted while entries and values keep the tree's order, and
            // values print as byte arrays, so two dumps are equal only if entry order, value order
            // and bytes all match.
            for (Object k : new TreeSet(e.getAttributes().keySet()))
                for (pTreeValue v : e.getAttribute((String)k).getValues())
                    sb.append(' ').append(k).append('=').append(Arrays.toString(v.getValue())).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void bindChecksThePassword() throws Exception
    {
        connect(port, JANE, "secret").close();
        // A bind must fail both for a wrong password and for a DN that is not in the tree.
        assertThrows(AuthenticationException.class, () -> connect(port, JANE, "wrong"));
        assertThrows(AuthenticationException.class, () -> connect(port, "cn=Nobody,o=Test", "secret"));
    }

    @Test
    public void searchesByScopeAndFilter() throws Exception
    {
        DirContext ctx = connect(port, null, null);
        String people = "ou=People,o=Test", john = "cn=John Smith,ou=People,o=Test";
        // With base ou=People, object scope returns only the base, one-level only its children,
        // and subtree both.
        assertEquals(set(people), search(ctx, people, SearchControls.OBJECT_SCOPE, "(ou=*)"));
        assertEquals(set(JANE, john), search(ctx, people, SearchControls.ONELEVEL_SCOPE, "(cn=*)"));
        assertEquals(set(people, JANE, john), search(ctx, people, SearchControls.SUBTREE_SCOPE, "(|(cn=*)(ou=*))"));
        int sub = SearchControls.SUBTREE_SCOPE;
        // sn=doe matches the value Doe, so equality ignores case.
        assertEquals(set(JANE), search(ctx, people, sub, "(sn=doe)"));
        assertEquals(set(john), search(ctx, people, sub, "(cn=j*n S*h)"));
        // The filter needs a cn that ends in x after Doe, and no entry has one, so the result is
        // empty.
        assertEquals(set(), search(ctx, people, sub, "(cn=*Doe*x)"));
        // telephoneNumber is 100 and 250 on the two entries, either side of 200, so >= picks the
        // 250 entry and <= the 100 entry.
        assertEquals(set(john), search(ctx, people, sub, "(telephoneNumber>=200)"));
        assertEquals(set(JANE), search(ctx, people, sub, "(telephoneNumber<=200)"));
        // Approximate match accepts SMITH for Smith.
        assertEquals(set(john), search(ctx, people, sub, "(sn~=SMITH)"));
        assertEquals(set(JANE), search(ctx, people, sub, "(&(objectClass=person)(!(sn=Smith)))"));
        assertEquals(set(john), search(ctx, people, sub, "(sn:caseIgnoreMatch:=smith)"));
        // With :dn:, the two person entries match through the ou=People part of their DNs,
        // although they have no ou attribute; ou=Other and o=Test do not match.
        assertEquals(set(people, JANE, john), search(ctx, "o=Test", sub, "(ou:dn:=People)"));
        // A missing base fails instead of giving an empty set.
        assertThrows(NameNotFoundException.class, () -> search(ctx, "ou=Nowhere,o=Test", sub, "(cn=*)"));
        // The root DSE, as the registry reads it
        assertEquals("1.2.3", ctx.getAttributes("", new String[] {"supportedControl"}).get("supportedControl").get());
        ctx.close();
    }

    @Test
    public void sizeLimitEndsTheSearchWithSizeLimitExceeded() throws Exception
    {
        DirContext ctx = connect(port, null, null);
        SearchControls sc = new SearchControls();
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // The subtree holds exactly three matching entries, ou=People and its two persons, so a
        // limit of 3 ends normally with no error.
        sc.setCountLimit(3);
        NamingEnumeration<SearchResult> e = ctx.search("ou=People,o=Test", "(|(cn=*)(ou=*))", sc);
        for (int i = 0; i < 3; i++)
            e.next();
        assertFalse(e.hasMore());
        // With a limit of 2, both entries arrive, and the exception comes only when hasMore asks
        // for a third.
        sc.setCountLimit(2);
        NamingEnumeration<SearchResult> cut = ctx.search("ou=People,o=Test", "(|(cn=*)(ou=*))", sc);
        cut.next();
        cut.next();
        assertThrows(SizeLimitExceededException.class, cut::hasMore);
        ctx.close();
    }

    @Test
    public void addModifyCompareDelete() throws Exception
    {
        // The context is bound as JANE, so the server records JANE as creatorsName on the new
        // entry.
        DirContext ctx = connect(port, JANE, "secret");
        String bob = "cn=Bob,ou=Other,o=Test";
        // true makes attribute names case-insensitive.
        BasicAttributes attrs = new BasicAttributes(true);
        attrs.put(new BasicAttribute("objectClass", "person"));
        attrs.put("cn", "Bob");
        attrs.put("sn", "Builder");
        ctx.createSubcontext(bob, attrs).close();
        assertThrows(NameAlreadyBoundException.class, () -> ctx.createSubcontext(bob, attrs));
        // Adding under a parent that does not exist fails as name-not-found.
        assertThrows(NameNotFoundException.class, () -> ctx.createSubcontext("cn=Bob,ou=Nowhere,o=Test", attrs));
        Attributes read = ctx.getAttributes(bob);
        assertEquals(JANE, read.get("creatorsName").get());
        String created = (String)read.get("createTimeStamp").get();
        // The timestamp must be 14 digits followed by Z.
        assertTrue(created.matches("\\d{14}Z"));

        // One request carries a replace, an add and a remove; removing the only cn value leaves
        // the entry with no cn attribute, as the read below checks.
        ctx.modifyAttributes(bob, new ModificationItem[] {
            new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("sn", "Mason")),
            new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("description", "builds")),
            new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("cn", "Bob"))});
        read = ctx.getAttributes(bob, new String[] {"sn", "description", "cn", "modifyTimeStamp"});
        assertEquals("Mason", read.get("sn").get());
        assertEquals("builds", read.get("description").get());
        assertNull(read.get("cn"));
        // Timestamps in this fixed-width form sort correctly as text, so >= 0 means the modify
        // came no earlier than the create, with equality when both fall in the same second.
        assertTrue(((String)read.get("modifyTimeStamp").get()).compareTo(created) >= 0);
        // Modifying an entry that does not exist fails as name-not-found.
        assertThrows(NameNotFoundException.class, () -> ctx.modifyAttributes("cn=Nobody,o=Test", DirContext.ADD_ATTRIBUTE, attrs));

        // JNDI turns a base search for one value without attributes into a compare
        SearchControls cmp = new SearchControls(SearchControls.OBJECT_SCOPE, 0, 0, new String[0], false, false);
        assertTrue(ctx.search(bob, "(sn=Mason)", cmp).hasMore());
        assertFalse(ctx.search(bob, "(sn=Builder)", cmp).hasMore());
        // Encodes a CompareRequest with the JDK's BER encoder and parses the bytes into a second
        // instance, so getting the value back shows that encode and parse agree on the layout.
        CompareRequest cr = new CompareRequest(), back = new CompareRequest();
        AttributeValueAssertion ava = new AttributeValueAssertion();
        ava.setAttributeDesc(new ldapString("sn"));
        ava.setAssertionValue(new ldapString("Mason"));
        cr.setEntry(new ldapString(bob));
        cr.setAttributeValueAssertion(ava);
        BerEncoder bere = new BerEncoder();
        cr.encode(bere);
        // getTrimmedBuf and getDataLen limit the decoder to the bytes that were actually written.
        back.parse(new BerDecoder(bere.getTrimmedBuf(), 0, bere.getDataLen()));
        assertEquals("Mason", back.getAttributeValueAssertion().getAssertionValue().toString());

        // A modify DN has no request class: it is refused and the connection goes on
        assertThrows(OperationNotSupportedException.class, () -> ctx.rename(bob, "cn=Robert,ou=Other,o=Test"));
        // ou=Other still holds bob, so deleting it is refused.
        assertThrows(ContextNotEmptyException.class, () -> ctx.destroySubcontext("ou=Other,o=Test"));
        ctx.destroySubcontext(bob);
        // A second delete of the same DN finds nothing.
        assertThrows(NameNotFoundException.class, () -> ctx.destroySubcontext(bob));
        ctx.close();
    }

    @Test
    public void checkSchemaRefusesAnEntryThatBreaksTheSchema() throws Exception
    {
        DirContext ctx = connect(port, null, null);
        BasicAttributes noSn = new BasicAttributes(true);
        noSn.put("objectClass", "person");
        noSn.put("cn", "NoSn");
        String dn = "cn=NoSn,ou=Other,o=Test";
        // checkSchema is a live flag on the shared server. While it is on, an add is checked
        // against the subschema entry, where person must have sn; finally turns it off for the
        // other tests.
        gr.getServer().checkSchema = true;
        try
        {
            assertThrows(SchemaViolationException.class, () -> ctx.createSubcontext(dn, noSn));
        }
        finally
        {
            gr.getServer().checkSchema = false;
        }
        // With checking off, the same entry without sn is accepted, then deleted so that ou=Other
        // is left as it was.
        ctx.createSubcontext(dn, noSn).close();
        ctx.destroySubcontext(dn);
        ctx.close();
    }

    /** Adds through the server's tree, as an add request does; JNDI would fill in the RDN's attribute. */
    static int add(String dn, String... typesAndValues)
    {
        Vector attrs = new Vector();
        // Arguments alternate type and value, and each pair becomes its own one-valued Attribute,
        // so a type given twice, like objectClass below, yields two Attribute elements.
        for (int i = 0; i < typesAndValues.length; i += 2)
        {
            com.novell.nps.sdk.ldap.Attribute a = new com.novell.nps.sdk.ldap.Attribute();
            a.type = new ldapString(typesAndValues[i]);
            a.vals.addElement(new ldapString(typesAndValues[i + 1]));
            attrs.addElement(a);
        }
        // The tests treat a return of 0 as success.
        return gr.getServer().myTree.addObject(dn, attrs, "");
    }

    @Test
    public void checkSchemaAcceptsNamingValuesAndRepeatedMustNames() throws Exception
    {
        String upper = "CN=Upper,ou=Other,o=Test", org = "o=NewOrg", carl = "uid=carl,ou=Other,o=Test";
        gr.getServer().checkSchema = true;
        try
        {
            // This entry has no cn attribute, only CN in its DN, so it passes only if the check
            // takes the value from the RDN; the read below finds cn stored as Upper.
            assertEquals(0, add(upper, "objectClass", "person", "sn", "Upper"));
            // Likewise, o comes only from the DN.
            assertEquals(0, add(org, "objectClass", "organization"));
            // The RDN here is uid, so cn is given explicitly; person and organizationalRole both
            // list cn among their required attributes, and the entry must still be accepted.
            assertEquals(0, add(carl, "objectClass", "person", "objectClass", "organizationalRole", "cn", "Carl", "sn", "Two"));
        }
        finally
        {
            gr.getServer().checkSchema = false;
        }
        DirContext ctx = connect(port, null, null);
        assertEquals("Upper", ctx.getAttributes(upper).get("cn").get());
        assertEquals("NewOrg", ctx.getAttributes(org).get("o").get());
        for (String dn : new String[] {upper, org, carl})
            ctx.destroySubcontext(dn);
        ctx.close();
    }

    @Test
    public void periodicSaveWritesTheChangedTree() throws Exception
    {
        DirContext ctx = connect(port, null, null);
        ctx.modifyAttributes("ou=Other,o=Test", DirContext.REPLACE_ATTRIBUTE, new BasicAttributes("description", "saved"));
        ctx.close();
        // Polls the tree file every 200 ms for up to five seconds until the periodic save has
        // written the new value.
        long end = System.currentTimeMillis() + 5000;
        String saved = "";
        while (!saved.contains("saved") && (System.currentTimeMillis() < end))
        {
            Thread.sleep(200);
            saved = Files.readString(file.toPath());
        }
        // The file must then load in its plain form and hold description=saved on ou=Other.
        pTree back = pTreePopulate.loadTree(file.getPath(), false, false);
        assertTrue(back.match(0, "ou=Other,o=Test", "description", new ldapString("saved"), 1));
    }

    @Test
    public void treeFileFormsRoundTrip() throws Exception
    {
        // checkTranslate is static and needed to read TREE's bhConfig value, so it is cleared in
        // finally.
        pTreeValue.checkTranslate = true;
        try
        {
            pTree tree = pTreePopulate.loadTree(write(TREE), false, false);
            String f = tmp.newFile().getPath();
            // Each pair is the two boolean options given to both saveTree and loadTree. The
            // assertions show that the first drops the DSML entry markup, the second writes base64
            // values, and only with both off does the bhConfig text appear as in TREE, with XML
            // escaping.
            for (boolean[] form : new boolean[][] {{false, false}, {false, true}, {true, false}})
            {
                pTreePopulate.saveTree(f, tree, form[0], form[1]);
                String text = new String(Files.readAllBytes(new File(f).toPath()), StandardCharsets.ISO_8859_1);
                assertEquals(!form[0], text.contains("dsml:entry"));
                assertEquals(form[1], text.contains("encoding=\"base64\""));
                assertEquals(!form[0] && !form[1], text.contains("7|pco-1|guid-1|2|3|&lt;cfg a=&quot;1&quot;/&gt;"));
                // Reloading with the same options must give an identical dump, so each form
                // survives a save and load unchanged.
                assertEquals(dump(tree), dump(pTreePopulate.loadTree(f, form[0], form[1])));
            }
            // f now holds the {true, false} form, and loading it with both options off must throw.
            assertThrows(Exception.class, () -> pTreePopulate.loadTree(f, false, false));
        }
        finally
        {
            pTreeValue.checkTranslate = false;
        }
    }

    /** Runs EvaluationTool -convert with these options in its own JVM and gives its exit code. */
    static int convert(String... options) throws Exception
    {
        // Runs a child JVM from the current JDK on target/classes, resolved against the working
        // directory. The add-exports flag opens the JDK's internal LDAP BER classes, and each run
        // gets its own free port.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
            "--add-exports", "java.naming/com.sun.jndi.ldap=ALL-UNNAMED", "-Djava.awt.headless=true",
            "-cp", new File("target/classes").getAbsolutePath(), "com.novell.nps.sdk.EvaluationTool",
            "-convert", "-port=" + freePort()));
        cmd.addAll(Arrays.asList(options));
        return new ProcessBuilder(cmd).inheritIO().start().waitFor();
    }

    @Test
    public void convertRewritesTheFileAndExits() throws Exception
    {
        File f = tmp.newFile(), before = tmp.newFile();
        // before keeps a copy of the shared tree file as it is now, and f is the copy that the
        // conversion rewrites in place.
        Files.copy(file.toPath(), before.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.copy(before.toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        assertEquals(0, convert("-encryptOut", "-bytesOut", "-outputFile=" + f));
        // The converted file, loaded with both options on, must dump the same as the saved copy
        // loaded plain.
        assertEquals(dump(pTreePopulate.loadTree(before.getPath(), false, false)), dump(pTreePopulate.loadTree(f.getPath(), true, true)));

        // Read translated, written as translateOut (plain) says
        String translated = write(TREE);
        pTreeValue.checkTranslate = true;
        // The expected dump is taken with checkTranslate on, which TREE's form needs, and the flag
        // is cleared before the child JVM converts the file.
        String tree = dump(pTreePopulate.loadTree(translated, false, false));
        pTreeValue.checkTranslate = false;
        assertEquals(0, convert("-translateIn", "-outputFile=" + translated));
        // After conversion, the file loads to the same dump with the flag off.
        assertEquals(tree, dump(pTreePopulate.loadTree(translated, false, false)));
    }

    @Test
    public void servletSetupCreatesTheFileLogsAndSavesOnStop() throws Exception
    {
        File missing = new File(tmp.getRoot(), "missing.xld"), debug = new File(tmp.getRoot(), "debug.txt");
        // Without alwaysCreateFile, a server given a file that does not exist sets errorLoading
        // and ends at once.
        ldapServer bad = new ldapServer();
        bad.port = freePort();
        bad.init(missing.getPath(), false, true);
        bad.start();
        bad.join(5000);
        assertTrue(bad.errorLoading && bad.isDown);

        ldapServer s = new ldapServer();
        s.port = freePort();
        // Saving only every 300000 ms (five minutes) keeps periodic saves out of this test, so the
        // file checked later comes from the save on stop.
        s.saveInterval = 300000;
        s.setSocketTimeout = true;
        s.debugFile = debug.getPath();
        s.init(missing.getPath(), false, true);
        s.startSaveAlways();
        // Set before start, so this run creates the missing file instead of failing like the first
        // server.
        s.alwaysCreateFile = true;
        s.start();
        // Waits with no timeout until the server is either ready or has failed to load.
        while (!s.isReady && !s.errorLoading)
            Thread.sleep(50);
        assertTrue(missing.exists());
        DirContext ctx = connect(s.port, null, null);
        ctx.createSubcontext("o=New", new BasicAttributes("o", "New")).close();
        // Stopping the server must write the o=New entry to the file, and the debug log must show
        // the add request.
        s.isReady = false;
        s.join(5000);
        assertTrue(s.isDown);
        assertTrue(pTreePopulate.loadTree(missing.getPath(), false, true).isAttributePresent("o=New", "o"));
        assertTrue(Files.readString(debug.toPath()).contains("AddRequest"));
        // The connection opened before the stop no longer works once the server is down.
        assertThrows(NamingException.class, () -> ctx.getAttributes("o=New"));
    }
}
