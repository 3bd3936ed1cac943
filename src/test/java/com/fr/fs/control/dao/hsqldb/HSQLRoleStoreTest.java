/*
 * Exercises the HSQL user and custom role access objects directly on the platform database, with
 * no server running. Each test points FRContext at a fresh temporary folder and saves users and
 * roles. Most tests then shut the database down midway, so the reads that follow come from the
 * files. The tests cover role membership, user jobs as department and post pairs, each privilege
 * kind, what a role deletion takes with it, plate privileges registered through reflection, and
 * that a failed update leaves no session open.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.DAOException;
import com.fr.data.dao.MToMRelationFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSPlate;
import com.fr.fs.PlateController;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleHomePagePrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.schedule.SchedulePlate;
import com.fr.web.core.db.PlatformDB;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * 平台数据库的存取规则, 经由平台自己的HSQL访问对象
 */
public class HSQLRoleStoreTest {

    /**
     * A Rule rather than a ClassRule: each test gets a new folder, removed after tearDown.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HSQLUserDAO users = HSQLUserDAO.getInstance();
    private HSQLCustomRoleDAO customRoles = HSQLCustomRoleDAO.getInstance();

    @Before
    public void setUp() throws Exception {
        // Each test's Env is rooted in its own folder, so saved data stays within that test.
        FRContext.setCurrentEnv(new Env(folder.getRoot().getPath()));
    }

    @After
    public void tearDown() throws Exception {
        // Shuts the database after each test, before the rule removes the folder.
        restart();
    }

    /**
     * 关掉数据库, 下一个会话重新打开文件
     */
    private void restart() throws Exception {
        // SHUTDOWN closes the HSQLDB database; the connection is closed in finally even if the
        // statement throws.
        Connection con = PlatformDB.getDB().createConnection();
        try {
            con.createStatement().execute("SHUTDOWN");
        } finally {
            con.close();
        }
    }

    private User newUser(String name) throws Exception {
        // Mobile is "139" plus the name's length, for example "1395" for alice.
        User user = new User(name, "pw-" + name, "Real " + name, null, false, "139" + name.length(), null, name + "@mail");
        users.save(user);
        return user;
    }

    private CustomRole newCustomRole(String name) throws Exception {
        CustomRole role = new CustomRole();
        role.setRolename(name);
        role.setDescription("about " + name);
        role.setSortindex(3);
        customRoles.save(role);
        return role;
    }

    @Test
    public void customRoleKeepsItsUsers() throws Exception {
        User alice = newUser("alice");
        User bob = newUser("bob");
        User carol = newUser("carol");
        CustomRole role = newCustomRole("auditors");
        // Members are passed as User objects holding only the id.
        customRoles.addUsers(role.getId(), new HashSet<User>(Arrays.asList(new User(alice.getId()), new User(bob.getId()))));
        restart();

        Set<Long> ids = new HashSet<Long>();
        // Each relation object carries the user under User.class; ids are collected into a set.
        for (RelationObject ro : customRoles.getUserSet(role.getId(), true)) {
            ids.add(((User) ro.getValue(User.class)).getId());
        }
        assertEquals(new HashSet<Long>(Arrays.asList(alice.getId(), bob.getId())), ids);
        assertTrue(customRoles.isUserInRole(role.getId(), bob.getId()));
        assertFalse(customRoles.isUserInRole(role.getId(), carol.getId()));
        // The link is also seen from the user's side, as a relation holding the role id.
        Set<RelationObject> aliceRoles = users.getSRoleSet(alice.getId());
        assertEquals(1, aliceRoles.size());
        assertEquals(role.getId(), aliceRoles.iterator().next().getValue(CustomRole.class));

        // Removing alice clears the link on both sides.
        customRoles.removeUsers(role.getId(), Collections.singleton(new User(alice.getId())));
        assertFalse(customRoles.isUserInRole(role.getId(), alice.getId()));
        assertTrue(users.getSRoleSet(alice.getId()).isEmpty());
    }

    @Test
    public void userJobsAreDepartmentAndPostPairs() throws Exception {
        User alice = newUser("alice");
        // A job is a department and post pair given by ids; adding the same pair again returns
        // false.
        assertTrue(users.addJob(alice.getId(), RelationObject.getInstance(new DAOBean[]{new Department(4L), new Post(9L)})));
        assertFalse(users.addJob(alice.getId(), RelationObject.getInstance(new DAOBean[]{new Department(4L), new Post(9L)})));
        restart();

        RelationObject job = users.getJobSet(alice.getId()).iterator().next();
        assertEquals(4L, job.getValue(Department.class));
        assertEquals(9L, job.getValue(Post.class));
        // getUserSet(department, post) gives the ids of users holding exactly that pair; another
        // post gives an empty set.
        assertEquals(Collections.singleton(alice.getId()), users.getUserSet(4L, 9L));
        assertTrue(users.getUserSet(4L, 8L).isEmpty());
    }

