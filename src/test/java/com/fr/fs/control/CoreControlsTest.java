/*
 * Exercises the control singletons for users, company roles and custom roles, plus FSConfig,
 * against one report server started for the whole class in a temporary environment. start writes a
 * privilege.xml with an admin root manager, clears the decision cache, starts the server on that
 * folder, and saves one department and two posts that all tests share. stop shuts the server down.
 * The store lives across the tests of the class, so each test adds users and roles under its own
 * core- names, which keeps tests from colliding on names.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.control.dao.hsqldb.HSQLCustomRoleDAO;
import com.fr.fs.dao.FSDAOManagerImpl;
import com.fr.json.JSONArray;
import com.fr.web.server.ReportServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Users, company roles, custom roles and settings on the HSQL store, after the start. */
public class CoreControlsTest {

    /**
     * As a ClassRule the folder is made once for the class and removed only after stop has run.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set in start and stopped in stop; every test runs against this one server.
     */
    private static ReportServer reportServer;
    /**
     * Saved once in start; tests attach users, jobs and roles to these ids.
     */
    private static Department sales;
    private static Post clerk;
    private static Post boss;

    /**
     * Singletons, so every test instance works on the same controls and whatever they cache.
     */
    private final UserControl users = UserControl.getInstance();
    private final CompanyRoleControl companyRoles = CompanyRoleControl.getInstance();
    private final CustomRoleControl customRoles = CustomRoleControl.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        // resources must exist before privilege.xml can be written into it.
        File env = folder.newFolder("env");
        new File(env, "resources").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(env, "resources/privilege.xml"));
        out.write("<PrivilegeManager><RootManager name=\"admin\" password=\"admin\"/></PrivilegeManager>".getBytes("UTF-8"));
        out.close();
        // 前面的测试在别的环境里留下的缓存
        DecisionCacheManager.getCacheExecutor().clearCache();
        // The server is built only after the privilege file is written and the cache is cleared,
        // so it starts with the admin root manager.
        reportServer = new ReportServer(0, env.getAbsolutePath());
        // One session saves the department and both posts, then commit and closeTransaction end it
        // before any control reads them.
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        sales = new Department(-1, "core-sales", "", -1);
        session.save(sales);
        clerk = new Post("core-clerk", "");
        session.save(clerk);
        boss = new Post("core-boss", "");
        session.save(boss);
        session.commit();
        session.closeTransaction();
    }

    @AfterClass
    public static void stop() throws Exception {
        reportServer.stop();
    }

    private User addUser(String name, String password, String mobile) throws Exception {
        // Each user gets name@mail as e-mail and the given mobile. addUser must return true, so a
        // name clash fails the test right here.
        User user = new User(name, password, "Real " + name, null, false, mobile, null, name + "@mail");
        assertTrue(users.addUser(user));
        return user;
    }

    private static Set<RoleModulePrivilege> module(long roleID, long moduleID) {
        // Wraps one RoleModulePrivilege in a set, since the privilege update calls take sets to
        // add and to remove.
        return Collections.singleton(new RoleModulePrivilege(roleID, moduleID, 1L, 0L));
    }

    /** The users: found by name, id and mobile, updated, their password changed, deleted. */
    @Test
    public void users() throws Exception {
        User ann = addUser("core-ann", "pa", "1301");
        User ben = addUser("core-ben", "pb", "1302");
        assertEquals(ann.getId(), users.getByUserName("core-ann").getId());
        assertEquals("core-ben", users.getUser(ben.getId()).getUsername());
        assertEquals(ben.getId(), users.getUserByMobile("1302").getId());
        // getUser by name returns the id as a Long, and -1 for an unknown name, as the end of this
        // test shows.
        assertEquals(Long.valueOf(ann.getId()), users.getUser("core-ann"));
        // A stored user cannot take the root manager's name.
        assertFalse(users.addUser(new User("admin", "x", "x", null, false, null, null, null)));

        // Same id with a new real name and mobile: the update is matched by id, not by name.
        User renamed = new User("core-ann", null, "Ann Two", null, false, "1309", null, "ann@mail");
        renamed.setId(ann.getId());
        assertTrue(users.updateUserAuthInfo(renamed));
        assertEquals("Ann Two", users.getByUserName("core-ann").getRealname());
        // An empty user name is refused.
        renamed.setUsername("");
        assertFalse(users.updateUserAuthInfo(renamed));

        // Renaming frees the old name: it no longer resolves, and the new one resolves to the same
        // id.
        renamed.setUsername("core-ann2");
        renamed.setPassword("pa");
        assertTrue(users.updateUserAuthInfo(renamed));
        assertNull(users.getByUserName("core-ann"));
        assertEquals(ann.getId(), users.getByUserName("core-ann2").getId());
        // Renamed back so the password checks below can use core-ann.
        renamed.setUsername("core-ann");
        assertTrue(users.updateUserAuthInfo(renamed));

        // updatePassword takes the old password first; after it only pa2 logs in.
        assertTrue(users.updatePassword(ann.getId(), "pa", "pa2"));
        assertTrue(users.getUser("core-ann", "pa2") != null);
        assertNull(users.getUser("core-ann", "pa"));

        // A rename with a null password keeps the stored password, so pa2 still logs in under
        // core-anna.
        User newName = new User("core-anna", null, "Ann Two", null, false, "1309", null, "ann@mail");
        newName.setId(ann.getId());
        assertTrue(users.updateUserAuthInfo(newName));
        assertTrue(users.getUser("core-anna", "pa2") != null);

        // After the delete, the name lookup gives null and getUser by name gives -1.
        assertTrue(users.deleteUser(ben.getId()));
        assertNull(users.getByUserName("core-ben"));
        assertEquals(Long.valueOf(-1), users.getUser("core-ben"));
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        // For a stored user, a wrong old password raises a RuntimeException with this message. For
        // the root manager's id it only returns false. Neither call changes a password, as the
        // last check shows.
        User user = addUser("core-cid", "pc", null);
        try {
            users.updatePassword(user.getId(), "wrong", "x");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Password is not right!", e.getMessage());
        }
        assertFalse(users.updatePassword(users.getSuperManagerID(), "wrong", "x"));
        assertTrue(users.getUser("core-cid", "pc") != null);
    }

    @Test
    public void rootManagerPassesEveryCheck() throws Exception {
        // The root manager's login returns the super manager id, and it passes module and entry
        // checks on ids that no role grants.
        long root = users.getSuperManagerID();
        assertEquals(root, users.getUser("admin", "admin").getId());
        assertNull(users.getUser("admin", "nope"));
        assertTrue(users.hasModulePrivilege(root, 123L));
        assertTrue(users.hasEntryPrivilege(root, 1, 77L));
    }

    /** The company roles: a company role's privileges reach the users of its department and post at once. */
    @Test
    public void companyRoles() throws Exception {
        // dan holds sales/clerk before the role exists; adding the role afterwards still makes it
        // one of dan's roles.
        User dan = addUser("core-dan", "pd", null);
        users.addDepartmentAndPost2User(dan.getId(), sales.getId(), clerk.getId());
        CompanyRole role = new CompanyRole(clerk.getId(), sales.getId(), "sales clerk");
        assertTrue(companyRoles.addCompanyRole(role));
        // The first set is added and the second removed; null stands for nothing on that side.
        companyRoles.updateModulePrivileges(role.getId(), module(role.getId(), 5L), null);
        assertEquals(1, companyRoles.getAllModulePrivileges(role.getId()).size());
        assertTrue(users.getAllCompanyRoleIDs(dan.getId()).contains(role.getId()));
        assertTrue(users.hasModulePrivilege(dan.getId(), 5L));

        // Removal is matched by an equal privilege value, and dan loses the module right away.
        companyRoles.updateModulePrivileges(role.getId(), null, module(role.getId(), 5L));
        assertFalse(users.hasModulePrivilege(dan.getId(), 5L));
        // After the delete, the role id leaves dan's role list.
        assertTrue(companyRoles.deleteCompanyRole(role.getId()));
        assertFalse(users.getAllCompanyRoleIDs(dan.getId()).contains(role.getId()));
    }

    /** A job moved from a user to one without roles, with a new post, then taken: the cache and the users without roles follow. */
    @Test
    public void jobMovedThenTaken() throws Exception {
        // jay gets a job that is later moved to ivy, who starts with none.
        User jay = addUser("core-jay", "pj", null);
        User ivy = addUser("core-ivy", "pi", null);
        // The all-department role for boss exists before ivy gets the post, so after the move ivy
        // gains it.
        CompanyRole bosses = companyRoles.getOrCreateAllRole(companyRoles.getDepartmentAllID(), boss.getId());
        // addDepartmentAndPost2User returns the new job's id, which the move below takes.
        long job = users.addDepartmentAndPost2User(jay.getId(), sales.getId(), clerk.getId());
        // ivy has no job yet, so she is on the no-role list.
        assertTrue(noRoleNames().contains("core-ivy"));
        // Moves jay's job to ivy and changes its post to boss; jay is left with an empty job set.
        assertTrue(users.updateDepartmentAndPost2User(ivy.getId(), job, boss.getId()));
        assertTrue(users.getUserJobSetByUserId(jay.getId()).isEmpty());
        RelationObject moved = (RelationObject) users.getUserJobSetByUserId(ivy.getId()).iterator().next();
        // The moved job's post, read from its relation object, is now boss.
        assertEquals(boss.getId(), moved.getValue(Post.class));
        assertTrue(users.getAllCompanyRoleIDs(ivy.getId()).contains(bosses.getId()));
        assertFalse(noRoleNames().contains("core-ivy"));
        // jay, now without a job, joins the no-role list while ivy leaves it.
        assertTrue(noRoleNames().contains("core-jay"));

        // Taking the job by department and post puts ivy back on the no-role list.
        users.deleteDepartmentAndPostFromUser(ivy.getId(), sales.getId(), boss.getId());
        assertTrue(noRoleNames().contains("core-ivy"));
    }

    private Set<String> noRoleNames() throws Exception {
        // Collects user names rather than ids, so the checks read by name.
        Set<String> names = new HashSet<String>();
        for (User user : users.getNoRoleUsers()) {
            names.add(user.getUsername());
        }
        return names;
    }

    /** A role of all departments, made on demand, is made once and reaches every user of the post. */
    @Test
    public void allDepartmentRoleIsMadeOnce() throws Exception {
        User eve = addUser("core-eve", "pe", null);
        users.addDepartmentAndPost2User(eve.getId(), sales.getId(), boss.getId());
        // A second call returns the same id, so the role is not made twice.
        CompanyRole all = companyRoles.getOrCreateAllRole(companyRoles.getDepartmentAllID(), boss.getId());
        assertEquals(all.getId(), companyRoles.getOrCreateAllRole(companyRoles.getDepartmentAllID(), boss.getId()).getId());
        // With a real department instead of the all-department id, getOrCreateAllRole returns
        // null.
        assertNull(companyRoles.getOrCreateAllRole(sales.getId(), boss.getId()));
        // eve's sales/boss job falls under the all-department boss role.
        assertTrue(users.getAllCompanyRoleIDs(eve.getId()).contains(all.getId()));
    }

    /** The custom roles: added, renamed, given users and privileges, deleted. */
    @Test
    public void customRoles() throws Exception {
        User fay = addUser("core-fay", "pf", null);
        User gus = addUser("core-gus", "pg", null);
        CustomRole role = new CustomRole();
        role.setRolename("core-auditors");
        assertTrue(customRoles.addCustomRole(role));
        // The rename is seen both through the id lookup and through the name lookup.
        assertTrue(customRoles.updateCustomRoleName(role.getId(), "core-checkers"));
        assertEquals("core-checkers", customRoles.getCustomRole(role.getId()).getRolename());
        assertEquals(role.getId(), customRoles.findByCustomRoleName("core-checkers").getId());

        // addUsers and removeUsers take arrays of user ids.
        customRoles.addUsers(role.getId(), new long[]{fay.getId(), gus.getId()});
        customRoles.updateModulePrivileges(role.getId(), module(role.getId(), 7L), null);
        assertTrue(users.hasModulePrivilege(gus.getId(), 7L));
        // Removing gus takes his module privilege away at once while fay keeps hers.
        customRoles.removeUsers(role.getId(), new long[]{gus.getId()});
        assertFalse(users.hasModulePrivilege(gus.getId(), 7L));
        assertTrue(users.hasModulePrivilege(fay.getId(), 7L));
        // Wrapped in a HashSet so that the order of getUsersID does not matter.
        assertEquals(Collections.singleton(fay.getId()), new HashSet<Object>(customRoles.getUsersID(role.getId())));

        // Deleting the role takes fay's privilege away and frees the name.
        assertTrue(customRoles.deleteCustomRole(role.getId()));
        assertFalse(users.hasModulePrivilege(fay.getId(), 7L));
        assertNull(customRoles.findByCustomRoleName("core-checkers"));
    }

    /** A role's privilege over another role lists that role; a role sorted to index 0 goes last. */
    @Test
    public void customRoleOverRoleAndOrder() throws Exception {
        CustomRole owner = new CustomRole();
        owner.setRolename("core-owners");
        assertTrue(customRoles.addCustomRole(owner));
        CustomRole owned = new CustomRole();
        owned.setRolename("core-owned");
        assertTrue(customRoles.addCustomRole(owned));
        // Keys are a type digit followed by the id; with the prefix 2 the id is read as a custom
        // role, as the rolename in the info shows.
        customRoles.updateDepAndCRolePrivileges(owner.getId(), Collections.singleton("2" + owned.getId()), null);
        JSONArray info = customRoles.getAllDepAndCRoleInfo(owner.getId());
        assertEquals(1, info.length());
        assertEquals("core-owned", info.getJSONObject(0).getString("rolename"));

        // A company role can hold the same kind of privilege over custom roles, using the same 2
        // prefix.
        CompanyRole clerks = companyRoles.getOrCreateAllRole(companyRoles.getDepartmentAllID(), clerk.getId());
        companyRoles.updateDepAndCRolePrivileges(clerks.getId(), new HashSet<String>(Arrays.asList("2" + owner.getId(), "2" + owned.getId())), null);
        JSONArray clerksInfo = companyRoles.getAllDepAndCRoleInfo(clerks.getId());
        Set<String> names = new HashSet<String>();
        // Names are compared as a set, since the info's order is not checked.
        for (int i = 0; i < clerksInfo.length(); i++) {
            names.add(clerksInfo.getJSONObject(i).getString("rolename"));
        }
        assertEquals(new HashSet<String>(Arrays.asList("core-owners", "core-owned")), names);

        customRoles.sortCustomRole(owner.getId(), 0);
        CustomRole[] sorted = customRoles.getAllSortedSRole();
        assertEquals(owner.getId(), sorted[sorted.length - 1].getId());
    }

    /** Entries sorted by id: a role's entry privilege moves to the new id with its view, design and edit levels. */
    @Test
    public void sortedEntryKeepsItsLevels() throws Exception {
        CustomRole role = new CustomRole();
        role.setRolename("core-sorters");
        assertTrue(customRoles.addCustomRole(role));
        // Entry type 3, id 41, with view 2 and authorized and edit 1, as the getters read back
        // below.
        customRoles.updateEntryPrivileges(role.getId(), Collections.singleton(EntryTypeAndID.getInstance(3, 41L, 2L, 1L, 1L)), null);
        // sortByEntryID runs in a session the caller owns, so the test begins, commits and closes
        // it itself.
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        session.beginTransaction();
        // With the ids {41, 42}, the privilege held on 41 ends up on 42.
        HSQLCustomRoleDAO.getInstance().sortByEntryID(3, new long[]{41L, 42L}, session);
        session.commit();
        session.closeTransaction();
        EntryTypeAndID moved = customRoles.getAllEntryPrivileges4Obj(role.getId()).get(0);
        assertEquals(42L, moved.getId());
        assertEquals(2L, moved.getView());
        assertEquals(1L, moved.getAuthorized());
        assertEquals(1L, moved.getEdit());
    }

    @Test
    public void superRolePassesEveryCheck() throws Exception {
        // The super custom role passes module and entry checks on ids that were never granted to
        // it.
        long superRole = customRoles.getSuperCustomRoleID();
        assertTrue(customRoles.containModulePrivilege(superRole, 99L));
        assertTrue(customRoles.containEntryPrivilege(superRole, 1, 99L));
    }

    /** The platform settings: written to fsconfig.xml and read back; the page parameters of a user. */
    @Test
    public void settings() throws Exception {
        FSConfig config = FSConfig.getInstance();
        assertEquals(0, config.getControl().getControlType());
        // Written with the flag true, flipped to false in memory, then read back: the read
        // restores true, showing the write reached fsconfig.xml.
        config.getAuthorizeAttr().setDataConnectionAuthority(true);
        assertTrue(FRContext.getCurrentEnv().writeResource(config));
        config.getAuthorizeAttr().setDataConnectionAuthority(false);
        FRContext.getCurrentEnv().readResource(config);
        assertTrue(config.getAuthorizeAttr().isDataConnectionAuthority());
        assertEquals(0, config.getControl().getControlType());

        User hal = addUser("core-hal", "ph", null);
        // For a plain user the map holds the name, isAdmin false, and the data connection flag set
        // above.
        Map<String, Object> para = config.getFSParaMap("core-hal", hal.getId());
        assertEquals("core-hal", para.get("userName"));
        assertEquals(Boolean.FALSE, para.get("isAdmin"));
        assertEquals(Boolean.TRUE, para.get("dataConnectionAuthority"));
        assertEquals(Boolean.FALSE, para.get("isTableDataUser"));
    }
}
