/*
 * Keeps users in the platform database along with their jobs and custom roles. Plain create,
 * delete and lookups open one session per call, and updates load the stored user, change chosen
 * fields and write it back, returning false for an unknown ID. Jobs and roles go through a
 * DAOHashSet bound to one user and one relation, whose add and remove change the link rows.
 * updateJob alone reads the link table with raw JDBC to learn a job's current user, department and
 * post before moving it in one transaction.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.dao.PlatformDataAccessObject;
import com.fr.general.ComparatorUtils;
import com.fr.stable.CodeUtils;
import com.fr.web.core.db.PlatformDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 平台数据库中的用户, 以及用户的部门职务与自定义角色
 */
public class HSQLUserDAO extends PlatformDataAccessObject implements UserDAO {

    /**
     * Built eagerly when the class loads.
     */
    private static HSQLUserDAO instance = new HSQLUserDAO();

    public static HSQLUserDAO getInstance() {
        return instance;
    }

    public void save(User user) throws Exception {
        createSession().save(user);
    }

    public boolean deleteByID(long id) throws Exception {
        return createSession().delete(User.class, id);
    }

    /**
     * Replaces all five fields; the password is stored exactly as passed, with no encoding here,
     * so callers must pass it already in stored form.
     */
    public boolean update(long id, String username, String password, String realname, String mobile, String email) throws Exception {
        DataAccessObjectSession session = createSession();
        User user = (User) session.load(User.class, id);
        if (user == null) {
            return false;
        }
        user.setUsername(username);
        user.setPassword(password);
        user.setRealname(realname);
        user.setMobile(mobile);
        user.setEmail(email);
        return session.update(user);
    }

    /**
     * 个人信息中只有手机与邮箱存在表中
     */
    public boolean update(long id, boolean male, Date birthday, String mobile, String email) throws Exception {
        DataAccessObjectSession session = createSession();
        User user = (User) session.load(User.class, id);
        if (user == null) {
            return false;
        }
        user.setMobile(mobile);
        user.setEmail(email);
        return session.update(user);
    }

    /**
     * Stores the password as passed, like the full update; an unknown ID gives false.
     */
    public boolean updatePassword(long id, String password) throws Exception {
        DataAccessObjectSession session = createSession();
        User user = (User) session.load(User.class, id);
        if (user == null) {
            return false;
        }
        user.setPassword(password);
        return session.update(user);
    }

    public User findByID(long id) throws Exception {
        return (User) createSession().load(User.class, id);
    }

    public User findByUserName(String username) throws Exception {
        // First user whose username equals the argument, or null.
        return findOne("username", username);
    }

    /**
     * 密码按用户控制的加密方式或SHA-256加密后与表中的相同
     */
    public User findByUserNameAndPassWord(String username, String password) throws Exception {
        // A null password or an unknown username returns null before any encoding runs.
        User user = findByUserName(username);
        if (user == null || password == null) {
            return null;
        }
        String stored = user.getPassword();
        // Accepts a match under either scheme: first the user control's encoding, which also takes
        // the username, then CodeUtils.customPasswordEncode, so rows stored with either scheme
        // still match.
        if (ComparatorUtils.equals(UserControl.getInstance().encodePassword(password, username), stored)
                || ComparatorUtils.equals(CodeUtils.customPasswordEncode(password), stored)) {
            return user;
        }
        return null;
    }

    public User findByMobile(String mobile) throws Exception {
        return findOne("mobile", mobile);
    }

    /**
     * Shared by the name and mobile lookups: first row whose field equals value, or null when none
     * does.
     */
    private User findOne(String field, String value) throws Exception {
        List list = createSession().listByFieldValue(User.class, field, value);
        return list.isEmpty() ? null : (User) list.get(0);
    }

    public List<User> findAll() throws Exception {
        return createSession().list(User.class);
    }

    /**
     * Sorts the list returned by findAll in place and returns that same list.
     */
    public List<User> findAllSortByUserName() throws Exception {
        List<User> list = findAll();
        Collections.sort(list, new Comparator<User>() {
            public int compare(User o1, User o2) {
                // Natural String order, so uppercase names sort before lowercase; String.valueOf
                // turns a null username into the text null, so it sorts as that word instead of
                // throwing.
                return String.valueOf(o1.getUsername()).compareTo(String.valueOf(o2.getUsername()));
            }
        });
        return list;
    }

    /**
     * Builds the user's job set on a new session and returns its contents.
     */
    public Set<RelationObject> getJobSet(long userId) throws Exception {
        return new DAOHashSet(createSession(), EntityDAOConstants.USER.RELATION_JOB, User.class, userId).toSet();
    }

