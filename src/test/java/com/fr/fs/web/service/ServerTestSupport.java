package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.control.UserControl;
import com.fr.web.server.ReportServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Starts the report server stand-in on a free port with a copy of the shipped env, and calls it over HTTP. */
public abstract class ServerTestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected File env;
    private ReportServer server;
    private final List<Long> users = new ArrayList<Long>();

    @Before
    public void startServer() throws Exception {
        env = folder.newFolder("env");
        final Path from = Paths.get("env").toAbsolutePath();
        Stream<Path> paths = Files.walk(from);
        for (Iterator<Path> it = paths.iterator(); it.hasNext(); ) {
            Path p = it.next();
            Path to = env.toPath().resolve(from.relativize(p).toString());
            if (Files.isDirectory(p)) {
                Files.createDirectories(to);
            } else {
                Files.copy(p, to);
            }
        }
        paths.close();
        beforeStart();
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        server = new ReportServer(port, env.getAbsolutePath());
    }

    /** Files a test needs in the env before the start. */
    protected void beforeStart() throws Exception {
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // the user cache outlives the server: leave no user of this env to the next test
        for (Long id : users) {
            DecisionCacheManager.getCacheExecutor().getUserExecutor().removeCache(id);
        }
    }

    /** A platform user through UserControl, dropped from the user cache after the test. */
    protected User addUser(String name, String password) throws Exception {
        User user = new User(name, password, "User One", null, true, null, null, null);
        UserControl.getInstance().addUser(user);
        users.add(user.getId());
        return user;
    }

    /** Logs in and answers the session cookie, or the status and text when refused. */
    protected String login(String user, String password) throws Exception {
        HttpURLConnection con = open(null, "fr_username=" + user + "&fr_password=" + password);
        String cookie = con.getHeaderField("Set-Cookie");
        String answer = answer(con);
        return cookie == null ? answer : cookie.split(";")[0];
    }

    /** Posts name, value pairs with the session cookie; answers "status text". */
    protected String call(String cookie, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return answer(open(cookie, body.toString()));
    }

    protected String read(String resource) throws Exception {
        return new String(Files.readAllBytes(new File(env, "resources/" + resource).toPath()), "UTF-8");
    }

    private HttpURLConnection open(String cookie, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/ReportServer").openConnection();
        if (cookie != null) {
            con.setRequestProperty("Cookie", cookie);
        }
        con.setDoOutput(true);
        OutputStream out = con.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        return con;
    }

    private static String answer(HttpURLConnection con) throws Exception {
        int status = con.getResponseCode();
        InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return status + " " + bytes.toString("UTF-8");
    }
}
