/*
 * Drives a running registry end to end with raw SOAP request strings. RegistryServer.start brings
 * up the web application and its LDAP directory, and the class setup adds a second directory user
 * so that ownership checks can be tested. Each test builds UDDI v2 XML with small string helpers
 * and posts it. Replies are never parsed as XML: attr and keys pull attribute values out with
 * regular expressions, and assertSuccess and assertError look for errno and errCode text. One
 * registry serves the whole class, so what one test saves is still there for the next unless it is
 * deleted.
 */
package com.novell.uddi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.InitialDirContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every UDDI v2 operation that UddiService maps, sent over SOAP to the web application as web.xml
 * joins it, with the embedded xLDAP server behind it: a publish-then-inquire-then-delete flow, and
 * the error paths.
 */
public class UddiOperationsTest {

    /**
     * Spliced straight after each request element name; the leading space separates it from that
     * name, giving for example <find_business generic="2.0" xmlns="urn:uddi-org:api_v2">.
     */
    private static final String NS = " generic=\"2.0\" xmlns=\"urn:uddi-org:api_v2\"";
    /**
     * Set in start and released in stop, so every test in the class talks to the same server and
     * sees the data the earlier tests left behind.
     */
    private static RegistryServer registry;

    @BeforeClass
    public static void start() throws Exception {
        // The server must be started first, because the config directory and LDAP port read below
        // are fields of the started instance.
        registry = RegistryServer.start();
        // a second publisher, beside the shipped one, under the configured user context
        Properties conf = new Properties();
        // The user context is read from the registry's own config file, so the new entry is placed
        // under the same context the registry searches for publishers.
        try (InputStream in = new FileInputStream(new File(registry.confDir, "conf/uddi-file.conf"))) {
            conf.load(in);
        }
        // No security principal or credentials are set, so the entry is added over an
        // unauthenticated JNDI connection.
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://localhost:" + registry.ldapPort);
        // The true argument makes attribute IDs case-insensitive.
        BasicAttributes other = new BasicAttributes(true);
        // The person and inetOrgPerson classes allow cn, sn and userPassword; the password otherpw
        // is what token("other", "otherpw") later sends as cred.
        BasicAttribute oc = new BasicAttribute("objectClass", "top");
        oc.add("person");
        oc.add("inetOrgPerson");
        other.put(oc);
        other.put("cn", "other");
        other.put("sn", "other");
        other.put("userPassword", "otherpw");
        // The entry is named cn=other under the configured context, and the returned context is
        // closed at once because only the stored entry matters.
        new InitialDirContext(env).createSubcontext("cn=other," + conf.getProperty("uddiUserContext"), other).close();
    }

    @AfterClass
    public static void stop() throws Exception {
        // registry is null when start failed before the server came up, and then there is nothing
        // to stop.
        if (registry != null)
            registry.stop();
    }

