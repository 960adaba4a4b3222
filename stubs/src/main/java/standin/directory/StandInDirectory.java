/*
 * Stand-in for the production directory server that the edir backend of 001_com and the grouping
 * ("LDAP transaction") and effective-rights beans of 003_ldap were written for. That server cannot
 * be had here. UnboundID's in-memory directory server does the LDAP work on a loopback port;
 * GroupingInterceptor and EffectiveRightsHandler add the two extended operations the code sends.
 */
package standin.directory;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;

/**
 * An in-memory LDAP directory with the suffix <code>o=example</code>, seeded from
 * <code>seed.ldif</code> beside this class: the <code>ACL</code> attribute (allowed on every entry),
 * the admin <code>cn=admin,o=example</code> (password <code>secret</code>, Supervisor over the
 * tree), <code>ou=people,o=example</code> and <code>cn=jdoe,ou=people,o=example</code>
 * (password <code>jdoepass</code>).
 */
public final class StandInDirectory {

    private final InMemoryDirectoryServer server;

    private StandInDirectory(InMemoryDirectoryServer server) {
        this.server = server;
    }

    /**
     * Starts a seeded directory on the loopback address.
     *
     * @param port the port, 0 for a free one
     */
    public static StandInDirectory start(int port) throws Exception {
        return start(port, null);
    }

    /**
     * Starts a seeded directory on the loopback address, then applies the LDIF file
     * <code>ldif</code> (entries and change records, e.g. schema additions to cn=schema), if not null.
     */
    public static StandInDirectory start(int port, String ldif) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=example");
        // Unlike the production server, this listens only on loopback and only for plain LDAP,
        // with no LDAPS listener.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig(
            "ldap", InetAddress.getLoopbackAddress(), port, null));
        config.addInMemoryOperationInterceptor(new GroupingInterceptor());
        config.addExtendedOperationHandler(new EffectiveRightsHandler());
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.applyChangesFromLDIF(new LDIFReader(StandInDirectory.class.getResourceAsStream("seed.ldif")));
        if (ldif != null) {
            server.applyChangesFromLDIF(new LDIFReader(ldif));
        }
        server.startListening();
        return new StandInDirectory(server);
    }

    public int getPort() {
        return server.getListenPort();
    }

    public void stop() {
        server.shutDown(true);
    }

    /**
     * Runs the directory until the process is ended. Arguments: [port (default 10389) [LDIF file]].
     */
    public static void main(String[] args) throws Exception {
        // Unlike the standard LDAP port 389, this default needs no special privilege to bind on
        // Unix-like systems.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10389;
        StandInDirectory directory = start(port, args.length > 1 ? args[1] : null);
        System.out.println("Stand-in directory listening on ldap://localhost:" + directory.getPort()
            + " (suffix o=example, admin cn=admin,o=example)");
        Thread.currentThread().join();
    }
}
