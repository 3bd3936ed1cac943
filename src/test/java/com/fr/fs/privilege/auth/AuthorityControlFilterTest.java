/*
 * Tests AuthorityControlFilter, which decides from role privileges whether a session user may open
 * a template. The class-wide folder holds an environment whose privilege.xml installs the filter,
 * a set of empty .cpt files, and a user u1 in custom role r1 granted through
 * AuthorityRoleDBDAOManager; one ReportServer serves it for the whole class. One test sends HTTP
 * GETs with a cookie-keeping CookieHandler so the login session carries over to later requests;
 * the others call filter directly on requests built by request, whose proxy session holds the
 * attributes. get returns status and body as one string, so each expectation pins both.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.general.privilege.NoCheckHyperLinkSessionAttribute;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.server.ReportServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

/** Template access by role privileges, through the report server stand-in, then the filter's branches. */
public class AuthorityControlFilterTest {

    /**
     * One folder serves the whole class and is removed after all tests.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static so start and stop share the same server.
     */
    private static ReportServer reportServer;

    /** User u1 in role r1: view on folder a, write on d/e.cpt only; x/y.cpt and ab/z.cpt are not his. */
    @BeforeClass
    public static void start() throws Exception {
        // Folder a holds b and c; d holds e and f; x/y.cpt lies outside any grant, and ab/z.cpt
        // sits in a folder whose name begins with a but is not a.
        File env = folder.newFolder("env");
        write(new File(env, "resources/privilege.xml"), "<PrivilegeManager><RootManager name=\"admin\" password=\"admin\"/>"
                + "<PrivilegeFilter class=\"" + AuthorityControlFilter.class.getName() + "\"/></PrivilegeManager>");
        write(new File(env, "reportlets/a/b.cpt"), "");
        write(new File(env, "reportlets/a/c.cpt"), "");
        write(new File(env, "reportlets/d/e.cpt"), "");
        write(new File(env, "reportlets/d/f.cpt"), "");
        write(new File(env, "reportlets/x/y.cpt"), "");
        write(new File(env, "reportlets/ab/z.cpt"), "");
        // Port 0 is passed, and get builds each URL from getPort.
        reportServer = new ReportServer(0, env.getAbsolutePath());
        User user = new User("u1", "p1", "U One", null, true, null, null, "u1@example.com");
        UserControl.getInstance().addUser(user);
        CustomRole role = new CustomRole();
        role.setRolename("r1");
        CustomRoleControl.getInstance().addCustomRole(role);
        // Both ids are read after the adds above, so the membership links the saved user and role.
        UserControl.getInstance().addSRole(user.getId(), role.getId());
        // The grant names the role by its name, r1.
        AuthorityRoleDBDAOManager.updateOrAddAuthorityRole("r1", new String[]{"a"}, new String[]{"d/e.cpt"}, new String[0]);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Resets the JVM-wide cookie handler so later classes start without this session.
        reportServer.stop();
        CookieHandler.setDefault(null);
    }

    @Test
    public void templateAccessThroughTheServer() throws Exception {
        // A fresh CookieManager holds no session, so the first request is an authentication error.
        CookieHandler.setDefault(new CookieManager());
        assertEquals("403 MP_AUTH_ERROR", get("reportlet=a/c.cpt"));
        // The login GET sets the session cookie, which the CookieManager sends with the following
        // requests.
        assertEquals("200 success", get("fr_username=u1&fr_password=p1"));
        assertEquals("200 a/c.cpt", get("reportlet=a/c.cpt"));
        assertEquals("403 MP_ROLE_ERROR", get("reportlet=x/y.cpt"));
        // a path is under a granted folder only after its dot steps are resolved, and at a whole name
        assertEquals("200 /a/./c.cpt", get("reportlet=/a/./c.cpt"));
        // a/../x/y.cpt resolves to x/y.cpt, which r1 may not open.
        assertEquals("403 MP_ROLE_ERROR", get("reportlet=a/../x/y.cpt"));
        // ab/z.cpt begins with the letter a but is not inside folder a.
        assertEquals("403 MP_ROLE_ERROR", get("reportlet=ab/z.cpt"));
        // Folder a gives view only, so write on a/c.cpt is refused while write on d/e.cpt passes.
        assertEquals("403 MP_ROLE_ERROR", get("op=write&reportlet=a/c.cpt"));
        assertEquals("200 d/e.cpt", get("op=write&reportlet=d/e.cpt"));
        // A URL-encoded JSON list passes when every entry passes, and one refused entry fails the
        // whole list.
        assertEquals("200 [{\"reportlet\":\"a/b.cpt\"},{\"reportlet\":\"a/c.cpt\"}]", get("reportlets=" + URLEncoder.encode("[{\"reportlet\":\"a/b.cpt\"},{\"reportlet\":\"a/c.cpt\"}]", "UTF-8")));
        assertEquals("403 MP_ROLE_ERROR", get("reportlets=" + URLEncoder.encode("[{\"reportlet\":\"a/b.cpt\"},{\"reportlet\":\"x/y.cpt\"}]", "UTF-8")));
        // A new CookieManager drops u1's session before the admin logs in; admin opens x/y.cpt,
        // which u1 may not.
        CookieHandler.setDefault(new CookieManager());
        assertEquals("200 success", get("fr_username=admin&fr_password=admin"));
        assertEquals("200 x/y.cpt", get("reportlet=x/y.cpt"));
    }

