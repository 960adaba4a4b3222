package com.novell.uddi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test support: the registry web application as web.xml joins it, in embedded Jetty on a free
 * port, with its own copy of the configuration directory under target/ and a free xLDAP port.
 * Each instance loads the registry classes afresh, so several may run in one JVM.
 */
public class RegistryServer {

    private final Server server;
    /** The copy of the configuration directory (uddiconf.dir). */
    public final File confDir;
    /** The port of the embedded xLDAP server. */
    public final int ldapPort;
    /** http://localhost:port, without a trailing slash. */
    public final String baseUrl;

    private RegistryServer(Server server, File confDir, int ldapPort) {
        this.server = server;
        this.confDir = confDir;
        this.ldapPort = ldapPort;
        // Any trailing slash is cut so paths starting with / can be appended.
        this.baseUrl = server.getURI().toString().replaceAll("/$", "");
    }

    /** Starts the registry on a copy of the configuration directory that the build made. */
    public static RegistryServer start() throws Exception {
        return start(copyOfConfiguration());
    }

    /** A new copy, under target/, of the configuration directory that the build made. */
    public static File copyOfConfiguration() throws IOException {
        File target = new File(System.getProperty("basedir", "."), "target");
        // A fresh directory on each call, so servers in one run never share a configuration.
        File conf = Files.createTempDirectory(target.toPath(), "uddiconf-").toFile();
        copy(new File(target, "uddiconf").toPath(), conf.toPath());
        return conf;
    }

    /** Starts the registry on the configuration directory conf (uddiconf.dir). */
    public static RegistryServer start(File conf) throws Exception {
        File module = new File(System.getProperty("basedir", "."));
        File target = new File(module, "target");
        // Chosen here and handed to the web application as the ldapport parameter.
        int ldapPort = freePort();
        File override = new File(conf, "override-web.xml");
        // The override adds only the two context parameters; everything else comes from the
        // web.xml of the application.
        Files.write(override.toPath(), ("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">"
                + param("uddiconf.dir", conf.getAbsolutePath()) + param("ldapport", String.valueOf(ldapPort))
                + "</web-app>").getBytes(StandardCharsets.UTF_8));

        // Port 0 lets the operating system pick the HTTP port; baseUrl is read from the started
        // server.
        Server server = new Server(0);
        WebAppContext webapp = new WebAppContext(new File(module, "src/main/webapp").getAbsolutePath(), "/");
        webapp.setOverrideDescriptor(override.getAbsolutePath());
        // the registry's own classes come from the build, loaded by the web application
        webapp.setExtraClasspath(new File(target, "classes").getAbsolutePath());
        // A failed startup makes server.start throw, so a broken configuration fails at once
        // rather than on the first request.
        webapp.setThrowUnavailableOnStartupException(true);
        server.setHandler(webapp);
        server.start();
        return new RegistryServer(server, conf, ldapPort);
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** GETs a path such as "/uddi" and returns the page. */
    public String get(String path) throws IOException {
        return read((HttpURLConnection) new URL(baseUrl + path).openConnection());
    }

    /** POSTs one UDDI request, wrapped in a SOAP envelope, to the SOAP endpoint and returns the reply. */
    public String post(String uddiRequest) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/uddi").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        // An empty quoted SOAPAction, since SOAP 1.1 requires the header to be present.
        c.setRequestProperty("SOAPAction", "\"\"");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + uddiRequest + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws IOException {
        // Replies with status 400 or above come from the error stream, so SOAP faults are returned
        // instead of thrown as IOException.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream i = in) {
            i.transferTo(buf);
        }
        return buf.toString("UTF-8");
    }

    private static String param(String name, String value) {
        return "<context-param><param-name>" + name + "</param-name><param-value>" + value
                + "</param-value></context-param>";
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path dest = to.resolve(from.relativize(p).toString());
                // Files.walk visits a directory before its contents, so each parent exists by the
                // time a file is copied.
                if (Files.isDirectory(p))
                    Files.createDirectories(dest);
                else
                    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
