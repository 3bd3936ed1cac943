/*
 * Keeps one user in table data sync: plain account fields plus sets of jobs and custom roles.
 * addJob and addSrole resolve names through the TableDataSyncDB singleton and quietly add nothing
 * when a name is not found. Each set is guarded by its own monitor, and the iterators return
 * snapshots, so readers never hold the lock while iterating.
 */
package com.fr.fs.cache.tabledata;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.Job;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 表数据同步中的一个用户, 带其职务与自定义角色
 */
public class TableDataUser {

    private long id;
    private String userName;
    private String password;
    private String name;
    private String email;
    private String mobile;
    /**
     * Insertion order is kept; whether two jobs count as duplicates rests on Job's equals.
     */
    private final Set<Job> jobs = new LinkedHashSet<Job>();
    private final Set<CustomRole> sroles = new LinkedHashSet<CustomRole>();

    public TableDataUser(long id, String userName, String password) {
        this.id = id;
        this.userName = userName;
        this.password = password;
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Builds a new User on every call, with no jobs or roles; changes to it do not reach this
     * object.
     */
    public User getUser() {
        User user = new User(id);
        user.setUsername(userName);
        user.setPassword(password);
        user.setRealname(name);
        user.setEmail(email);
        user.setMobile(mobile);
        return user;
    }

    /**
     * 按部门名, 父部门ID与岗位名加入职务, 部门或岗位不存在时不加
     */
    public void addJob(String dpName, String postName, long pid) throws CloneNotSupportedException {
        // Both lookups run before the lock is taken, so a slow lookup never holds up other job
        // changes.
        Department department = TableDataSyncDB.getInstance().findDepartmentByDPNameAndPid(dpName, pid);
        Post post = TableDataSyncDB.getInstance().findPostByPostName(postName);
        if (department != null && post != null) {
            synchronized (jobs) {
                jobs.add(new Job(department.getId(), post.getId()));
            }
        }
    }

    public void removeJob(long departmentId, long postId) {
        synchronized (jobs) {
            // Matches only if Job's equals compares the two ids, since a fresh Job is built for
            // the lookup.
            jobs.remove(new Job(departmentId, postId));
        }
    }

    public Iterator<Job> getJobIterator() {
        synchronized (jobs) {
            // Copies under the lock, so later changes neither show up nor break an iteration in
            // progress.
            return new LinkedHashSet<Job>(jobs).iterator();
        }
    }

    public void addSrole(String roleName) throws CloneNotSupportedException {
        CustomRole role = TableDataSyncDB.getInstance().findSRoleBySRoleName(roleName);
        if (role != null) {
            synchronized (sroles) {
                sroles.add(role);
            }
        }
    }

    public void removeSrole(long roleId) {
        synchronized (sroles) {
            // Removes every role with that id, not just the first.
            for (Iterator<CustomRole> it = sroles.iterator(); it.hasNext(); ) {
                if (it.next().getId() == roleId) {
                    it.remove();
                }
            }
        }
    }

    public Iterator<CustomRole> getSroleIterator() {
        synchronized (sroles) {
            return new LinkedHashSet<CustomRole>(sroles).iterator();
        }
    }
}
