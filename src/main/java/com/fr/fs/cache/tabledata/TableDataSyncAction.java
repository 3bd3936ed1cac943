/*
 * Reads rows from the data set configured in TableDataDAOControl and picks eight columns by their
 * configured indexes. It applies the rows either to the platform database through the user DAOs or
 * to the built-in table data kept by TableDataSyncDB. On the built-in path, departments, posts and
 * roles are written and the store is reloaded before users are written; user role links are then
 * reconciled on the reloaded store. Either path ends by clearing the decision cache and handing a
 * TableDataPersistenceAction to the persistence thread.
 */
package com.fr.fs.cache.tabledata;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.Job;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.control.UserDataControl;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.FSDAOManagerImpl;
import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 从设置的表数据同步用户: 按列序号取用户名, 密码, 姓名, 邮箱, 手机, 部门, 岗位与角色,
 * 已有的用户, 部门, 岗位和角色保留其ID, 表数据中没有的用户被去掉.
 * 同步方式(类型2)同步到平台数据库, 否则同步到设置中的内置表数据.
 */
public class TableDataSyncAction implements Runnable {

    /**
     * Parent ID for every department the sync creates or looks up, so all departments coming from
     * the table are top level.
     */
    private static final long TOP_DEPARTMENT_PID = -1;

    public void run() {
        work();
    }