    @Test
    public void publishInquireAndDelete() throws Exception {
        // Token for the shipped publisher account, used as authInfo for every publish call in this
        // test.
        String auth = token("publisher", "secret");

        // tModelKey="" asks the registry to assign a key; the assigned key is read from the reply
        // and serves as the tModel in every bag and binding below.
        String t = attr(call("save_tModel", auth, "<tModel tModelKey=\"\"><name>acme:order-spec</name>"
                + "<description>order interface</description><overviewDoc><overviewURL>http://acme.example/order.wsdl"
                + "</overviewURL></overviewDoc></tModel>"), "tModelKey");
        // The same keyedReference goes into both the service's and the business's categoryBag, so
        // category finds match at either level.
        String bag = "<keyedReference tModelKey=\"" + t + "\" keyName=\"kind\" keyValue=\"widgets\"/>";
        // One save creates the business, a nested service and a binding, all with empty keys; the
        // reply carries all three assigned keys.
        String saved = call("save_business", auth, "<businessEntity businessKey=\"\">"
                + "<discoveryURLs><discoveryURL useType=\"homepage\">http://acme.example/</discoveryURL></discoveryURLs>"
                + "<name xml:lang=\"en\">Widgets Inc</name><description xml:lang=\"en\">makes widgets</description>"
                + "<contacts><contact useType=\"sales\"><personName>Jane Doe</personName><phone>555-0100</phone>"
                + "<email>jane@acme.example</email><address><addressLine>1 Main St</addressLine></address></contact></contacts>"
                + "<businessServices><businessService serviceKey=\"\" businessKey=\"\"><name>Ordering</name>"
                + "<bindingTemplates>" + binding("", "http://acme.example/order", t) + "</bindingTemplates>"
                + "<categoryBag>" + bag + "</categoryBag></businessService></businessServices>"
                + "<identifierBag><keyedReference tModelKey=\"" + t + "\" keyName=\"duns\" keyValue=\"123456789\"/></identifierBag>"
                + "<categoryBag>" + bag + "</categoryBag></businessEntity>");
        // attr takes the first match of each attribute name in the reply, which yields the
        // business, its only service and that service's binding.
        String b = attr(saved, "businessKey"), s = attr(saved, "serviceKey"), k = attr(saved, "bindingKey");
        // A second service under b; its name Billing sorts before Ordering in the name-sorted
        // find_service below.
        String s2 = attr(call("save_service", auth, "<businessService serviceKey=\"\" businessKey=\"" + b
                + "\"><name>Billing</name></businessService>"), "serviceKey");
        // A second binding on service s, so s ends up with two bindings, k and k2, both
        // referencing t.
        String k2 = attr(call("save_binding", auth, binding(s, "https://acme.example/order2", t)), "bindingKey");
        Thread.sleep(1100); // modifyTimeStamp has whole seconds: the second business sorts later by date
        // Acme Bolts lists service s with its owner's businessKey b; it gains no bindings of its
        // own, but the tModelBag find below still counts it through s.
        String b2 = attr(call("save_business", auth, "<businessEntity businessKey=\"\"><name>Acme Bolts</name>"
                + "<businessServices><businessService serviceKey=\"" + s + "\" businessKey=\"" + b
                + "\"/></businessServices></businessEntity>"), "businessKey"); // projects the service

        // The body is empty, so only authInfo is sent; the reply must list both businesses and the
        // tModel, all saved by this publisher.
        String info = call("get_registeredInfo", auth, "");
        assertTrue(info, info.contains(b) && info.contains(b2) && info.contains(t));

        // inquiry
        assertEquals(List.of(b), keys(find("find_business", "", "<name xml:lang=\"en\">Widg</name>"), "businessInfo businessKey"));
        // Only b carries the category in its own bag; b2 has no categoryBag.
        assertEquals(List.of(b), keys(find("find_business", "", "<categoryBag>" + bag + "</categoryBag>"), "businessInfo businessKey"));
        assertEquals(List.of(b), keys(find("find_business", "", "<identifierBag><keyedReference tModelKey=\"" + t
                + "\" keyName=\"duns\" keyValue=\"123456789\"/></identifierBag>"), "businessInfo businessKey"));
        // Two matches: b through its own binding, and b2 through the service s it lists.
        assertEquals(2, keys(find("find_business", "", tModelBag(t)), "businessInfo businessKey").size());
        // Under exactNameMatch the prefix Widgets matches nothing.
        assertEquals(List.of(), keys(find("find_business", qualifiers("exactNameMatch"), "<name>Widgets</name>"), "businessInfo businessKey"));
        // The full name in lower case still finds Widgets Inc, so the exact match ignores case.
        assertEquals(List.of(b), keys(find("find_business", qualifiers("exactNameMatch"), "<name>widgets inc</name>"), "businessInfo businessKey"));
        // Each row pairs a sort qualifier with the one business expected first: by name Acme Bolts
        // comes before Widgets Inc, and by date b comes first because it was saved before the
        // sleep.
        String[][] sorts = { { "sortByNameAsc", b2 }, { "sortByNameDesc", b }, { "sortByDateAsc", b }, { "sortByDateDesc", b2 } };
        for (String[] sort : sorts) {
            // The % name matches every business, and maxRows=1 keeps only the first row of the
            // sorted list, so the reply must be marked truncated.
            String list = registry.post("<find_business" + NS + " maxRows=\"1\">" + qualifiers(sort[0]) + "<name>%</name></find_business>");
            assertTrue(list, list.contains("truncated=\"true\""));
            assertEquals(sort[0], List.of(sort[1]), keys(list, "businessInfo businessKey"));
        }
        // Billing (s2) sorts before Ordering (s).
        assertEquals(List.of(s2, s), keys(find("find_service", qualifiers("sortByNameAsc"), "<name>%</name>"), "serviceInfo serviceKey"));
        // s2 was saved without a categoryBag, so only s matches.
        assertEquals(List.of(s), keys(find("find_service", "", "<categoryBag>" + bag + "</categoryBag>"), "serviceInfo serviceKey"));
        // s2 has no bindings, so only s references t.
        assertEquals(List.of(s), keys(find("find_service", "", tModelBag(t)), "serviceInfo serviceKey"));
        // With serviceKey s and tModel t, find_binding returns both k and k2.
        assertEquals(2, keys(registry.post("<find_binding" + NS + " serviceKey=\"" + s + "\">" + tModelBag(t)
                + "</find_binding>"), "bindingTemplate bindingKey").size());
        // acme:order is a prefix of the saved name acme:order-spec; without exactNameMatch the
        // prefix is enough.
        assertEquals(List.of(t), keys(find("find_tModel", "", "<name>acme:order</name>"), "tModelInfo tModelKey"));

        // The detail must contain every part saved above, including the nested contact, the
        // identifier, the binding's access point and the Billing service added later.
        String detail = get("get_businessDetail", "businessKey", b);
        for (String part : new String[] { "Widgets Inc", "http://acme.example/", "Jane Doe", "555-0100", "jane@acme.example",
                "1 Main St", "123456789", "http://acme.example/order", "Billing" })
            assertTrue(part + " in " + detail, detail.contains(part));
        // The Ext form wraps the entity in businessEntityExt.
        detail = get("get_businessDetailExt", "businessKey", b);
        assertTrue(detail, detail.contains("<businessEntityExt") && detail.contains("Widgets Inc"));
        // Both bindings and the category value widgets must appear in the service detail.
        detail = get("get_serviceDetail", "serviceKey", s);
        assertTrue(detail, detail.contains("Ordering") && detail.contains(k) && detail.contains(k2) && detail.contains("widgets"));
        detail = get("get_bindingDetail", "bindingKey", k2);
        assertTrue(detail, detail.contains("https://acme.example/order2") && detail.contains(t));
        detail = get("get_tModelDetail", "tModelKey", t);
        assertTrue(detail, detail.contains("acme:order-spec") && detail.contains("http://acme.example/order.wsdl"));

        // delete, each gone afterwards; a deleted tModel is only hidden from find_tModel
        assertSuccess(call("delete_binding", auth, "<bindingKey>" + k2 + "</bindingKey>"));
        // A key that no longer exists comes back as errno 10210 E_invalidKeyPassed.
        assertError(get("get_bindingDetail", "bindingKey", k2), 10210, "E_invalidKeyPassed");
        assertSuccess(call("delete_service", auth, "<serviceKey>" + s2 + "</serviceKey>"));
        assertError(get("get_serviceDetail", "serviceKey", s2), 10210, "E_invalidKeyPassed");
        // Deleting b removes its service s and binding k as well, which the check on k two lines
        // down relies on.
        assertSuccess(call("delete_business", auth, "<businessKey>" + b + "</businessKey>"));
        assertError(get("get_businessDetail", "businessKey", b), 10210, "E_invalidKeyPassed");
        assertError(get("get_bindingDetail", "bindingKey", k), 10210, "E_invalidKeyPassed");
        assertSuccess(call("delete_tModel", auth, "<tModelKey>" + t + "</tModelKey>"));
        // The name prefix that found t before now finds nothing.
        assertEquals(List.of(), keys(find("find_tModel", "", "<name>acme:order</name>"), "tModelInfo tModelKey"));
        assertTrue(get("get_tModelDetail", "tModelKey", t).contains("acme:order-spec"));
    }

