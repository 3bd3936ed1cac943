/*
 * Checks that template requests to a report server configured with DigitalSignPrivilegeFilter pass
 * only when signed with the private half of an RSA pair whose public half a local HTTP endpoint
 * serves. Each server test writes a privilege.xml naming the filter and its key URL, starts a
 * ReportServer on that env, then GETs /ReportServer with the template path, a hex SHA256withRSA
 * signature of "path&time" and that time in milliseconds. One key pair is made per class and
 * shared by every test, while the key server and report server belong to one test and are stopped
 * after it.
 */
package com.fr.fs.privilege.auth;

import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.server.ReportServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Template access by digital signature: template requests signed with the key that the key URL gives, through the report server stand-in. */
public class DigitalSignPrivilegeFilterTest {

    /**
     * Built once in makeKeys; sign uses the private key and the /key handler serves the public
     * one, so a signature made here matches the key the filter fetches.
     */
    private static KeyPair keys;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer keyServer;
    /**
     * Counts hits on /key; the last test polls it to see that the filter asked again after its
     * first fetch found nothing listening.
     */
    private final AtomicInteger keyRequests = new AtomicInteger();
    private ReportServer reportServer;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    @After
    public void stop() throws Exception {
        // Either server may be null: requestNamingNoTemplatePasses starts neither, and a test that
        // fails early may never reach start.
        if (reportServer != null) {
            reportServer.stop();
        }
        if (keyServer != null) {
            keyServer.stop(0);
        }
    }

    @Test
    public void signedTemplateRequestPasses() throws Exception {
        start(startKeyServer(0));
        long now = System.currentTimeMillis();
        // The signed text is path, '&', then the same milliseconds sent in fr_dscurrenttime; a
        // pass answers 200 with the template path as body.
        assertEquals("200 a/b.cpt", get("reportlet=a/b.cpt&fr_dsigninfo=" + sign("a/b.cpt&" + now) + "&fr_dscurrenttime=" + now));
    }

    @Test
    public void wrongSignatureIsRefused() throws Exception {
        start(startKeyServer(0));
        long now = System.currentTimeMillis();
        // The signature covers a/c.cpt while the request names a/b.cpt, so the check fails as an
        // error, not as a timeout.
        assertEquals("403 MP_AUTH_ERROR", get("reportlet=a/b.cpt&fr_dsigninfo=" + sign("a/c.cpt&" + now) + "&fr_dscurrenttime=" + now));
    }

    @Test
    public void oldTimeStampTimesOut() throws Exception {
        start(startKeyServer(0));
        // Ten minutes back is 600000 ms; the signature itself matches, so the timeout text shows
        // that age alone refused it.
        long old = System.currentTimeMillis() - 10 * 60 * 1000L;
        assertEquals("403 MP_AUTH_TIMEOUT", get("reportlet=a/b.cpt&fr_dsigninfo=" + sign("a/b.cpt&" + old) + "&fr_dscurrenttime=" + old));
    }

    @Test
    public void requestNamingNoTemplatePasses() {
        // Every method of the proxy request answers null, so the request names no template;
        // nothing is served at port 1.
        assertEquals(PrivilegeVoteImpls.SUCCESS, new DigitalSignPrivilegeFilter("http://localhost:1/key").filter(emptyRequest()));
    }

    @Test
    public void failingKeyUrlRefusesThenTimerFetchesKey() throws Exception {
        // Binding port 0 and closing at once leaves a free port with nothing listening, so the
        // filter's first key fetch fails; the key server later takes this same port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        start(port);
        long now = System.currentTimeMillis();
        // A correctly signed request is still refused while no key could be fetched.
        assertEquals("403 MP_AUTH_ERROR", get("reportlet=a/b.cpt&fr_dsigninfo=" + sign("a/b.cpt&" + now) + "&fr_dscurrenttime=" + now));
        startKeyServer(port);
        // Waits up to about ten seconds, 100 polls of 100 ms, for the first hit on the new key
        // server.
        for (int i = 0; i < 100 && keyRequests.get() == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue("the filter's timer asked the key URL again", keyRequests.get() > 0);
    }

    /**
     * With port 0 the system picks the port; the bound port is returned so start can write it into
     * the key URL.
     */
    private int startKeyServer(int port) throws Exception {
        keyServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        keyServer.createContext("/key", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                keyRequests.incrementAndGet();
                RSAPublicKey key = (RSAPublicKey) keys.getPublic();
                // The body is the decimal modulus, '&', then the decimal public exponent, in
                // UTF-8.
                byte[] body = (key.getModulus() + "&" + key.getPublicExponent()).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        keyServer.start();
        return keyServer.getAddress().getPort();
    }

    private void start(int keyPort) throws Exception {
        // This makes env/resources; the server is handed env, its parent.
        File resources = folder.newFolder("env", "resources");
        FileOutputStream out = new FileOutputStream(new File(resources, "privilege.xml"));
        out.write(("<PrivilegeManager><RootManager name=\"admin\" password=\"admin\"/>"
                + "<PrivilegeFilter class=\"" + DigitalSignPrivilegeFilter.class.getName() + "\">"
                + "<PFKEYURL>http://localhost:" + keyPort + "/key</PFKEYURL></PrivilegeFilter></PrivilegeManager>").getBytes("UTF-8"));
        out.close();
        reportServer = new ReportServer(0, resources.getParent());
    }

    private static String sign(String text) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        // The signed bytes are the ISO-8859-1 encoding of the text.
        signature.update(text.getBytes("ISO-8859-1"));
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two lowercase hex digits, negative ones included: a byte of -1 gives
        // ff.
        for (byte b : signature.sign()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** "status body" of a GET of the report servlet. */
    private String get(String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + reportServer.getPort() + "/ReportServer?" + query).openConnection();
        int status = connection.getResponseCode();
        // From status 400 up getInputStream throws, so the refusal text such as MP_AUTH_ERROR is
        // read from the error stream.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            body.write(b);
        }
        in.close();
        return status + " " + body.toString("UTF-8");
    }

    private static HttpServletRequest emptyRequest() {
        // Builds an HttpServletRequest without any servlet container: every call, getParameter
        // included, returns null.
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[]{HttpServletRequest.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        });
    }
}