    /**
     * Loads every user and post link of the department, then keeps the user IDs whose post
     * matches. Example: department 4 linked as (user 7, post 2) and (user 9, post 3), with postId
     * 2, gives {7}; no match gives an empty set.
     */
    public Set<Long> getUserSet(long departmentId, long postId) throws Exception {
        Set<Long> set = new HashSet<Long>();
        Set<RelationObject> users = new DAOHashSet(createSession(), EntityDAOConstants.DEPARTMENT.USER_POST_RELATION_MAPPER,
                Department.class, departmentId).toSet();
        for (RelationObject ro : users) {
            if (ro.getValueID(Post.class) == postId) {
                set.add(ro.getValueID(User.class));
            }
        }
        return set;
    }

    public boolean addJob(long userId, RelationObject job) throws Exception {
        // Binds a set to the user on a new session and adds the job there; no transaction is
        // begun.
        return new DAOHashSet(createSession(), EntityDAOConstants.USER.RELATION_JOB, User.class, userId).add(job);
    }

    public boolean removeJob(long userId, RelationObject job) throws Exception {
        return new DAOHashSet(createSession(), EntityDAOConstants.USER.RELATION_JOB, User.class, userId).remove(job);
    }

    /**
     * Removes every job link of one user in a single transaction. Returns -1 before touching any
     * link when the user does not exist, otherwise returns the same userId.
     */
    public long removeJob(long userId) throws Exception {
        DataAccessObjectSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            if (session.load(User.class, userId) == null) {
                return -1;
            }
            DAOHashSet jobs = new DAOHashSet(session, EntityDAOConstants.USER.RELATION_JOB, User.class, userId);
            // Iterates the set given by toSet while removing each job through jobs.
            for (Object job : jobs.toSet()) {
                jobs.remove(job);
            }
            session.commit();
            return userId;
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * 部门职务关系jobId换成用户userId与职务postId, 部门不变
     *
     * @return 更新前的关系(用户, 部门, 职务), 没有这个关系时为null
     */
    public RelationObject updateJob(long jobId, long userId, long postId) throws Exception {
        // This order fixes both the column order of the select and the positions in old: 0 user, 1
        // department, 2 post.
        Class[] classes = new Class[]{User.class, Department.class, Post.class};
        Long[] old = new Long[3];
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = PlatformDB.getDB().createConnection();
            Dialect d = DialectFactory.generateDialect(con);
            // Builds SELECT of each class's link column FROM the link table of the three classes
            // WHERE id = ?, with names quoted through the connection's dialect.
            StringBuilder sql = new StringBuilder("SELECT ");
            for (int i = 0; i < classes.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(d.column2SQL(DataAccessObjectSession.linkColumnName(classes[i])));
            }
            sql.append(" FROM ").append(d.table2SQL(DataAccessObjectSession.linkTableName(classes)))
                    .append(" WHERE ").append(d.column2SQL("id")).append(" = ?");
            ps = con.prepareStatement(sql.toString());
            ps.setLong(1, jobId);
            rs = ps.executeQuery();
            // No row for jobId means there is no such job: null is returned and the finally block
            // still closes the JDBC resources.
            if (!rs.next()) {
                return null;
            }
            for (int i = 0; i < classes.length; i++) {
                // JDBC getLong gives 0 for a SQL NULL column.
                old[i] = rs.getLong(i + 1);
            }
        } finally {
            // The JDBC connection is closed before the DAO session opens, so the read and the
            // change below run on separate connections.
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
            DBUtils.closeConnection(con);
        }
        DataAccessObjectSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            // Removes the old department and post pair from the old user, then adds the same
            // department with the new post to the new user, both in one transaction. Example: job
            // 12 as (user 5, department 3, post 8), called with userId 6 and postId 9, leaves user
            // 6 holding (department 3, post 9).
            new DAOHashSet(session, EntityDAOConstants.USER.RELATION_JOB, User.class, old[0]).remove(
                    RelationObject.getInstance(new DAOBean[]{new Department(old[1]), new Post(old[2])}));
            new DAOHashSet(session, EntityDAOConstants.USER.RELATION_JOB, User.class, userId).add(
                    RelationObject.getInstance(new DAOBean[]{new Department(old[1]), new Post(postId)}));
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            // Rethrown after rollback so callers still see the failure.
            throw e;
        } finally {
            closeSession(session);
        }
        // Built from the values read before the change, with jobId as the relation's ID, so
        // callers get the former user, department and post.
        return RelationObject.getInstance(jobId, ClassArrayKey.getInstance(classes), old, false);
    }

    public Set<RelationObject> getSRoleSet(long userId) throws Exception {
        // Builds the user's custom role set on a new session and returns its contents.
        return new DAOHashSet(createSession(), EntityDAOConstants.USER.RELATION_ROLE, User.class, userId).toSet();
    }

    public boolean addSRole(long userId, CustomRole role) throws Exception {
        // A null role gives false without opening a session, because the && stops before the set
        // is built; removeSRole below works the same way.
        return role != null && new DAOHashSet(createSession(), EntityDAOConstants.USER.RELATION_ROLE, User.class, userId).add(role);
    }

    public boolean removeSRole(long userId, CustomRole role) throws Exception {
        return role != null && new DAOHashSet(createSession(), EntityDAOConstants.USER.RELATION_ROLE, User.class, userId).remove(role);
    }
}