    @Test
    public void findQualifiersAndBagsWithoutMatches() throws Exception {
        String auth = token("publisher", "secret");
        // t2 is referenced by nothing, which the two-key tModelBag find below relies on.
        String t = attr(call("save_tModel", auth, "<tModel tModelKey=\"\"><name>paint:colour</name></tModel>"), "tModelKey");
        String t2 = attr(call("save_tModel", auth, "<tModel tModelKey=\"\"><name>paint:finish</name></tModel>"), "tModelKey");
        // The category is placed only on the business, not on its service.
        String bag = "<categoryBag><keyedReference tModelKey=\"" + t + "\" keyName=\"k\" keyValue=\"red\"/></categoryBag>";
        String saved = call("save_business", auth, "<businessEntity businessKey=\"\"><name>Red Paints</name><businessServices>"
                + "<businessService serviceKey=\"\" businessKey=\"\"><name>Mixing</name><bindingTemplates>"
                + binding("", "http://paint.example/first", t) + "</bindingTemplates></businessService></businessServices>"
                + bag + "</businessEntity>");
        String b = attr(saved, "businessKey"), s = attr(saved, "serviceKey");
        // A mutable list seeded with the first binding, so the bindings are kept in the order they
        // were created.
        List<String> bindings = new ArrayList<>(List.of(attr(saved, "bindingKey")));
        for (String name : new String[] { "second", "third" }) {
            Thread.sleep(1100); // modifyTimeStamp has whole seconds
            bindings.add(attr(call("save_binding", auth, binding(s, "http://paint.example/" + name, t)), "bindingKey"));
        }
        // sortByDateDesc with maxRows=1 returns only the newest binding, the third one.
        String newest = registry.post("<find_binding" + NS + " serviceKey=\"" + s + "\" maxRows=\"1\">"
                + qualifiers("sortByDateDesc") + tModelBag(t) + "</find_binding>");
        assertEquals(List.of(bindings.get(2)), keys(newest, "bindingTemplate bindingKey"));

        // the category only on the business; no binding holds both tModels
        assertEquals(List.of(b), keys(find("find_business", qualifiers("combineCategoryBags"), bag), "businessInfo businessKey"));
        // Both keys in one tModelBag must be matched, and the business's bindings reference only
        // t, so the result is empty.
        assertEquals(List.of(), keys(find("find_business", "", "<tModelBag><tModelKey>" + t + "</tModelKey><tModelKey>" + t2
                + "</tModelKey></tModelBag>"), "businessInfo businessKey"));
        // Deleted so that later finds over all businesses do not see Red Paints.
        assertSuccess(call("delete_business", auth, "<businessKey>" + b + "</businessKey>"));
    }

