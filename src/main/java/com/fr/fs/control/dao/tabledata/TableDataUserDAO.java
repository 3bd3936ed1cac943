/*
 * Implements UserDAO on TableDataSyncDB, whose updateTableDataUser takes username, password, real
 * name, mobile and email all in one call. The narrower updates therefore read the current user and
 * send its other fields back unchanged. Role membership is reached through the username rather
 * than the ID, and jobs travel as RelationObject pairs of a Department and a Post.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.Job;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.UserDAO;
import com.fr.general.ComparatorUtils;
import com.fr.stable.CodeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 基于数据集的用户DAO
 */
public class TableDataUserDAO implements UserDAO {
    private static TableDataUserDAO instance;

    public static TableDataUserDAO getInstance() {
        if (instance == null) {
            instance = new TableDataUserDAO();
        }
        return instance;
    }

    public void save(User user) throws Exception {
        TableDataSyncDB.getInstance().addUser(user);
    }

    /**
     * Returns true whatever deleteUser did, including for an unknown ID.
     */
    public boolean deleteByID(long id) throws Exception {
        TableDataSyncDB.getInstance().deleteUser(id);
        return true;
    }

    public boolean update(long id, String username, String password, String realname, String mobile, String email) throws Exception {
        return TableDataSyncDB.getInstance().updateTableDataUser(id, username, password, realname, mobile, email);
    }

    /**
     * 数据集用户没有性别与生日, 只更新手机与邮箱
     */
    public boolean update(long id, boolean male, Date birthday, String mobile, String email) throws Exception {
        // Username, password and real name come from the stored record so they stay as they are;
        // an unknown ID gives false with no write.
        User user = findByID(id);
        return user != null && TableDataSyncDB.getInstance().updateTableDataUser(id, user.getUsername(), user.getPassword(), user.getRealname(), mobile, email);
    }

    public boolean updatePassword(long id, String password) throws Exception {
        // The password is stored as passed, with no encoding here, and every other field is copied
        // from the current record; an unknown ID gives false.
        User user = findByID(id);
        return user != null && TableDataSyncDB.getInstance().updateTableDataUser(id, user.getUsername(), password, user.getRealname(), user.getMobile(), user.getEmail());
    }

    public User findByID(long id) throws Exception {
        return TableDataSyncDB.getInstance().findUserByUserId(id);
    }

    public User findByUserName(String username) throws Exception {
        return TableDataSyncDB.getInstance().findUserByUserName(username);
    }

    /**
     * 密码按数据集的加密方式或SHA-256加密后与数据集中的相同
     */
    public User findByUserNameAndPassWord(String username, String password) throws Exception {
        // An unknown user and a null password both give null before any encoding is tried.
        User user = findByUserName(username);
        if (user == null || password == null) {
            return null;
        }
        String stored = user.getPassword();
        // Either of two encodings may match: encodePassword, which is also given the username, or
        // customPasswordEncode; a wrong password and an unknown user both return null, so callers
        // cannot tell them apart.
        if (ComparatorUtils.equals(UserControl.getInstance().encodePassword(password, username), stored)
                || ComparatorUtils.equals(CodeUtils.customPasswordEncode(password), stored)) {
            return user;
        }
        return null;
    }

    public User findByMobile(String mobile) throws Exception {
        return TableDataSyncDB.getInstance().findUserByMobile(mobile);
    }

    public List<User> findAll() throws Exception {
        return TableDataSyncDB.getInstance().findAllUser();
    }

    public List<User> findAllSortByUserName() throws Exception {
        // Sorts a copy with plain String.compareTo, and String.valueOf turns a null name into the
        // text null instead of throwing. Example: Bob, null, alice sorts as Bob, alice, null,
        // since upper case comes before lower case.
        List<User> users = new ArrayList<User>(findAll());
        Collections.sort(users, new Comparator<User>() {
            public int compare(User o1, User o2) {
                return String.valueOf(o1.getUsername()).compareTo(String.valueOf(o2.getUsername()));
            }
        });
        return users;
    }

    public Set<RelationObject> getJobSet(long userId) throws Exception {
        Set<RelationObject> set = new HashSet<RelationObject>();
        // A null iterator yields an empty set; each Job becomes a RelationObject built from a
        // Department and a Post made from the job's department and post IDs.
        Iterator it = TableDataSyncDB.getInstance().findJobsByUserId(userId);
        while (it != null && it.hasNext()) {
            Job job = (Job) it.next();
            set.add(RelationObject.getInstance(new DAOBean[]{new Department(job.getDepartmentID()), new Post(job.getPostID())}));
        }
        return set;
    }

    public Set<Long> getUserSet(long departmentId, long postId) throws Exception {
        Department department = TableDataSyncDB.getInstance().findDepartmentByID(departmentId);
        // The post is turned into its name because findUserSetByDpAndPost matches by name; a
        // missing department or post name gives a new empty set instead of a query.
        String postName = TableDataSyncDB.getInstance().findPostNameById(postId);
        if (department == null || postName == null) {
            return new HashSet<Long>();
        }
        return TableDataSyncDB.getInstance().findUserSetByDpAndPost(department, postName);
    }

    public boolean addJob(long userId, RelationObject job) throws Exception {
        // The department and post IDs are pulled out of the relation by class before the call.
        return TableDataSyncDB.getInstance().addJob2User(userId, job.getValueID(Department.class), job.getValueID(Post.class));
    }

    public boolean removeJob(long userId, RelationObject job) throws Exception {
        // True means the user exists; whether the job was there is not checked.
        if (findByID(userId) == null) {
            return false;
        }
        TableDataSyncDB.getInstance().removeJobFromUser(userId, job);
        return true;
    }

    public long removeJob(long userId) throws Exception {
        if (findByID(userId) == null) {
            return -1;
        }
        // getJobSet builds a new set, so removing jobs inside this loop does not alter the
        // collection being iterated; returns -1 for an unknown user, else the user ID.
        for (RelationObject job : getJobSet(userId)) {
            TableDataSyncDB.getInstance().removeJobFromUser(userId, job);
        }
        return userId;
    }

    /**
     * 数据集中的部门职务关系没有自己的ID, 不能按关系更新
     */
    public RelationObject updateJob(long jobId, long userId, long postId) throws Exception {
        return null;
    }

    public Set<RelationObject> getSRoleSet(long userId) throws Exception {
        // Roles are looked up by username; an unknown user gives a new empty set.
        User user = findByID(userId);
        if (user == null) {
            return new HashSet<RelationObject>();
        }
        return TableDataSyncDB.getInstance().findSRoleByUserName(user.getUsername());
    }

    public boolean addSRole(long userId, CustomRole role) throws Exception {
        User user = findByID(userId);
        return user != null && TableDataSyncDB.getInstance().addSRole(user.getUsername(), role);
    }

    public boolean removeSRole(long userId, CustomRole role) throws Exception {
        User user = findByID(userId);
        // A null role returns false before TableDataSyncDB is reached.
        return user != null && role != null && TableDataSyncDB.getInstance().removeSRole(user.getUsername(), role);
    }
}
