/*
 * Exercises fs_set commands of the report servlet over HTTP and checks what each writes:
 * sc_http_set into fsconfig.xml, auth_saveTemplatePrivilege into privilege.xml and fsconfig.xml,
 * auth_save into the company and custom role privileges, sc_connection_attrset into
 * datasource.xml. beforeStart seeds datasource.xml with one connection, db1, before the server
 * starts, so the connection test has something to change. Three of the four commands are first
 * shown to answer No Privilege without a root session. One test works beside the servlet: it holds
 * the FSConfig class lock so two threads meet the settings build together, then checks that they
 * end with one shared provider.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.FSConfigProvider;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.general.GeneralContext;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The HTTP authentication (sc_http_set), the template privilege filter (auth_saveTemplatePrivilege), the role privileges (auth_save) and the data connection privileges (sc_connection_attrset) saved through the servlet; the settings that they save in. */
public class FSSetServiceTest extends ServerTestSupport {

    /**
     * An empty add and remove pair, for a privilege list left unchanged in an auth_save entry.
     */
    private static final String NONE = "{\"add\":\"[]\",\"remove\":\"[]\"}";

    protected void beforeStart() throws Exception {
        // Written before the server starts, so db1 exists when the data sources are read.
        Files.write(new File(env, "resources/datasource.xml").toPath(), ("<DatasourceManager><Connection name=\"db1\""
                + " driver=\"org.hsqldb.jdbcDriver\" url=\"jdbc:hsqldb:mem:one\" user=\"sa\" password=\"\"/></DatasourceManager>").getBytes("UTF-8"));
    }

    @Test
    public void httpUrlPersisted() throws Exception {
        assertEquals("500 No Privilege", call(null, "op", "fs_set", "cmd", "sc_http_set", "httpurl", "http://auth/x"));
        assertEquals("200 {\"success\":true}", call(login("admin", "admin"), "op", "fs_set", "cmd", "sc_http_set", "httpurl", "http://auth/x"));
        // The URL is saved as the httpUrl attribute of an HttpAuthenticateObjectType entry.
        assertTrue(read("fsconfig.xml").contains("<AuthenticateObjectType class=\"com.fr.fs.auth.HttpAuthenticateObjectType\" httpUrl=\"http://auth/x\"/>"));
    }

    @Test
    public void oneSettingsInstanceAfterAnEnvironmentChange() throws Exception {
        // Fired first so the next getProviderInstance call has to build the settings anew.
        GeneralContext.fireEnvChanged();
        final FSConfigProvider[] got = new FSConfigProvider[2];
        Thread[] threads = new Thread[2];
        // both threads ask while the settings are unset and wait for the lock that builds them
        synchronized (FSConfig.class) {
            for (int i = 0; i < 2; i++) {
                final int n = i;
                threads[i] = new Thread() {
                    public void run() {
                        got[n] = FSConfig.getProviderInstance();
                    }
                };
                threads[i].start();
            }
            for (Thread t : threads) {
                // Holding the lock, this waits until each thread is BLOCKED on it or already done;
                // only then is the lock let go, so both threads reach the build at once.
                while (t.getState() != Thread.State.BLOCKED && t.getState() != Thread.State.TERMINATED) {
                    Thread.sleep(5);
                }
            }
        }
        // join makes the threads' writes to got visible before the checks.
        for (Thread t : threads) {
            t.join();
        }
        // Two different instances would mean the settings were built twice.
        assertSame(got[0], got[1]);
        assertSame(got[0], FSConfig.getProviderInstance());
    }