    @Test
    public void errorsComeBackAsDispositionReports() throws Exception {
        // A wrong cred gives errno 10150 E_unknownUser.
        assertError(registry.post("<get_authToken" + NS + " userID=\"publisher\" cred=\"wrong\"/>"), 10150, "E_unknownUser");
        // An authInfo value the registry never issued counts as missing, errno 10120.
        assertError(call("save_tModel", "no-such-token", "<tModel tModelKey=\"\"><name>x</name></tModel>"),
                10120, "E_authTokenRequired");
        // A well-formed key that names no business.
        assertError(get("get_businessDetail", "businessKey", "6a2bd9a2-0d45-4a76-9d1e-4a0fa3bd2a55"), 10210, "E_invalidKeyPassed");

        // The shipped publisher and the account added in start, each with its own token.
        String owner = token("publisher", "secret"), other = token("other", "otherpw");
        String t = attr(call("save_tModel", owner, "<tModel tModelKey=\"\"><name>owned</name></tModel>"), "tModelKey");
        // Only the owner may delete the tModel; the next line checks it survives the refused
        // request.
        assertError(call("delete_tModel", other, "<tModelKey>" + t + "</tModelKey>"), 10140, "E_userMismatch");
        assertTrue(get("get_tModelDetail", "tModelKey", t).contains("owned"));

        // After the token is discarded it no longer authorises, and discarding it a second time
        // reports 10110 E_authTokenExpired instead of 10120.
        assertSuccess(registry.post("<discard_authToken" + NS + "><authInfo>" + other + "</authInfo></discard_authToken>"));
        assertError(call("get_registeredInfo", other, ""), 10120, "E_authTokenRequired");
        assertError(registry.post("<discard_authToken" + NS + "><authInfo>" + other + "</authInfo></discard_authToken>"),
                10110, "E_authTokenExpired");
    }