    @Test
    public void rolePrivilegesOfEachKindReadBack() throws Exception {
        long id = newCustomRole("auditors").getId();
        // One privilege of each kind is added with no removal set, then all are read back after a
        // restart.
        customRoles.updateEntryPrivileges(id, Arrays.asList(EntryTypeAndID.getInstance(1, 11L, 1L, 0L, 1L)), null);
        // The same entry id 12 is given under types 2 and 1.
        customRoles.updateESPrivileges(id, Arrays.asList(EntryTypeAndID.getInstance(2, 12L), EntryTypeAndID.getInstance(1, 12L)), null);
        customRoles.updateModulePrivileges(id, Arrays.asList((RoleModulePrivilege) modulePrivilege(13L)), null);
        customRoles.updateHomePagePrivileges(id, Arrays.asList((RoleHomePagePrivilege) homePagePrivilege(14L)), null);
        customRoles.updateTemplatePrivileges(id, Arrays.asList((RoleTemplatePrivilege) templatePrivilege("a/b.cpt")), null);
        customRoles.updateDataConnectionPrivileges(id, Arrays.asList("FRDemo"), null);
        // Each string is a type digit followed by the id, so "115" is type 1 id 15 and "2-3" is
        // type 2 id -3, as the read-back shows.
        customRoles.updateDepAndCrolePrivilege(id, Arrays.asList("115", "2-3"), null);
        restart();

        RoleEntryPrivilege entry = customRoles.getEntryPrivileges(id).iterator().next();
        assertEquals(1, entry.getType());
        assertEquals(11L, entry.getEntryid());
        assertEquals(1L, entry.getEdit());
        // the same id under two entry types makes two privileges
        assertEquals(2, customRoles.getESPrivileges(id).size());
        RoleESPrivilege es = customRoles.getESPrivileges(id).iterator().next();
        assertEquals(12L, es.getEntryID());
        RoleModulePrivilege module = customRoles.getModulePrivileges(id).iterator().next();
        assertEquals(13L, module.getModuleid());
        // The authorized level 1 comes from modulePrivilege.
        assertEquals(1L, module.getAuthorized());
        assertEquals(14L, customRoles.getHomePagePrivileges(id).iterator().next().getHomePageId());
        RoleTemplatePrivilege template = customRoles.getTemplatePrivileges(id).iterator().next();
        assertEquals("a/b.cpt", template.getPath());
        // The write level 1 comes from templatePrivilege.
        assertEquals(1L, template.getWrite());
        RoleDataConnectionPrivilege connection = customRoles.getDataConnectionPrivileges(id).iterator().next();
        assertEquals("FRDemo", connection.getName());
        Set<String> deps = new HashSet<String>();
        for (RoleDepAndCRolePrivilege p : customRoles.getDepAndCrolePrivileges(id)) {
            deps.add(p.getType() + ":" + p.getDeporcroleid());
        }
        assertEquals(new HashSet<String>(Arrays.asList("1:15", "2:-3")), deps);

        // Removal matches the module privilege by value, using a fresh object for module 13.
        customRoles.updateModulePrivileges(id, null, Arrays.asList((RoleModulePrivilege) modulePrivilege(13L)));
        assertTrue(customRoles.getModulePrivileges(id).isEmpty());
    }

    @Test
    public void deletedRoleTakesItsPrivilegesAndUserLinks() throws Exception {
        // alice is in both roles and both hold module 13, so the checks after the delete show that
        // only rows of id go.
        User alice = newUser("alice");
        long id = newCustomRole("auditors").getId();
        long other = newCustomRole("others").getId();
        customRoles.addUsers(id, Collections.singleton(new User(alice.getId())));
        customRoles.addUsers(other, Collections.singleton(new User(alice.getId())));
        customRoles.updateModulePrivileges(id, Arrays.asList((RoleModulePrivilege) modulePrivilege(13L)), null);
        customRoles.updateModulePrivileges(other, Arrays.asList((RoleModulePrivilege) modulePrivilege(13L)), null);
        customRoles.updateTemplatePrivileges(id, Arrays.asList((RoleTemplatePrivilege) templatePrivilege("a.cpt")), null);
        customRoles.updateEntryPrivileges(id, Arrays.asList(EntryTypeAndID.getInstance(1, 11L, 1L, 0L, 0L)), null);

        // After the delete, the role's module, template and entry privileges and its user links
        // are gone, while the other role, its privilege and the user remain.
        assertTrue(customRoles.deleteByID(id));
        restart();

        assertNull(customRoles.findByID(id));
        assertTrue(customRoles.getModulePrivileges(id).isEmpty());
        assertTrue(customRoles.getTemplatePrivileges(id).isEmpty());
        assertTrue(customRoles.getEntryPrivileges(id).isEmpty());
        assertFalse(customRoles.isUserInRole(id, alice.getId()));
        // alice's remaining roles list only other.
        List<Object> left = new ArrayList<Object>();
        for (RelationObject ro : users.getSRoleSet(alice.getId())) {
            left.add(ro.getValue(CustomRole.class));
        }
        assertEquals(Collections.singletonList((Object) other), left);
        assertEquals(1, customRoles.getModulePrivileges(other).size());
        assertEquals("alice", users.findByID(alice.getId()).getUsername());
    }