    @Test
    public void reportletsListPassesOnlyWhenEveryTemplateDoes() {
        AuthorityControlFilter filter = new AuthorityControlFilter();
        // An entry keyed formlet is checked like a reportlet, and both templates in folder a pass.
        assertEquals(PrivilegeVoteImpls.SUCCESS, filter.filter(request("u1", null, "reportlets", "[{\"reportlet\":\"a/b.cpt\"},{\"formlet\":\"a/c.cpt\"}]")));
        assertEquals(PrivilegeVoteImpls.MP_ROLE_ERROR, filter.filter(request("u1", null, "reportlets", "[{\"reportlet\":\"a/b.cpt\"},{\"reportlet\":\"x/y.cpt\"}]")));
        // A list that does not parse is a role error, not an authentication error.
        assertEquals(PrivilegeVoteImpls.MP_ROLE_ERROR, filter.filter(request("u1", null, "reportlets", "not json")));
        // With no user in the session the result is an authentication error, even for a permitted
        // list.
        assertEquals(PrivilegeVoteImpls.MP_AUTH_ERROR, filter.filter(request(null, null, "reportlets", "[{\"reportlet\":\"a/b.cpt\"}]")));
    }

    @Test
    public void hyperlinkNoCheckOpensTheLinkedTemplateOnly() {
        AuthorityControlFilter filter = new AuthorityControlFilter();
        // The no-check hyperlinks for u1 list x/y.cpt, which opens although r1 has no right to it;
        // d/f.cpt is neither listed nor granted.
        NoCheckHyperLinkSessionAttribute links = new NoCheckHyperLinkSessionAttribute("u1", null, new String[]{"x/y.cpt"});
        assertEquals(PrivilegeVoteImpls.SUCCESS, filter.filter(request("u1", links, "reportlet", "x/y.cpt")));
        assertEquals(PrivilegeVoteImpls.MP_ROLE_ERROR, filter.filter(request("u1", links, "reportlet", "d/f.cpt")));
    }

    @Test
    public void notLoggedInIsAnAuthenticationError() {
        AuthorityControlFilter filter = new AuthorityControlFilter();
        assertEquals(PrivilegeVoteImpls.MP_AUTH_ERROR, filter.filter(request(null, null, "reportlet", "a/b.cpt")));
        // A request with no parameters at all is also an authentication error when no one is
        // logged in.
        assertEquals(PrivilegeVoteImpls.MP_AUTH_ERROR, filter.filter(request(null, null)));
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are made first; an empty text gives an empty file.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** "status body" of a GET of the report servlet. */
    private static String get(String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + reportServer.getPort() + "/ReportServer?" + query).openConnection();
        int status = connection.getResponseCode();
        // Statuses of 400 and above are read from the error stream, since getInputStream throws an
        // IOException for them.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Reads byte by byte to the end of the stream and decodes the body as UTF-8.
        for (int b; (b = in.read()) != -1; ) {
            body.write(b);
        }
        in.close();
        return status + " " + body.toString("UTF-8");
    }

    /** A request with the given parameters whose session holds username and the no-check hyperlinks. */
    private static HttpServletRequest request(String username, NoCheckHyperLinkSessionAttribute links, String... parameters) {
        final Map<String, Object> attributes = new HashMap<String, Object>();
        // Attributes are put only when given, so a null username leaves fr_username unset.
        if (username != null) {
            attributes.put("fr_username", username);
        }
        if (links != null) {
            attributes.put("fr_nocheck_hyperlinkinfo", links);
        }
        // The session proxy answers getAttribute from the map, stores on setAttribute, and returns
        // null for every other method.
        final HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[]{HttpSession.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if ("getAttribute".equals(method.getName())) {
                    return attributes.get(args[0]);
                }
                if ("setAttribute".equals(method.getName())) {
                    attributes.put((String) args[0], args[1]);
                }
                return null;
            }
        });
        final Map<String, String> values = new HashMap<String, String>();
        // parameters come in name-value pairs; an odd count would index past the end and throw.
        for (int i = 0; i < parameters.length; i += 2) {
            values.put(parameters[i], parameters[i + 1]);
        }
        // The request proxy answers getParameter from the pairs, returns the same session for any
        // getSession call, and null for everything else.
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[]{HttpServletRequest.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if ("getParameter".equals(method.getName())) {
                    return values.get(args[0]);
                }
                if ("getSession".equals(method.getName())) {
                    return session;
                }
                return null;
            }
        });
    }
}