    @Test
    public void publishingKeywordsBindingsOwnershipNamesAndLanguages() throws Exception {
        String auth = token("publisher", "secret"), other = token("other", "otherpw");
        // uddi-org:general_keywords given by its key, which uddi4j lowercases
        String kw = "<categoryBag><keyedReference tModelKey=\"uuid:A035A07C-F362-44DD-8F95-E2B134BF43B4\""
                + " keyName=\"industry\" keyValue=\"plumbing\"/></categoryBag>";
        String saved = call("save_business", auth, "<businessEntity businessKey=\"\"><name>Plumbers</name><businessServices>"
                + "<businessService serviceKey=\"\" businessKey=\"\"><name>Pipes</name></businessService></businessServices>"
                + kw + "</businessEntity>");
        String b = attr(saved, "businessKey"), s = attr(saved, "serviceKey");
        // The find sends the key in upper case and still matches the saved business.
        assertEquals(List.of(b), keys(find("find_business", "", kw), "businessInfo businessKey"));
        // The same keyword reference with an empty keyName is refused with 10030 E_tooManyOptions.
        assertError(call("save_tModel", auth, "<tModel tModelKey=\"\"><name>x</name>" + kw.replace("industry", "")
                + "</tModel>"), 10030, "E_tooManyOptions");

        // a new binding written serviceKey="" takes the service's key
        String service = call("save_service", auth, "<businessService serviceKey=\"" + s + "\" businessKey=\"" + b
                + "\"><name>Pipes</name><bindingTemplates><bindingTemplate bindingKey=\"\" serviceKey=\"\">"
                + "<accessPoint URLType=\"http\">http://svc.test/a</accessPoint><tModelInstanceDetails/></bindingTemplate>"
                + "</bindingTemplates>" + kw + "</businessService>");
        // Every bindingTemplate in the reply carries serviceKey s.
        assertEquals(List.of(s), keys(service, "bindingTemplate serviceKey"));

        // Re-saving the existing service with no name is refused with 10030.
        assertError(call("save_service", auth, "<businessService serviceKey=\"" + s + "\" businessKey=\"" + b + "\"/>"),
                10030, "E_tooManyOptions");
        // Two names whose xml:lang values differ only in case count as a repeated language, errno
        // 10060.
        assertError(call("save_service", auth, "<businessService serviceKey=\"\" businessKey=\"" + b
                + "\"><name xml:lang=\"en\">A</name><name xml:lang=\"EN\">B</name></businessService>"), 10060, "E_languageError");

        // businessKey="" is the enclosing business, not a projection: another publisher cannot take the service
        String bb = attr(call("save_business", other, "<businessEntity businessKey=\"\"><name>Others</name></businessEntity>"),
                "businessKey");
        // other sends its own business bb with service s under an empty businessKey; that is read
        // as placing s under bb, and since s belongs to publisher it is refused with 10140.
        assertError(call("save_business", other, "<businessEntity businessKey=\"" + bb + "\"><name>Others</name>"
                + "<businessServices><businessService serviceKey=\"" + s + "\" businessKey=\"\"><name>Pipes</name>"
                + "</businessService></businessServices></businessEntity>"), 10140, "E_userMismatch");
        // After the refusal, s still belongs to b.
        assertEquals(List.of(b), keys(get("get_serviceDetail", "serviceKey", s), "businessService businessKey"));
        // gone again, so the other tests' finds over all businesses and services do not see them
        assertSuccess(call("delete_business", auth, "<businessKey>" + b + "</businessKey>"));
        // Each business must be deleted with its own owner's token.
        assertSuccess(call("delete_business", other, "<businessKey>" + bb + "</businessKey>"));
    }

