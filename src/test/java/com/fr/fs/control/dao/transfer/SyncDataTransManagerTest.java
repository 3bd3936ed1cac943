/*
 * Checks the one-time move of sync data that an old fsconfig.xml holds inline under UerDataControl
 * into the platform HSQLDB tables. The test writes OLD_FSCONFIG into a temporary environment,
 * points FRContext at it and calls init on the configured control; it then reads each moved record
 * back through the HSQL DAOs and checks that the transferred flag is set both in memory and in the
 * file. A second init after a new user is saved checks that nothing is cleared or moved again.
 * tearDown shuts the platform database down after each test.
 */
package com.fr.fs.control.dao.transfer;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserDataControl;
import com.fr.fs.control.dao.hsqldb.HSQLCompanyRoleDAO;
import com.fr.fs.control.dao.hsqldb.HSQLCustomRoleDAO;
import com.fr.fs.control.dao.hsqldb.HSQLFavoriteNodeDAO;
import com.fr.fs.control.dao.hsqldb.HSQLUserDAO;
import com.fr.web.core.db.PlatformDB;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * 旧设置(isSyncTransferred为false)中内置的同步数据, 在同步控制启动时迁移到平台数据库, 只迁移一次
 */
public class SyncDataTransManagerTest {

    /**
     * A new folder for each test, deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each section holds rows of V values. Going by the assertions, the department, post and
     * company role rows with old id 0 are found under id 1 after the move, while user 1, custom
     * role 5, entry 9 and favorite entry 7 keep their numbers.
     */
    private static final String OLD_FSCONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<fsconfig useFS=\"true\" isSyncTransferred=\"false\">\n"
            + "<UerDataControl type=\"2\">\n"
            + "<TableUser><Row><V>1</V><V>alice</V><V>pw</V><V>Alice</V><V>alice@mail</V><V>139</V></Row></TableUser>\n"
            + "<Department><Row><V>0</V><V>-1</V><V>Sales</V><V>sales dept</V></Row></Department>\n"
            + "<Post><Row><V>Clerk</V><V>0</V></Row></Post>\n"
            + "<JRole><Row><V>0</V><V>Sales</V><V>Clerk</V><V>sales clerk</V><V>0</V><V>m</V></Row></JRole>\n"
            + "<CompanyRoleAndUserRelation><Row><V>1</V><V>0</V><V>0</V></Row></CompanyRoleAndUserRelation>\n"
            + "<SRole><Row><V>5</V><V>auditors</V><V>about auditors</V></Row></SRole>\n"
            + "<SRole_User><Row><V>0</V><V>5</V><V>alice</V><V>auditors</V></Row></SRole_User>\n"
            + "<JRolePrivilege><Row><V>0</V><V>0</V><V>1</V><V>9</V><V>1</V><V>1</V><V>0</V></Row></JRolePrivilege>\n"
            + "<SRoleTemplatePrivilege><Row><V>0</V><V>5</V><V>a.cpt</V><V>1</V><V>0</V><V>0</V><V>auditors</V></Row></SRoleTemplatePrivilege>\n"
            + "<favorateNode><Row><V>0</V><V>alice</V><V>1</V><V>7</V></Row></favorateNode>\n"
            + "</UerDataControl>\n"
            + "</fsconfig>\n";

    @After
    public void tearDown() throws Exception {
        // The connection is closed in finally even when SHUTDOWN fails.
        Connection con = PlatformDB.getDB().createConnection();
        try {
            con.createStatement().execute("SHUTDOWN");
        } finally {
            con.close();
        }
    }

    @Test
    public void oldSyncDataMovesIntoPlatformTablesOnce() throws Exception {
        File resources = new File(folder.getRoot(), "resources");
        resources.mkdirs();
        File config = new File(resources, "fsconfig.xml");
        Files.write(config.toPath(), OLD_FSCONFIG.getBytes(StandardCharsets.UTF_8));
        // The new Env makes FSConfig read the fsconfig.xml just written.
        FRContext.setCurrentEnv(new Env(folder.getRoot().getPath()));

        // Before init, the flag read from the file is false and the control is type 2.
        assertFalse(FSConfig.getProviderInstance().isSyncTransferred());
        UserDataControl control = FSConfig.getProviderInstance().getControl();
        assertEquals(2, control.getControlType());
        // 启动时 FSStart 启动设置中的用户数据控制
        control.init();

        // After init the flag is true both in memory and in the rewritten file.
        assertTrue(FSConfig.getProviderInstance().isSyncTransferred());
        assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains("isSyncTransferred=\"true\""));

        // alice keeps user id 1 and every field from her TableUser row.
        User alice = HSQLUserDAO.getInstance().findByUserName("alice");
        assertNotNull(alice);
        assertEquals(1L, alice.getId());
        assertEquals("pw", alice.getPassword());
        assertEquals("Alice", alice.getRealname());
        assertEquals("alice@mail", alice.getEmail());
        assertEquals("139", alice.getMobile());

        // Her one job joins the department and post, each now under id 1.
        Set<RelationObject> jobs = HSQLUserDAO.getInstance().getJobSet(1L);
        assertEquals(1, jobs.size());
        RelationObject job = jobs.iterator().next();
        assertEquals(1L, job.getValueID(Department.class));
        assertEquals(1L, job.getValueID(Post.class));

        // Company role 1 carries the entry privilege on entry 9 from the JRolePrivilege row.
        assertNotNull(HSQLCompanyRoleDAO.getInstance().findByID(1L));
        Set<RoleEntryPrivilege> entries = HSQLCompanyRoleDAO.getInstance().getEntryPrivileges(1L);
        assertEquals(1, entries.size());
        assertEquals(9L, entries.iterator().next().getEntryid());

        // Custom role 5 keeps its name, alice belongs to it, and its one template privilege is
        // a.cpt.
        assertEquals("auditors", HSQLCustomRoleDAO.getInstance().findByID(5L).getRolename());
        assertEquals(1, HSQLUserDAO.getInstance().getSRoleSet(1L).size());
        Set<RoleTemplatePrivilege> templates = HSQLCustomRoleDAO.getInstance().getTemplatePrivileges(5L);
        assertEquals(1, templates.size());
        assertEquals("a.cpt", templates.iterator().next().getPath());

        List<FavoriteNode> favorites = HSQLFavoriteNodeDAO.getInstance().findByUserID(1L);
        assertEquals(1, favorites.size());
        assertEquals(7L, favorites.get(0).getEntryid());

        // 已迁移: 再次启动不再清空与重迁
        User bob = new User("bob", "pw", "Bob", null, false, null, null, null);
        // bob is saved after the move; finding him after the second init shows the tables were not
        // cleared, and a single favorite shows alice's was not added twice.
        HSQLUserDAO.getInstance().save(bob);
        control.init();
        assertNotNull(HSQLUserDAO.getInstance().findByUserName("bob"));
        assertEquals(1, HSQLFavoriteNodeDAO.getInstance().findByUserID(1L).size());
    }
}
