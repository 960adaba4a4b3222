/*
 * Starts one registry for the whole class through RegistryServer.start on a fresh copy of the
 * configuration, and checks it only over HTTP: both servlets' status pages, and the SOAP faults
 * returned for a refused request and an invalid one.
 */
package com.novell.uddi;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The registry web application as web.xml joins it: XLDAPServlet starts the xLDAP server from
 * conf/TreeData.xld, ServletRouter starts the registry on it and answers SOAP requests.
 */
public class RegistryWebAppTest {

    private static RegistryServer registry;

    @BeforeClass
    public static void start() throws Exception {
        registry = RegistryServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // If start threw, registry is still null and there is nothing to stop.
        if (registry != null)
            registry.stop();
    }

    @Test
    public void statusPagesReportTheServersStarted() throws Exception {
        String xldap = registry.get("/xldap");
        assertTrue(xldap, xldap.contains("xLDAP server started"));
        // ldapPort is the free port that RegistryServer passed as the ldapport context parameter,
        // so the page must echo that exact value.
        assertTrue(xldap, xldap.contains("LDAP port: " + registry.ldapPort));
        String uddi = registry.get("/uddi");
        assertTrue(uddi, uddi.contains("The UDDI server is up and running."));
    }

    @Test
    public void unsupportedAndInvalidRequestsGetADispositionReport() throws Exception {
        // The key is a well-formed UUID, so the request is refused only because the API is
        // unsupported, giving errno 10050.
        String reply = registry.post("<find_relatedBusinesses generic=\"2.0\" xmlns=\"urn:uddi-org:api_v2\">"
                + "<businessKey>9b218940-2d32-11d7-b69b-b8a03c50a862</businessKey></find_relatedBusinesses>");
        assertTrue(reply, reply.contains("<soapenv:faultcode") && reply.contains("Client</soapenv:faultcode>"));
        assertTrue(reply, reply.contains("<dispositionReport") && reply.contains("errno=\"10050\"")
                && reply.contains("errCode=\"E_unsupported\""));
        // not valid against uddi_v2.xsd
        reply = registry.post("<find_business generic=\"2.0\" xmlns=\"urn:uddi-org:api_v2\"><nickname>x</nickname></find_business>");
        // The nickname element is not allowed in find_business, and the validator's
        // cvc-complex-type message is expected inside the report with errno 10500.
        assertTrue(reply, reply.contains("Client</soapenv:faultcode>") && reply.contains("errno=\"10500\"")
                && reply.contains("cvc-complex-type"));
    }
}
