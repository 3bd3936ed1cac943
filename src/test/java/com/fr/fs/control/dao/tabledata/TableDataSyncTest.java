/*
 * Tests the user-data sync that reads platform users from a table data over an HSQLDB file
 * database: the servlet commands that report and change the sync settings, how those settings are
 * kept in fsconfig.xml, and how each sync pass maps columns, keeps ids and carries roles and
 * privileges. beforeStart creates the users table and a datasource.xml naming it, and sql opens a
 * new JDBC connection for each batch of statements. Tests that rewrite configuration first wait in
 * awaitSyncAndPersistence, because background sync and persistence threads also write the settings
 * file, and then reload the environment with FRContext.setCurrentEnv. oldSettings and
 * syncedUnderOldSettings build the state most tests start from.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.FSPlate;
import com.fr.fs.PlateController;
import com.fr.fs.auth.AuthenticateObjectType;
import com.fr.fs.auth.DefaultAuthenticateObjectType;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.tabledata.TableDataSyncAction;
import com.fr.fs.cache.tabledata.TableDataSyncAndPersistenceThreadHolder;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServerTestSupport;
import com.fr.json.JSONObject;
import com.fr.schedule.SchedulePlate;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The sync state (getTableData_sync_state) and the sync settings (editTabledataSync) through the servlet, against a users table in HSQLDB; then the rules of the sync. */
public class TableDataSyncTest extends ServerTestSupport {

    /**
     * Each field maps to a zero-based column of usersTD's SELECT: userName 0 is uname, password 1
     * pwd, name 2 realname, department 3 dept, post 4 post and role 5 role.
     */
    private static final String SETTINGS = "{\"dsName\":\"usersTD\",\"userName\":0,\"password\":1,\"name\":2,\"department\":3,\"post\":4,\"role\":5}";

    /**
     * Set in beforeStart and shared by sql and the Connection written into datasource.xml, so the
     * test and the platform read the same database.
     */
    private String url;

    protected void beforeStart() throws Exception {
        // A file: URL keeps the table in files under the environment directory, so every new
        // connection opened by sql sees the same rows.
        url = "jdbc:hsqldb:file:" + new File(env, "users/db").getAbsolutePath();
        // Alice has a role value and Bob a NULL role, so a sync pass sees rows both with and
        // without a custom role.
        sql("CREATE TABLE users(uname VARCHAR(50), pwd VARCHAR(50), realname VARCHAR(50), dept VARCHAR(50), post VARCHAR(50), role VARCHAR(50))",
                "INSERT INTO users VALUES('alice', 'a1', 'Alice', 'Sales', 'Manager', 'Auditors')",
                "INSERT INTO users VALUES('bob', 'b1', 'Bob', 'Sales', 'Clerk', NULL)");
        // The data source uses the same url, user SA and empty password as sql; its column order
        // is the order the indexes in SETTINGS refer to.
        Files.write(new File(env, "resources/datasource.xml").toPath(), ("<DatasourceManager>"
                + "<Connection name=\"usersConn\" driver=\"org.hsqldb.jdbc.JDBCDriver\" url=\"" + url + "\" user=\"SA\" password=\"\"/>"
                + "<TableData name=\"usersTD\" connection=\"usersConn\">SELECT uname, pwd, realname, dept, post, role FROM users ORDER BY uname</TableData>"
                + "</DatasourceManager>").getBytes("UTF-8"));
    }

    @After
    public void shutdownUsers() throws Exception {
        // Closes the HSQLDB file database at the end of each test.
        sql("SHUTDOWN");
    }

    @Test
    public void syncStateUnderEachType() throws Exception {
        String root = login("admin", "admin");
        // With no sync set, the state is type 0 and carries no isReady field; each call returns
        // its status and body as one string.
        assertEquals("200 {\"type\":0}", call(root, "op", "fs_manager", "cmd", "getTableData_sync_state"));
        oldSettings();
        assertEquals("200 {\"success\":true}", call(root, "op", "fs_manager", "cmd", "editTabledataSync", "res", SETTINGS));
        // Type 1 reports isReady as the string "true", while type 2 in the next test reports a
        // boolean.
        assertEquals("200 {\"isReady\":\"true\",\"type\":1}", call(root, "op", "fs_manager", "cmd", "getTableData_sync_state"));
        // the table data gone from the data sources: type 1 is no longer ready
        awaitSyncAndPersistence();
        // An empty DatasourceManager drops usersTD; the new Env on the next line makes the
        // platform read the rewritten file.
        Files.write(new File(env, "resources/datasource.xml").toPath(), "<DatasourceManager/>".getBytes("UTF-8"));
        FRContext.setCurrentEnv(new Env(env.getAbsolutePath()));
        assertEquals("200 {\"isReady\":\"false\",\"type\":1}", call(root, "op", "fs_manager", "cmd", "getTableData_sync_state"));
    }