    private static String token(String user, String password) throws Exception {
        // The password goes into the cred attribute as it is, with no escaping.
        String reply = registry.post("<get_authToken" + NS + " userID=\"" + user + "\" cred=\"" + password + "\"/>");
        // Takes the text of the first authInfo element; the assertion fails with the full reply as
        // its message when no token came back.
        Matcher m = Pattern.compile("<authInfo[^>]*>([^<]+)</authInfo>").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }

    /** A publish request: authInfo, then the body. */
    private static String call(String api, String auth, String body) throws Exception {
        // The token is inserted as it is, so an empty body gives just the api element around
        // authInfo, as get_registeredInfo needs.
        return registry.post("<" + api + NS + "><authInfo>" + auth + "</authInfo>" + body + "</" + api + ">");
    }

    private static String find(String api, String qualifiers, String criteria) throws Exception {
        // The qualifiers string is placed before the criteria; pass "" when there are none.
        return registry.post("<" + api + NS + ">" + qualifiers + criteria + "</" + api + ">");
    }

    private static String get(String api, String keyElement, String key) throws Exception {
        // For example get("get_tModelDetail", "tModelKey", t) posts get_tModelDetail with one
        // tModelKey child holding t.
        return registry.post("<" + api + NS + "><" + keyElement + ">" + key + "</" + keyElement + "></" + api + ">");
    }

    private static String binding(String serviceKey, String accessPoint, String tModelKey) {
        // bindingKey="" asks for a new key; serviceKey may be "" when the binding is nested in a
        // service that is saved in the same request.
        return "<bindingTemplate bindingKey=\"\" serviceKey=\"" + serviceKey + "\"><accessPoint URLType=\"http\">" + accessPoint
                + "</accessPoint><tModelInstanceDetails><tModelInstanceInfo tModelKey=\"" + tModelKey
                + "\"/></tModelInstanceDetails></bindingTemplate>";
    }

    private static String qualifiers(String qualifier) {
        return "<findQualifiers><findQualifier>" + qualifier + "</findQualifier></findQualifiers>";
    }

    private static String tModelBag(String tModelKey) {
        return "<tModelBag><tModelKey>" + tModelKey + "</tModelKey></tModelBag>";
    }

    /** The value of the first attribute of that name; fails on a fault. */
    private static String attr(String reply, String name) {
        // A reply holding a SOAP Fault is rejected before any key is searched for, so the failure
        // message shows the whole reply.
        assertFalse(reply, reply.contains("Fault>"));
        List<String> values = keys(reply, name);
        assertFalse(reply, values.isEmpty());
        return values.get(0);
    }

    /** The values, in order, of an attribute given with its element ("serviceInfo serviceKey"). */
    private static List<String> keys(String reply, String elementAndAttribute) {
        assertFalse(reply, reply.contains("Fault>"));
        String[] ea = elementAndAttribute.split(" ");
        // With an element name the pattern needs that element's start tag before the attribute, so
        // "serviceInfo serviceKey" becomes <serviceInfo\s[^>]*?\bserviceKey="(...)"; with only an
        // attribute name, any whitespace before it will do.
        String element = ea.length > 1 ? "<" + ea[0] + "\\s[^>]*?" : "\\s";
        // [^\"]+ needs at least one character, so attributes with empty values, such as
        // serviceKey="", are never collected.
        Matcher m = Pattern.compile(element + "\\b" + ea[ea.length - 1] + "=\"([^\"]+)\"").matcher(reply);
        List<String> values = new ArrayList<>();
        while (m.find())
            values.add(m.group(1));
        return values;
    }

    private static void assertSuccess(String reply) {
        // errno="0" marks a successful dispositionReport.
        assertTrue(reply, reply.contains("errno=\"0\"") && !reply.contains("Fault>"));
    }

    private static void assertError(String reply, int errno, String errCode) {
        // A failure must be a SOAP Fault that carries both the expected errno and the errCode.
        assertTrue(reply, reply.contains("Fault>") && reply.contains("errno=\"" + errno + "\"")
                && reply.contains("errCode=\"" + errCode + "\""));
    }
}