    @Test
    public void templatePrivilegeFilterChosenByRType() throws Exception {
        String root = login("admin", "admin");
        // rType 1 selects AuthorityControlFilter; the upper-case TRUE is still read as true for
        // the data connection switch.
        assertEquals("200 success", call(root, "op", "fs_set", "cmd", "auth_saveTemplatePrivilege", "rType", "1", "isDataConnectionPrivilegeOpen", "TRUE", "gradeAuthority", "true"));
        // From now on an anonymous template request is refused.
        assertEquals("403 MP_AUTH_ERROR", call(null, "reportlet", "a/b.cpt"));
        assertTrue(read("privilege.xml").contains("<PrivilegeFilter class=\"com.fr.fs.privilege.auth.AuthorityControlFilter\"/>"));
        assertTrue(read("fsconfig.xml").contains("<AuthorizeAttr dataConnectionAuthority=\"true\" gradeAuthority=\"true\" editReportAuthority=\"false\"/>"));
        // another rType leaves the data connection switch, a blank grade leaves the grade
        call(root, "op", "fs_set", "cmd", "auth_saveTemplatePrivilege", "rType", "2", "keyUrl", "http://localhost:1/key");
        // rType 2 stores the key URL as PFKEYURL in privilege.xml.
        assertTrue(read("privilege.xml").contains("<PFKEYURL>http://localhost:1/key</PFKEYURL>"));
        assertTrue(read("fsconfig.xml").contains("<AuthorizeAttr dataConnectionAuthority=\"true\" gradeAuthority=\"true\""));
        call(root, "op", "fs_set", "cmd", "auth_saveTemplatePrivilege", "rType", "0");
        // rType 0 writes BasePrivilegeFilter.
        assertTrue(read("privilege.xml").contains("BasePrivilegeFilter"));
        // no rType removes the filter: every template passes
        assertEquals("200 success", call(root, "op", "fs_set", "cmd", "auth_saveTemplatePrivilege"));
        // With no filter an anonymous request gets the template, its path as body.
        assertEquals("200 a/b.cpt", call(null, "reportlet", "a/b.cpt"));
        assertTrue(!read("privilege.xml").contains("PrivilegeFilter class"));
        // A non-numeric rType fails integer parsing and the exception text comes back with status
        // 500.
        assertEquals("500 For input string: \"x\"", call(root, "op", "fs_set", "cmd", "auth_saveTemplatePrivilege", "rType", "x"));
    }