    @Test
    public void editTableDataSyncSwitchesControlAndPersists() throws Exception {
        String root = login("admin", "admin");
        // An unknown data source name is refused with success false and leaves the control at type
        // 0.
        assertEquals("200 {\"success\":false}", call(root, "op", "fs_manager", "cmd", "editTabledataSync", "res", SETTINGS.replace("usersTD", "nosuch")));
        assertEquals(0, FSConfig.getProviderInstance().getControl().getControlType());
        // new settings are transferred: the sync control (type 2) takes the users into the platform database
        assertEquals("200 {\"success\":true}", call(root, "op", "fs_manager", "cmd", "editTabledataSync", "res", SETTINGS));
        assertEquals("200 {\"isReady\":true,\"type\":2}", call(root, "op", "fs_manager", "cmd", "getTableData_sync_state"));
        // The file's text is the failure message, so a mismatch shows what was written; the
        // expected attributes must appear in exactly this order: department, post, role, then
        // name.
        assertTrue(read("fsconfig.xml"), read("fsconfig.xml").contains("<UerDataControl type=\"2\"><Attr dsName=\"usersTD\" userName=\"0\" password=\"1\" department=\"3\" post=\"4\" role=\"5\" name=\"2\""));
        // Lets the sync pass put the table's users into the platform database before alice is
        // read.
        awaitSyncAndPersistence();
        assertEquals("Alice", UserControl.getInstance().getByUserName("alice").getRealname());
        call(root, "op", "fs_set", "cmd", "auth_saveTemplatePrivilege", "rType", "1");
        // alice logs in with the password from her pwd column, a1.
        assertTrue(login("alice", "a1").startsWith("JSESSIONID"));
        // a changed row is seen after the next sync
        sql("UPDATE users SET realname = 'Alice New' WHERE uname = 'alice'");
        // A direct work() call runs one sync pass; the update is read right after it.
        new TableDataSyncAction().work();
        assertEquals("Alice New", UserControl.getInstance().getByUserName("alice").getRealname());
        // The role column value Auditors becomes alice's custom role.
        assertEquals("Auditors", UserControl.getInstance().getSRoles(UserControl.getInstance().getUser("alice")).iterator().next().getRolename());
        // settings read back after a restart
        awaitSyncAndPersistence();
        // Once the threads are idle, a new Env rereads fsconfig.xml and the sync settings are
        // found set again.
        FRContext.setCurrentEnv(new Env(env.getAbsolutePath()));
        assertTrue(TableDataDAOControl.getInstance().hasSetTableDataSync());
    }

    @Test
    public void columnIndexesPickTheFields() throws Exception {
        oldSettings();
        TableDataDAOControl control = TableDataDAOControl.getInstance();
        // Only the user name, password and name columns are given here, in a different order from
        // SETTINGS.
        control.parseJSON(new JSONObject("{\"dsName\":\"usersTD\",\"userName\":2,\"password\":0,\"name\":1}"));
        assertTrue(FSConfig.getProviderInstance().setControl(control));
        awaitSyncAndPersistence();
        new TableDataSyncAction().work();
        // column 2 (realname) is the user name, column 0 the password, column 1 the name
        User user = UserControl.getInstance().getByUserName("Alice");
        assertEquals("alice", user.getPassword());
        assertEquals("a1", user.getRealname());
        // No user is named by the uname value, since column 0 now feeds the password.
        assertNull(UserControl.getInstance().getByUserName("alice"));
    }

    @Test
    public void passwordColumnOnlyWhenAuthenticationNeedsIt() throws Exception {
        TableDataDAOControl control = TableDataDAOControl.getInstance();
        // Only a user name column is set and no password column.
        control.parseJSON(new JSONObject("{\"dsName\":\"usersTD\",\"userName\":0}"));
        // Under the default authentication the settings are incomplete without a password column.
        assertFalse(control.hasSetTableDataSync());
        // An authentication type that works without a password makes the same settings count as
        // set.
        FSConfig.getProviderInstance().setAuthenticateObjectType(new AuthenticateObjectType() {
            public int markType() {
                return 9;
            }

            public boolean authenticationWithoutPassword() {
                return true;
            }
        });
        try {
            assertTrue(control.hasSetTableDataSync());
        } finally {
            // Restores the default type so later tests run under the usual authentication.
            FSConfig.getProviderInstance().setAuthenticateObjectType(new DefaultAuthenticateObjectType());
        }
    }