    /** A plate's privileges are given and taken by the entry ids of the privileges handed in. */
    @Test
    public void platePrivilegesByEntryID() throws Exception {
        // PlateController keeps plates in a private static map; TestPlate is put there through
        // reflection and removed in finally so later tests don't see it.
        Field field = PlateController.class.getDeclaredField("plates");
        field.setAccessible(true);
        Map<String, FSPlate> plates = (Map<String, FSPlate>) field.get(null);
        // The plate maps its custom privileges many-to-many onto Post, so a plate privilege for
        // entry id n is stored and read back as Post n.
        plates.put("TestPlate", new SchedulePlate() {
            public RelationFCMapper getRelationFCMapper4Custom() {
                return new MToMRelationFCMapper("plates", Post.class);
            }

            public Object createPrivilegeObject(long id) {
                return new Post(id);
            }
        });
        try {
            long id = newCustomRole("auditors").getId();
            // Gives entries 21 and 22, then takes 21 by entry id; 22 is left.
            customRoles.updatePlatePrivileges(id, Arrays.asList(entryPrivilege(21L), entryPrivilege(22L)), null, "TestPlate");
            customRoles.updatePlatePrivileges(id, null, Arrays.asList(entryPrivilege(21L)), "TestPlate");
            Set<RelationObject> left = customRoles.getPrivilegesWithPlateName(id, "TestPlate");
            assertEquals(1, left.size());
            assertEquals(22L, left.iterator().next().getValue(Post.class));
        } finally {
            plates.remove("TestPlate");
        }
    }

    /** A privilege update of a role that is not there fails and leaves no session open. */
    @Test
    public void updateOfMissingRoleClosesItsSession() throws Exception {
        long id = newCustomRole("auditors").getId();
        // Sessions are counted before and after the call; openSessions closes its own connection
        // each time, so the two counts compare.
        int before = openSessions();
        try {
            // id + 100 names no saved role, since only one role exists in this test's database.
            customRoles.updateModulePrivileges(id + 100, Arrays.asList((RoleModulePrivilege) modulePrivilege(13L)), null);
            fail();
        } catch (DAOException e) {
            assertEquals("The Role is not existed!", e.getMessage());
        }
        assertEquals(before, openSessions());
    }

    private int openSessions() throws Exception {
        Connection con = PlatformDB.getDB().createConnection();
        try {
            // INFORMATION_SCHEMA.SYSTEM_SESSIONS lists the open HSQLDB sessions, including this
            // connection's own.
            ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS");
            rs.next();
            return rs.getInt(1);
        } finally {
            con.close();
        }
    }

    /**
     * Only the entry id is set, since plate privileges are given and taken by it.
     */
    private static RoleEntryPrivilege entryPrivilege(long entryId) {
        RoleEntryPrivilege p = new CustomRoleEntryPrivilege();
        p.setEntryid(entryId);
        return p;
    }

    /**
     * Sets view and authorized to 1; the read-back checks authorized.
     */
    private static CustomRoleModulePrivilege modulePrivilege(long moduleId) {
        CustomRoleModulePrivilege p = new CustomRoleModulePrivilege();
        p.setModuleid(moduleId);
        p.setView(1L);
        p.setAuthorized(1L);
        return p;
    }

    private static CustomRoleHomePagePrivilege homePagePrivilege(long homePageId) {
        CustomRoleHomePagePrivilege p = new CustomRoleHomePagePrivilege();
        p.setHomePageId(homePageId);
        p.setView(1L);
        return p;
    }

    /**
     * Sets page and write to 1 and design to 0; the read-back checks write.
     */
    private static CustomRoleTemplatePrivilege templatePrivilege(String path) {
        CustomRoleTemplatePrivilege p = new CustomRoleTemplatePrivilege();
        p.setPath(path);
        p.setPage(1L);
        p.setWrite(1L);
        p.setDesign(0L);
        return p;
    }
}