    @Test
    public void rolePrivilegesAddedAndRemoved() throws Exception {
        CustomRole role = new CustomRole();
        role.setRolename("r1");
        CustomRoleControl.getInstance().addCustomRole(role);
        User u1 = addUser("v5user", "p1");
        // Role r1 and its member v5user are made through the controls, not the servlet.
        UserControl.getInstance().addSRole(u1.getId(), role.getId());
        String root = login("admin", "admin");
        // Type 1 comes first so the platform user can log in.
        call(root, "op", "fs_set", "cmd", "auth_saveTemplatePrivilege", "rType", "1");
        String u1Session = login("v5user", "p1");
        // Holding no privilege yet, the user cannot save.
        assertEquals("500 No Privilege", call(u1Session, "op", "fs_set", "cmd", "auth_save", "companyRole", "[]", "customRole", "[]"));

        // entries as plain tokens (type digit, then id), the root token -99 dropped
        String company = "[{\"departmentId\":" + CompanyRoleControl.getInstance().getDepartmentAllID()
                + ",\"modules\":{\"add\":\"[{\\\"id\\\":9}]\",\"remove\":\"[]\"},\"entries\":{\"add\":\"[\\\"31024\\\"]\",\"remove\":\"[]\"},"
                + "\"templates\":{\"add\":\"[{\\\"path\\\":\\\"c.cpt\\\",\\\"write\\\":1}]\",\"remove\":\"[]\"},"
                + "\"depandcroles\":{\"add\":\"[\\\"-99\\\",\\\"17\\\"]\",\"remove\":\"[]\"},\"dataconnections\":{\"add\":\"[\\\"db2\\\"]\",\"remove\":\"[]\"}}]";
        // Custom role r1 gets modules 18 and 3, one entry and the token 21, with its template and
        // data connection lists left empty.
        String custom = "[{\"roleId\":" + role.getId() + ",\"modules\":{\"add\":\"[{\\\"id\\\":18},{\\\"id\\\":3}]\",\"remove\":\"[]\"},"
                + "\"entries\":{\"add\":\"[{\\\"type\\\":1,\\\"id\\\":7}]\",\"remove\":\"[]\"},\"templates\":" + NONE
                + ",\"depandcroles\":{\"add\":\"[\\\"21\\\"]\",\"remove\":\"[]\"},\"dataconnections\":" + NONE + "}]";
        // Each list is itself a JSON string inside the outer JSON, hence the doubled escapes.
        assertEquals("200 success", call(root, "op", "fs_set", "cmd", "auth_save", "companyRole", company, "customRole", custom));
        // The company privileges land on the role for all departments and all posts, fetched or
        // made here to read them back.
        long companyRole = CompanyRoleControl.getInstance().getOrCreateAllRole(CompanyRoleControl.getInstance().getDepartmentAllID(), CompanyRoleControl.getInstance().getPostAllID()).getId();
        assertEquals("[{\"view\":0,\"design\":0,\"id\":9}]", CompanyRoleControl.getInstance().getAllModulePrivilegesJO(companyRole).toString());
        assertEquals(1, CompanyRoleControl.getInstance().getAllEntryPrivileges(companyRole).size());
        assertEquals(1, CompanyRoleControl.getInstance().getAllTemplatePrivileges(companyRole).size());
        // Of the tokens -99 and 17 only 17 is kept.
        assertEquals("[17]", CompanyRoleControl.getInstance().getAllDepAndCRolePrivileges(companyRole).toString());
        // db2 is saved although datasource.xml names only db1.
        assertEquals(1, CompanyRoleControl.getInstance().getAllDataConnectionPrivileges(companyRole).size());
        assertEquals(2, CustomRoleControl.getInstance().getAllModulePrivileges(role.getId()).size());
        assertEquals(1, CustomRoleControl.getInstance().getAllEntryPrivileges(role.getId()).size());
        assertEquals("[21]", CustomRoleControl.getInstance().getAllDepAndCRolePrivilegeDescriptions(role.getId()).toString());
        // the role's module privilege 18 now lets u1 save
        assertEquals("200 success", call(u1Session, "op", "fs_set", "cmd", "auth_save", "companyRole", "[]", "customRole",
                custom.replace("\"add\"", "\"x\"").replace("\"remove\"", "\"add\"").replace("\"x\"", "\"remove\"").replace("{\\\"id\\\":18},", "")));
        // The call above swapped add and remove, and 18 was cut from its module list, so it
        // removed module 3, the entry and token 21 while r1 keeps module 18.
        assertEquals(1, CustomRoleControl.getInstance().getAllModulePrivileges(role.getId()).size());
        assertEquals(0, CustomRoleControl.getInstance().getAllEntryPrivileges(role.getId()).size());
        assertEquals("[]", CustomRoleControl.getInstance().getAllDepAndCRolePrivileges(role.getId()).toString());
        // malformed JSON in a nested list answers error
        assertEquals("200 error", call(root, "op", "fs_set", "cmd", "auth_save", "companyRole", "[]", "customRole", custom.replace("[{\\\"type", "[{bad")));
    }

    @Test
    public void connectionChangedAndPersisted() throws Exception {
        // The new attributes of db1 come as a JSON object under a parameter named after the
        // connection.
        assertEquals("500 No Privilege", call(null, "op", "fs_set", "cmd", "sc_connection_attrset", "changedConName", "[\"db1\"]", "db1", "{\"url\":\"x\"}"));
        String root = login("admin", "admin");
        assertEquals("200 success", call(root, "op", "fs_set", "cmd", "sc_connection_attrset", "changedConName", "[\"db1\"]",
                "db1", "{\"url\":\"jdbc:hsqldb:mem:two\",\"user\":\"bob\"}"));
        // Only the given url and user change; driver and the empty password stay as seeded.
        assertTrue(read("datasource.xml").contains("<Connection name=\"db1\" driver=\"org.hsqldb.jdbcDriver\" url=\"jdbc:hsqldb:mem:two\" user=\"bob\" password=\"\"/>"));
        // A value that is not a JSON object still answers 200, with the parser's message as the
        // body.
        assertEquals("200 A JSONObject text must begin with '{' at 1 [character 2 line 1]",
                call(root, "op", "fs_set", "cmd", "sc_connection_attrset", "changedConName", "[\"db1\"]", "db1", "url"));
    }
}