    @Test
    public void syncedRowsKeepTheirIds() throws Exception {
        syncedUnderOldSettings();
        // bob's id before a pass that deletes alice and adds carol.
        long bob = UserControl.getInstance().getUser("bob");
        sql("DELETE FROM users WHERE uname = 'alice'", "INSERT INTO users VALUES('carol', 'c1', 'Carol', 'IT', 'Clerk', 'Readers')");
        new TableDataSyncAction().work();
        // bob keeps his id through the pass, alice is removed and the new carol gets an id above
        // bob's.
        assertEquals(bob, UserControl.getInstance().getUser("bob").longValue());
        assertNull(UserControl.getInstance().getByUserName("alice"));
        assertTrue(UserControl.getInstance().getUser("carol") > bob);
        // roles from the role column take ids below the sync role start
        CustomRole readers = TableDataSyncDB.getInstance().findSRoleBySRoleName("Readers");
        assertTrue(readers.getId() < TableDataSyncDB.SYNCROLEIDSTARTINGID);
    }

    /** Removing a custom role's template privileges leaves the company roles' template privileges as they are. */
    @Test
    public void removedTemplatePrivilegesKeepTheOtherRoleType() throws Exception {
        TableDataDAOControl control = syncedUnderOldSettings();
        // manager is alice's first company role id; auditors is the custom role the sync made from
        // her role column.
        long manager = UserControl.getInstance().getAllCompanyRoleIDs(UserControl.getInstance().getUser("alice")).iterator().next();
        long auditors = TableDataSyncDB.getInstance().findSRoleBySRoleName("Auditors").getId();
        // Each role type gets one template privilege before the custom role's are removed.
        CompanyRoleControl.getInstance().updateTemplatePrivileges(manager, Collections.singleton(new RoleTemplatePrivilege(manager, "a/m.cpt", 1, 0, 0)), null);
        CustomRoleControl.getInstance().updateTemplatePrivileges(auditors, Collections.singleton(new RoleTemplatePrivilege(auditors, "a/x.cpt", 1, 0, 0)), null);
        CustomRoleControl.getInstance().removeTemplatePrivileges(auditors);
        // The company role's single row stays in its table data while the custom role's table data
        // is emptied.
        assertEquals(1, control.getJRoleTemplatePrivilegeTableData().getRowCount());
        assertEquals(0, control.getSRoleTemplatePrivilegeTableData().getRowCount());
    }

    /** A custom role's members are kept by user name: a renamed user stays a member, a user gone from the table data is no member. */
    @Test
    public void customRoleMembersFollowTheirUsers() throws Exception {
        syncedUnderOldSettings();
        long auditors = TableDataSyncDB.getInstance().findSRoleBySRoleName("Auditors").getId();
        User alice = UserControl.getInstance().getByUserName("alice");
        // The user is renamed in the platform, not in the table data.
        alice.setUsername("alice2");
        assertTrue(UserControl.getInstance().updateUserAuthInfo(alice));
        // The custom role still lists alice by her id after the rename, and has exactly one
        // member.
        assertEquals(Collections.singleton(alice.getId()), CustomRoleControl.getInstance().getUsersID(auditors));
        assertEquals(1, CustomRoleControl.getInstance().getUsers(auditors, false).size());

        // dan brings a new role name, Readers, so the next pass creates that role.
        sql("INSERT INTO users VALUES('dan', 'd1', 'Dan', 'IT', 'Clerk', 'Readers')");
        new TableDataSyncAction().work();
        // The Readers id is read while dan still holds the role; after his row is deleted and a
        // pass runs, the role has no members.
        long readers = TableDataSyncDB.getInstance().findSRoleBySRoleName("Readers").getId();
        sql("DELETE FROM users WHERE uname = 'dan'");
        new TableDataSyncAction().work();
        assertTrue(CustomRoleControl.getInstance().getUsers(readers, false).isEmpty());
    }

