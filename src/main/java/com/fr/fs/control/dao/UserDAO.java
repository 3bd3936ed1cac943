/*
 * Data access for users and their links: a user can hold jobs, each a department and post pair,
 * and custom roles, both handled as relation objects. Besides create, update and delete it offers
 * lookups by name, by name with password, and by mobile.
 */
package com.fr.fs.control.dao;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 用户的访问对象
 */
public interface UserDAO {

    void save(User user) throws Exception;

    boolean deleteByID(long id) throws Exception;

    /**
     * Overwrites name, password, real name, mobile and email together, so callers must pass
     * current values for fields they keep.
     */
    boolean update(long id, String username, String password, String realname, String mobile, String email) throws Exception;

    boolean update(long id, boolean male, Date birthday, String mobile, String email) throws Exception;

    boolean updatePassword(long id, String password) throws Exception;

    User findByID(long id) throws Exception;

    User findByUserName(String username) throws Exception;

    /**
     * Returns null when no user matches the pair; the platform implementation encodes the given
     * password and compares it with the stored one.
     */
    User findByUserNameAndPassWord(String username, String password) throws Exception;

    User findByMobile(String mobile) throws Exception;

    List<User> findAll() throws Exception;

    List<User> findAllSortByUserName() throws Exception;

    /**
     * 用户的部门职务, 每个关系对象带部门ID与职务ID
     */
    Set<RelationObject> getJobSet(long userId) throws Exception;

    /**
     * 部门职务下的用户的ID
     */
    Set<Long> getUserSet(long departmentId, long postId) throws Exception;

    boolean addJob(long userId, RelationObject job) throws Exception;

    boolean removeJob(long userId, RelationObject job) throws Exception;

    /**
     * 清除用户所有的部门职务, 返回用户ID, 用户不存在时返回-1
     */
    long removeJob(long userId) throws Exception;

    /**
     * 更新一条部门职务关系的用户与职务, 部门不变, 返回更新前的关系
     */
    RelationObject updateJob(long jobId, long userId, long postId) throws Exception;

    /**
     * 用户的自定义角色, 每个关系对象带角色ID
     */
    Set<RelationObject> getSRoleSet(long userId) throws Exception;

    /**
     * A null role gives false in the platform implementation, with no database access.
     */
    boolean addSRole(long userId, CustomRole role) throws Exception;

    boolean removeSRole(long userId, CustomRole role) throws Exception;
}
