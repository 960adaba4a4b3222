/*
 * Tests grouped transactions and trustee rights checks through the LDAP command beans, against a
 * directory started once for the whole class. start binds as admin and builds two shared entries:
 * ou=granted, whose ACL gives jdoe rights over its subtree, and ou=denied, which gets no ACL.
 * Every test uses the one admin connection, and stop shuts the directory down. Each test writes
 * under its own DNs, so the tests do not depend on the order they run in.
 */
package com.novell.ecb.ldap;

import static org.junit.Assert.*;

import com.novell.ecb.CommandException;
import com.novell.ecb.ldap.rights.NdsEntryRights;

import javax.naming.ldap.Control;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.directory.StandInDirectory;

/**
 * Transactions (grouping) and effective rights through the beans, against the stand-in directory,
 * where ou=granted gives jdoe Add and Rename over its subtree and ou=denied gives jdoe nothing.
 */
public class TransactionAndRightsTest {

    static final String JDOE = "cn=jdoe,ou=people,o=example", GRANTED = "ou=granted,o=example",
        DENIED = "ou=denied,o=example";
    static StandInDirectory directory;
    static LdapConnection admin;

    @BeforeClass
    public static void start() throws Exception {
        directory = StandInDirectory.start(0);
        AuthenticateLdap auth = new AuthenticateLdap("ldap://localhost:" + directory.getPort(),
            "cn=admin,o=example", "secret");
        auth.execute();
        admin = auth.getLdapConnection();
        CreateLdapEntry granted = create(admin, GRANTED, null);
        // The mask 10 is ADD (2) plus RENAME (8) from NdsEntryRights, with subtree scope.
        // effectiveRights checks for exactly that: add and rename granted, SUPERVISOR (16) not.
        granted.addAttribute("ACL", "10#subtree#" + JDOE + "#[Entry Rights]");
        granted.execute();
        create(admin, DENIED, null).execute();
    }

    @AfterClass
    public static void stop() {
        directory.stop();
    }

    /** A CreateLdapEntry for an organizational unit, not yet executed. */
    static CreateLdapEntry create(LdapConnection con, String dn, String trustee) {
        CreateLdapEntry create = new CreateLdapEntry(con);
        create.setName(dn);
        create.addAttribute("objectClass", "organizationalUnit");
        // Takes the RDN value between the three-character "ou=" prefix and the first comma. For
        // example, "ou=child,ou=committed,o=example" gives "child". The DN must start with "ou="
        // and contain a comma.
        create.addAttribute("ou", dn.substring(3, dn.indexOf(',')));
        create.setTrustee(trustee);
        return create;
    }

    /**
     * Reads the ou attribute as admin. Only LdapNameNotFoundException counts as absent; any other
     * CommandException propagates and fails the calling test.
     */
    static boolean exists(String dn) throws CommandException {
        ReadLdapEntry read = new ReadLdapEntry(admin);
        read.setName(dn);
        read.setAttributeName("ou");
        try {
            read.execute();
            return true;
        } catch (LdapNameNotFoundException e) {
            return false;
        }
    }

    /**
     * Passes only when execute throws a CommandException. A successful execute means the trustee's
     * lack of rights was ignored, so the test fails.
     */
    static void refused(LdapEntryBean bean) {
        try {
            bean.execute();
            fail("the trustee's rights were not checked");
        } catch (CommandException expected) {
        }
    }

    /** Creates an entry and a child of it in one transaction, then ends it with commit or abort. */
    static void transaction(String dn, boolean commit) throws CommandException {
        BeginLdapTransaction begin = new BeginLdapTransaction(admin);
        begin.execute();
        // The two creates run on a new instance of the admin connection that carries begin's
        // grouping control, which puts them in the transaction. Commit or abort is sent on the
        // plain admin connection with the cookie.
        LdapConnection grouped = admin.newInstance(new Control[] {begin.getGroupingControl()});
        create(grouped, dn, null).execute();
        create(grouped, "ou=child," + dn, null).execute();
        if (commit) {
            new CommitLdapTransaction(admin, begin.getTransactionCookie()).execute();
        } else {
            new AbortLdapTransaction(admin, begin.getTransactionCookie()).execute();
        }
    }

    @Test
    public void transactionCommits() throws Exception {
        // The registry groups its writes only when the root DSE lists the grouping control.
        ReadLdapEntry rootDse = new ReadLdapEntry(admin);
        rootDse.setName("");
        rootDse.setAttributeName("supportedControl");
        rootDse.execute();
        // The control check comes first, so a directory without grouping fails here and not later
        // in the exists assertions.
        assertTrue(rootDse.getAttribute("supportedControl").contains("2.16.840.1.113719.1.27.103.7"));

        transaction("ou=committed,o=example", true);
        assertTrue(exists("ou=committed,o=example"));
        assertTrue(exists("ou=child,ou=committed,o=example"));
    }

    @Test
    public void transactionAborts() throws Exception {
        // After the abort neither entry may exist, including the child created inside the group.
        transaction("ou=aborted,o=example", false);
        assertFalse(exists("ou=aborted,o=example"));
        assertFalse(exists("ou=child,ou=aborted,o=example"));
    }

    @Test
    public void effectiveRights() throws Exception {
        GetEffectiveRightsLdapEntry rights = new GetEffectiveRightsLdapEntry(admin);
        rights.setTrustee(JDOE);
        rights.setEntry(GRANTED);
        rights.execute();
        NdsEntryRights granted = rights.getRights();
        // Expects exactly the ACL bits set on ou=granted: ADD and RENAME set, SUPERVISOR clear.
        assertTrue(granted.hasAdd() && granted.hasRename() && !granted.hasSupervisor());
        // The same bean is reused. Setting a new entry and executing again replaces the rights
        // with those jdoe holds on ou=denied.
        rights.setEntry(DENIED);
        rights.execute();
        assertFalse(rights.getRights().hasAdd() || rights.getRights().hasRename());
    }

    @Test
    public void createWithTrustee() throws Exception {
        // The connection is admin's, but with jdoe as trustee the create under ou=denied must be
        // refused and leave nothing behind. Under ou=granted the same kind of create succeeds.
        refused(create(admin, "ou=refused," + DENIED, JDOE));
        assertFalse(exists("ou=refused," + DENIED));
        create(admin, "ou=allowed," + GRANTED, JDOE).execute();
        assertTrue(exists("ou=allowed," + GRANTED));
    }

    @Test
    public void moveAndRenameWithTrustee() throws Exception {
        create(admin, "ou=moving," + GRANTED, null).execute();
        // The test expects jdoe to be allowed to move the entry out of ou=granted, where jdoe
        // holds the rights, into ou=denied.
        MoveLdapEntry move = new MoveLdapEntry(admin, "ou=moving," + GRANTED, "ou=moving," + DENIED);
        move.setTrustee(JDOE);
        move.execute();
        assertTrue(exists("ou=moving," + DENIED));

        // Under ou=denied jdoe may neither move it back nor rename it; the admin may.
        move.setName("ou=moving," + DENIED);
        move.setNewName("ou=moving," + GRANTED);
        refused(move);
        RenameLdapEntry rename = new RenameLdapEntry(admin, "ou=moving," + DENIED, "ou=renamed," + DENIED);
        rename.setTrustee(JDOE);
        refused(rename);
        assertTrue(exists("ou=moving," + DENIED));
        // Switching the trustee to the admin DN on the same bean lets the rename go through.
        rename.setTrustee("cn=admin,o=example");
        rename.execute();
        assertTrue(exists("ou=renamed," + DENIED));
    }
}