    /** A custom role's privileges on a plate are kept in the plate's table data and read back after a restart. */
    @Test
    public void platePrivilegesKeptAndReadBack() throws Exception {
        // The static plates map of PlateController is reached by reflection, so get takes null,
        // and a plate is added for this test only.
        Field field = PlateController.class.getDeclaredField("plates");
        field.setAccessible(true);
        Map<String, FSPlate> plates = (Map<String, FSPlate>) field.get(null);
        // The plate's relation class is Post, so the privilege's entry id is read back with
        // getValue(Post.class).
        plates.put("TestPlate", new SchedulePlate() {
            public Class getRelationClass() {
                return Post.class;
            }

            public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
                // Eight columns of the plate's privilege table data, all typed String.
                String[] names = {"id", "roleid", "type", "entryid", "view", "authorized", "edit", "srolename"};
                TableDataDAOControl.ColumnColumn[] columns = new TableDataDAOControl.ColumnColumn[names.length];
                for (int i = 0; i < names.length; i++) {
                    columns[i] = new TableDataDAOControl.ColumnColumn(names[i], String.class);
                }
                return columns;
            }

            public DAOBean createPrivilegeObject(long id) {
                return new Post(id);
            }
        });
        try {
            TableDataDAOControl control = syncedUnderOldSettings();
            CustomRole role = new CustomRole();
            role.setRolename("planners");
            assertTrue(CustomRoleControl.getInstance().addCustomRole(role));
            RoleEntryPrivilege privilege = new CustomRoleEntryPrivilege();
            privilege.setEntryid(21L);
            // One privilege on entry 21 is stored for the role under the plate name TestPlate.
            CustomRoleControl.getInstance().updatePlatePrivileges(role.getId(), Collections.singleton(privilege), null, "TestPlate");
            RelationObject plate = (RelationObject) control.getCustomRoleDAO().getPrivilegesWithPlateName(role.getId(), "TestPlate").iterator().next();
            assertEquals(21L, plate.getValue(Post.class));
            // After the threads are idle, the environment is reloaded and a sync runs; the role
            // still has exactly one privilege on the plate.
            awaitSyncAndPersistence();
            FRContext.setCurrentEnv(new Env(env.getAbsolutePath()));
            new TableDataSyncAction().work();
            assertEquals(1, TableDataDAOControl.getInstance().getCustomRoleDAO().getPrivilegesWithPlateName(role.getId(), "TestPlate").size());
        } finally {
            // Removes the plate from the shared static map even when an assertion fails, so other
            // tests do not see it.
            plates.remove("TestPlate");
        }
    }

    /** The sync and persistence threads write the settings file: let them finish before it is read again. */
    private static void awaitSyncAndPersistence() throws Exception {
        TableDataSyncAndPersistenceThreadHolder holder = TableDataSyncAndPersistenceThreadHolder.getInstance();
        // The update clause sleeps 100 ms after each check; idle counts checks in a row with both
        // threads idle and drops to 0 when either is busy, so the sequence idle, busy, idle, idle,
        // idle gives 1, 0, 1, 2, 3 and ends the loop.
        for (int idle = 0; idle < 3; Thread.sleep(100)) {
            idle = idle(holder.getTableDataSyncThread()) && idle(holder.getTableDataPersistenceThread()) ? idle + 1 : 0;
        }
    }

    private static boolean idle(Thread thread) {
        // WAITING or NEW counts as idle; RUNNABLE, BLOCKED, TIMED_WAITING and TERMINATED do not.
        return thread.getState() == Thread.State.WAITING || thread.getState() == Thread.State.NEW;
    }

    /** The table data control (type 1) of old settings, set with SETTINGS and synced once. */
    private TableDataDAOControl syncedUnderOldSettings() throws Exception {
        // The order matters: old settings are written and reloaded first, then the control is set
        // from SETTINGS, the threads are let finish, and one pass fills the platform tables.
        oldSettings();
        TableDataDAOControl control = TableDataDAOControl.getInstance();
        control.parseJSON(new JSONObject(SETTINGS));
        assertTrue(FSConfig.getProviderInstance().setControl(control));
        awaitSyncAndPersistence();
        new TableDataSyncAction().work();
        return control;
    }

    /** Settings older than the transfer: the table data control (type 1) is the one editTabledataSync sets. */
    private void oldSettings() throws Exception {
        // Waits first so a background write does not overwrite the file written next.
        awaitSyncAndPersistence();
        // The minimal fsconfig.xml holds only the isSyncTransferred flag.
        Files.write(new File(env, "resources/fsconfig.xml").toPath(), "<fsconfig isSyncTransferred=\"false\"/>".getBytes("UTF-8"));
        FRContext.setCurrentEnv(new Env(env.getAbsolutePath()));
    }

    private void sql(String... statements) throws Exception {
        // Each call opens its own connection and runs the statements in order on one Statement; an
        // exception from a statement stops the rest.
        Connection con = DriverManager.getConnection(url, "SA", "");
        Statement stmt = con.createStatement();
        for (String s : statements) {
            stmt.execute(s);
        }
        con.close();
    }
}
