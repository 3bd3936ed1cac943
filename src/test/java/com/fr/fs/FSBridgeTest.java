/*
 * Exercises the platform bridge's lookup calls against users, departments, posts, company roles
 * and a custom role saved into the test server's platform store. beforeStart writes a
 * privilege.xml with an admin root manager and AuthorityControlFilter, and makes reportlets/a. The
 * single test then builds the data and queries FSBridge for ids, role lists, info objects and JSON
 * lists, checking most calls also on an unknown id or name. Requests are reflective proxies that
 * answer only getParameter and the session's fr_username attribute, built by request.
 */
package com.fr.fs;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.file.filetree.FileNode;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FSDAOManagerImpl;
import com.fr.fs.privilege.auth.AuthorityControlFilter;
import com.fr.fs.privilege.auth.AuthorityRoleDBDAOManager;
import com.fr.fs.web.service.ServerTestSupport;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.authentication.CommonAuthentication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The platform provider calls: each one after the start, on data made here, and once on an unknown id or name. */
public class FSBridgeTest extends ServerTestSupport {

    /**
     * Writes resources/privilege.xml with an admin/admin root manager and AuthorityControlFilter
     * as privilege filter; every later admin assertion depends on that root manager name.
     */
    protected void beforeStart() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(env, "resources/privilege.xml"));
        out.write(("<PrivilegeManager><RootManager name=\"admin\" password=\"admin\"/><PrivilegeFilter class=\""
                + AuthorityControlFilter.class.getName() + "\"/></PrivilegeManager>").getBytes("UTF-8"));
        out.close();
        // reportlets/a is the folder later granted to r1; reportlets/d is neither created nor
        // granted in this file.
        new File(env, "reportlets/a").mkdirs();
    }

    @Test
    public void providerCallsOnThePlatformData() throws Exception {
        // Sales > East, post Lead, company role East Lead; u1 (with e-mail) holds it and custom role r1, u2 nothing
        Department sales = new Department(-1, "Sales", null, -1);
        // Each save uses its own session. East's constructor reads sales.getId(), so Sales must be
        // saved first for its id to be set.
        FSDAOManagerImpl.getInstance().createSession().save(sales);
        Department east = new Department(-1, "East", null, sales.getId());
        FSDAOManagerImpl.getInstance().createSession().save(east);
        Post lead = new Post("Lead", null);
        lead.setId(-1);
        FSDAOManagerImpl.getInstance().createSession().save(lead);
        CompanyRole eastLead = new CompanyRole(lead.getId(), east.getId(), null);
        CompanyRoleControl.getInstance().addCompanyRole(eastLead);
        User u1 = new User("u1", "p1", "U One", null, true, null, null, "u1@example.com");
        User u2 = new User("u2", "p2", "U Two", null, true, null, null, null);
        UserControl.getInstance().addUser(u1);
        UserControl.getInstance().addUser(u2);
        // This job makes u1 a holder of eastLead, which the company role lookups below expect to
        // find.
        UserControl.getInstance().addDepartmentAndPost2User(u1.getId(), east.getId(), lead.getId());
        CustomRole r1 = new CustomRole();
        r1.setRolename("r1");
        CustomRoleControl.getInstance().addCustomRole(r1);
        UserControl.getInstance().addSRole(u1.getId(), r1.getId());
        // Grants r1 authority on the folder a; hasFilePrivilege and getDesignFilterFile below rely
        // on it for u1.
        AuthorityRoleDBDAOManager.updateOrAddAuthorityRole("r1", new String[0], new String[0], new String[]{"a"});

        FSBridge bridge = FSBridge.getInstance();
        assertEquals(u1.getId(), bridge.getUserIdByName("u1"));
        assertEquals(-1, bridge.getUserIdByName("nobody"));
        // The bridge resolves the current user from the session's fr_username attribute that
        // request fills.
        assertEquals(u1.getId(), bridge.getCurrentUserID(request("u1")));
        assertEquals("u1", bridge.getCurrentUserName(request("u1")));
        assertArrayEquals(new long[]{eastLead.getId()}, bridge.getCompanyRolesByUserId(u1.getId()));
        // with the role of all departments and all posts too, that initData makes
        long[] withAll = bridge.getCompanyRolesByUserIdWithAllDepartment(u1.getId());
        // Two roles: eastLead first, then the all-department role whose id withAll[1] feeds the
        // getAllRoles check.
        assertEquals(2, withAll.length);
        assertEquals(eastLead.getId(), withAll[0]);
        assertArrayEquals(new long[0], bridge.getCompanyRolesByUserId(u2.getId()));
        assertArrayEquals(new long[]{r1.getId()}, bridge.getCustomRolesByUserId(u1.getId()));
        // 9999 is an id no saved row has; each lookup on it answers with an empty array or empty
        // JSON object rather than throwing.
        assertArrayEquals(new long[0], bridge.getCustomRolesByUserId(9999));
        assertArrayEquals(new long[]{u1.getId()}, bridge.getUsersByCompanyRoleId(eastLead.getId()));
        assertArrayEquals(new long[]{u1.getId()}, bridge.getUsersByCustomRoleId(r1.getId()));
        assertArrayEquals(new long[0], bridge.getUsersByCompanyRoleId(9999));
        assertEquals("U One", bridge.getUserInfoById(u1.getId()).getString("realname"));
        assertEquals("U Two", bridge.getUserInfoByName("u2").getString("realname"));
        assertEquals(0, bridge.getUserInfoById(9999).length());
        JSONObject roleInfo = bridge.getCompanyRoleInfoById(eastLead.getId());
        // The department name comes back as the path Sales,East; it is joined with postname only
        // to check both in one assertion.
        assertEquals("Sales,East Lead", roleInfo.getString("departmentname") + " " + roleInfo.getString("postname"));
        assertEquals(0, bridge.getCompanyRoleInfoById(9999).length());
        assertEquals("r1", bridge.getCustomRoleInfoById(r1.getId()).getString("rolename"));
        assertEquals(0, bridge.getCustomRoleInfoById(9999).length());
        // texts pairs each entry's text with its value. Values carry a type prefix, 1_ for company
        // roles and 2_ for custom roles, and the all-department role is listed first.
        assertEquals(Arrays.asList("FR_DEPARTMENT_ALLFR_POST_ALL 1_" + withAll[1], "SalesEastLead 1_" + eastLead.getId(), "r1 2_" + r1.getId()), texts(bridge.getAllRoles(), "value"));
        assertEquals(Arrays.asList("U One(u1) u1", "U Two(u2) u2"), texts(bridge.getAllUsers(false), "value"));
        // With true only u1 is listed; u2 differs from u1 in having no e-mail and no role.
        assertEquals(Arrays.asList("U One(u1) u1"), texts(bridge.getAllUsers(true), "value"));
        assertEquals(Arrays.asList("Sales " + sales.getId(), "East " + east.getId()), texts(bridge.getAllDepart(), "value"));
        // Only u1 was saved with an e-mail address, so exactly one entry comes back.
        assertEquals(1, bridge.getAllMailUsers().length());
        assertFalse(bridge.hasProcessTask(u1.getId()));
        // An entry request needs both op=fs_main and cmd=entry_report; op alone is refused.
        assertTrue(bridge.isReportEntryRequest(request(null, "op", "fs_main", "cmd", "entry_report")));
        assertFalse(bridge.isReportEntryRequest(request(null, "op", "fs_main")));
        // u1 reaches files under reportlets/a through r1 but not under reportlets/d, while admin,
        // the root manager, passes on d too.
        assertTrue(bridge.hasFilePrivilege("u1", "reportlets/a/b.cpt"));
        assertFalse(bridge.hasFilePrivilege("u1", "reportlets/d/e.cpt"));
        assertTrue(bridge.hasFilePrivilege("admin", "reportlets/d/e.cpt"));

        FileNode a = new FileNode("reportlets/a", true);
        FileNode d = new FileNode("reportlets/d", true);
        FileNode[] sources = {a, d};
        // Filtering keeps only the nodes u1 may reach, so d drops out, while admin gets the
        // sources array back whole.
        assertArrayEquals(new FileNode[]{a}, bridge.getDesignFilterFile("u1", sources, new ArrayList()));
        assertArrayEquals(sources, bridge.getDesignFilterFile("admin", sources, new ArrayList()));

        // Checked before the data connection authority is switched on and conn1 is added;
        // afterwards u1 sees conn1 by name while admin still gets an empty array.
        assertEquals(0, bridge.getDataSourcePrivilege("u1").length());
        FSConfig.getProviderInstance().getAuthorizeAttr().setDataConnectionAuthority(true);
        DatasourceManager.getInstance().putConnection("conn1", new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:x", "SA", ""));
        assertEquals("[{\"name\":\"conn1\"}]", bridge.getDataSourcePrivilege("u1").toString());
        assertEquals(0, bridge.getDataSourcePrivilege("admin").length());

        // Authentication checks against the password given at addUser, so a wrong one fails.
        assertTrue(bridge.doAuthenticate(new CommonAuthentication("u1", "p1")).isSuccess());
        assertFalse(bridge.doAuthenticate(new CommonAuthentication("u1", "wrong")).isSuccess());
        // The designer list gives role names in the same order as getAllRoles, with a comma
        // between department names.
        assertEquals(Arrays.asList("FR_DEPARTMENT_ALLFR_POST_ALL", "Sales,EastLead", "r1"), Arrays.asList(bridge.getAllCompanyRole4Designer()));
    }

    /** Each entry's text and key, in order. */
    private static java.util.List<String> texts(JSONArray ja, String key) throws Exception {
        // Builds "text value" strings so that a whole list compares with one assertEquals.
        java.util.List<String> list = new ArrayList<String>();
        for (int i = 0; i < ja.length(); i++) {
            list.add(ja.getJSONObject(i).optString("text") + " " + ja.getJSONObject(i).optString(key));
        }
        return list;
    }

    /** A request with the given parameters whose session holds the user name. */
    private static HttpServletRequest request(final String username, String... parameters) {
        // The session proxy answers getAttribute("fr_username") with username and every other call
        // with null, so a null username gives a session without a user.
        final HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[]{HttpSession.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return "getAttribute".equals(method.getName()) && "fr_username".equals(args[0]) ? username : null;
            }
        });
        final java.util.Map<String, String> values = new java.util.HashMap<String, String>();
        // parameters come as name,value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < parameters.length; i += 2) {
            values.put(parameters[i], parameters[i + 1]);
        }
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[]{HttpServletRequest.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if ("getParameter".equals(method.getName())) {
                    return values.get(args[0]);
                }
                // Apart from getParameter and getSession, every request method returns null.
                return "getSession".equals(method.getName()) ? session : null;
            }
        });
    }
}