    public void work() {
        TableDataDAOControl control = TableDataDAOControl.getInstance();
        int controlType = FSConfig.getProviderInstance().getControl().getControlType();
        // Control type 0, or no configured sync data set, means there is nothing to do.
        if (controlType == 0 || !control.hasSetTableDataSync()) {
            return;
        }
        try {
            EmbeddedTableData data = DatasourceManager.getProviderInstance().getTableData(control.getDsName()).createDataModel();
            List<String[]> rows = readRows(control, data);
            if (controlType == 2) {
                syncToPlatformDB(rows);
            } else {
                // Departments, posts and roles are written and reloaded before syncUsers runs, so
                // the store it reads already includes them.
                syncDepartmentsPostsAndRoles(control, rows);
                syncUsers(control, rows);
                TableDataSyncDB.getInstance().writeTableData();
            }
            // Cached decision data is cleared once the store has changed, so later reads load the
            // synced users and roles; saving the settings file runs on the persistence thread.
            DecisionCacheManager.getCacheExecutor().clearCache();
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 每行: 用户名, 密码, 姓名, 邮箱, 手机, 部门, 岗位, 角色; 用户名为空的行跳过
     */
    private List<String[]> readRows(TableDataDAOControl control, EmbeddedTableData data) {
        // This order fixes the row layout. An index of -1, or one past the last column, leaves
        // that slot null; for example, a role index of -1 makes row[7] null in every row.
        int[] indexes = new int[]{control.getUserNameIndex(), control.getPasswordIndex(), control.getNameIndex(),
                control.getEmailIndex(), control.getMobileIndex(), control.getDepartmentIndex(),
                control.getPostIndex(), control.getRoleIndex()};
        List<String[]> rows = new ArrayList<String[]>();
        for (int i = 0, n = data.getRowCount(); i < n; i++) {
            String[] row = new String[indexes.length];
            for (int k = 0; k < indexes.length; k++) {
                if (indexes[k] > -1 && indexes[k] < data.getColumnCount()) {
                    Object value = data.getValueAt(i, indexes[k]);
                    row[k] = value == null ? null : GeneralUtils.objectToString(value);
                }
            }
            if (StringUtils.isNotBlank(row[0])) {
                rows.add(row);
            }
        }
        return rows;
    }

    private void syncDepartmentsPostsAndRoles(TableDataDAOControl control, List<String[]> rows) throws Exception {
        TableDataSyncDBProvider db = TableDataSyncDB.getInstance();
        Map<String, Department> departments = new LinkedHashMap<String, Department>();
        long maxDepartmentId = 0;
        for (Department department : db.findAllDepartment()) {
            // Keyed by name followed by parent ID; for example, "Sales" at the top level gives
            // "Sales-1", so the same name under another parent stays a separate entry.
            departments.put(department.getName() + department.getPid(), department);
            maxDepartmentId = Math.max(maxDepartmentId, department.getId());
        }
        Map<String, Long> posts = new LinkedHashMap<String, Long>();
        long maxPostId = 0;
        for (Post post : db.findAllPost()) {
            posts.put(post.getPostname(), post.getId());
            maxPostId = Math.max(maxPostId, post.getId());
        }
        Map<Long, CustomRole> roles = new LinkedHashMap<Long, CustomRole>();
        Map<String, CustomRole> roleNames = new HashMap<String, CustomRole>();
        // New sync roles count down. With no existing role below SYNCROLEIDSTARTINGID + 1, the
        // first new role gets SYNCROLEIDSTARTINGID and the next one is one less; otherwise
        // numbering continues below the lowest existing ID.
        long minRoleId = TableDataSyncDB.SYNCROLEIDSTARTINGID + 1;
        for (Object obj : db.findAllSRole()) {
            CustomRole role = (CustomRole) obj;
            roles.put(role.getId(), role);
            roleNames.put(role.getRolename(), role);
            minRoleId = Math.min(minRoleId, role.getId());
        }
        // The maps were seeded from the store and nothing is removed, so entries the table no
        // longer names are kept. Only unseen names get new IDs: above the current maximum for
        // departments and posts, below the minimum for roles.
        for (String[] row : rows) {
            String dpName = row[5];
            if (StringUtils.isNotBlank(dpName) && !departments.containsKey(dpName + TOP_DEPARTMENT_PID)) {
                departments.put(dpName + TOP_DEPARTMENT_PID, new Department(++maxDepartmentId, dpName, StringUtils.EMPTY, TOP_DEPARTMENT_PID));
            }
            if (StringUtils.isNotBlank(row[6]) && !posts.containsKey(row[6])) {
                posts.put(row[6], ++maxPostId);
            }
            if (StringUtils.isNotBlank(row[7]) && !roleNames.containsKey(row[7])) {
                CustomRole role = new CustomRole(--minRoleId);
                role.setRolename(row[7]);
                role.setSync(true);
                roles.put(role.getId(), role);
                roleNames.put(role.getRolename(), role);
            }
        }
        control.writeDepartmentTableData(departments.entrySet());
        control.writePostTableData(posts.entrySet());
        control.writeSRoleTableData(roles.entrySet());
        reload();
    }

    private void syncUsers(TableDataDAOControl control, List<String[]> rows) throws Exception {
        TableDataSyncDBProvider db = TableDataSyncDB.getInstance();
        long maxUserId = 0;
        for (User user : db.findAllUser()) {
            maxUserId = Math.max(maxUserId, user.getId());
        }
        Map<Long, TableDataUser> users = new LinkedHashMap<Long, TableDataUser>();
        Map<String, TableDataUser> userNames = new HashMap<String, TableDataUser>();
        for (String[] row : rows) {
            // Rows with the same user name are merged. The first row sets password, name, email
            // and mobile; later rows only add jobs and roles.
            TableDataUser tdUser = userNames.get(row[0]);
            if (tdUser == null) {
                User old = db.findUserByUserName(row[0]);
                // An existing user keeps its ID; a new user gets the next ID above the current
                // maximum.
                tdUser = new TableDataUser(old == null ? ++maxUserId : old.getId(), row[0], row[1]);
                tdUser.setName(row[2]);
                tdUser.setEmail(row[3]);
                tdUser.setMobile(row[4]);
                users.put(tdUser.getId(), tdUser);
                userNames.put(row[0], tdUser);
            }
            // A job needs both a department and a post; a row with only one of them adds no job.
            if (StringUtils.isNotBlank(row[5]) && StringUtils.isNotBlank(row[6])) {
                tdUser.addJob(row[5], row[6], TOP_DEPARTMENT_PID);
            }
            if (StringUtils.isNotBlank(row[7])) {
                tdUser.addSrole(row[7]);
            }
        }
        control.writeUserTableData(users.entrySet());
        reload();
        // Fetched again because reload released the previous instance.
        db = TableDataSyncDB.getInstance();
        for (TableDataUser tdUser : users.values()) {
            Set<Long> wanted = new HashSet<Long>();
            for (Iterator<CustomRole> it = tdUser.getSroleIterator(); it.hasNext(); ) {
                CustomRole role = it.next();
                wanted.add(role.getId());
                db.addSRole(tdUser.getUserName(), role);
            }
            for (RelationObject ro : db.findSRoleByUserName(tdUser.getUserName())) {
                // Only roles with IDs at or below SYNCROLEIDSTARTINGID, the range given to sync
                // roles, are removed when the user's rows no longer name them; roles with higher
                // IDs are left alone.
                if (ro.getId() <= TableDataSyncDB.SYNCROLEIDSTARTINGID && !wanted.contains(ro.getId())) {
                    db.removeSRole(tdUser.getUserName(), db.findSRoleBySRoleID(ro.getId()));
                }
            }
        }
    }

    /**
     * 同步到平台数据库: 用户按用户名增改删, 缺少的部门, 岗位与角色新建, 用户的职务与表数据中角色的成员关系与表数据一致
     */
    private void syncToPlatformDB(List<String[]> rows) throws Exception {
        UserDataControl control = FSConfig.getProviderInstance().getControl();
        UserDAO userDAO = control.getUserDAO();
        Map<String, Set<Job>> jobs = new LinkedHashMap<String, Set<Job>>();
        Map<String, Set<String>> roles = new HashMap<String, Set<String>>();
        Set<String> syncRoleNames = new HashSet<String>();
        for (String[] row : rows) {
            User user = userDAO.findByUserName(row[0]);
            // A new user is built with ID -1 and saved with the fields of its first row.
            if (user == null) {
                user = new User(-1);
                user.setUsername(row[0]);
                user.setPassword(row[1]);
                user.setRealname(row[2]);
                user.setEmail(row[3]);
                user.setMobile(row[4]);
                userDAO.save(user);
            } else if (!jobs.containsKey(row[0])) {
                userDAO.update(user.getId(), row[0], row[1] == null ? user.getPassword() : row[1], row[2], row[4], row[3]);
            }
            // jobs also serves as the set of user names in the table; the loop below deletes every
            // platform user missing from it.
            if (!jobs.containsKey(row[0])) {
                jobs.put(row[0], new HashSet<Job>());
                roles.put(row[0], new HashSet<String>());
            }
            if (StringUtils.isNotBlank(row[5]) && StringUtils.isNotBlank(row[6])) {
                jobs.get(row[0]).add(new Job(findOrSaveDepartment(control, row[5]).getId(), findOrSavePost(control, row[6]).getId()));
            }
            if (StringUtils.isNotBlank(row[7])) {
                roles.get(row[0]).add(row[7]);
                syncRoleNames.add(row[7]);
            }
        }
        for (User user : userDAO.findAll()) {
            if (!jobs.containsKey(user.getUsername())) {
                userDAO.deleteByID(user.getId());
                continue;
            }
            Set<Job> wanted = jobs.get(user.getUsername());
            for (RelationObject job : userDAO.getJobSet(user.getId())) {
                // remove returns false for a stored job the table does not list, and that job is
                // removed; whatever is left in wanted after the loop is added. Matching goes
                // through Job's equals.
                if (!wanted.remove(new Job(job.getValueID(Department.class), job.getValueID(Post.class)))) {
                    userDAO.removeJob(user.getId(), job);
                }
            }
            for (Job job : wanted) {
                userDAO.addJob(user.getId(), RelationObject.getInstance(new DAOBean[]{new Department(job.getDepartmentID()), new Post(job.getPostID())}));
            }
            Set<String> wantedRoles = roles.get(user.getUsername());
            for (RelationObject ro : userDAO.getSRoleSet(user.getId())) {
                CustomRole role = control.getCustomRoleDAO().findByID(ro.getValueID(CustomRole.class));
                // A role is removed only when this user's rows don't name it and some row names it
                // for another user. A role never in the role column stays. remove also drops
                // matched names, so only missing roles are added below.
                if (role != null && !wantedRoles.remove(role.getRolename()) && syncRoleNames.contains(role.getRolename())) {
                    userDAO.removeSRole(user.getId(), role);
                }
            }
            for (String roleName : wantedRoles) {
                userDAO.addSRole(user.getId(), findOrSaveRole(control, roleName));
            }
        }
    }

    /**
     * Looks the department up by name at the top level, and saves a new one through a fresh DAO
     * session when it is absent.
     */
    private Department findOrSaveDepartment(UserDataControl control, String name) throws Exception {
        Department department = control.getDepartmentDAO().findByNameAndPid(name, TOP_DEPARTMENT_PID);
        if (department == null) {
            department = new Department(-1, name, StringUtils.EMPTY, TOP_DEPARTMENT_PID);
            saveBean(department);
        }
        return department;
    }

    private Post findOrSavePost(UserDataControl control, String name) throws Exception {
        Post post = control.getPostDAO().findByPostName(name);
        if (post == null) {
            post = new Post(name, StringUtils.EMPTY);
            post.setId(-1);
            saveBean(post);
        }
        return post;
    }

    /**
     * New roles are marked sync, like the roles created for the built-in table data.
     */
    private CustomRole findOrSaveRole(UserDataControl control, String name) throws Exception {
        CustomRole role = control.getCustomRoleDAO().findByRoleName(name);
        if (role == null) {
            role = new CustomRole(-1);
            role.setRolename(name);
            role.setSync(true);
            control.getCustomRoleDAO().save(role);
        }
        return role;
    }

    private void saveBean(DAOBean bean) {
        FSDAOManagerImpl.getInstance().createSession().save(bean);
    }

    /**
     * Releases the shared store and reinitializes the instance that getInstance then returns, so
     * it reads the freshly written table data.
     */
    private void reload() throws Exception {
        TableDataSyncDB.release();
        TableDataSyncDB.getInstance().reinit();
    }
}
