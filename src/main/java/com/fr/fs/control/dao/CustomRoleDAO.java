/*
 * Data access for custom roles: create, update, lookup by ID or name, user membership and sort
 * order reset, on top of the shared role privilege operations.
 */
package com.fr.fs.control.dao;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;

import java.util.List;
import java.util.Set;

/**
 * 自定义角色的访问对象
 */
public interface CustomRoleDAO extends RoleDAO {

    void save(CustomRole role) throws Exception;

    boolean deleteByID(long id) throws Exception;

    boolean update(CustomRole role) throws Exception;

    /**
     * Changes only the name, leaving description and sort index as stored.
     */
    boolean updateRoleName(long id, String roleName) throws Exception;

    CustomRole findByID(long id) throws Exception;

    List<CustomRole> findAll() throws Exception;

    CustomRole findByRoleName(String roleName) throws Exception;

    /**
     * 角色的用户, contain为true时关系对象带用户本身, 否则只带用户ID
     */
    Set<RelationObject> getUserSet(long roleId, boolean contain) throws Exception;

    /**
     * Adds or removes a whole set of users for one role; the platform implementation applies the
     * set in one transaction.
     */
    void addUsers(long roleId, Set<User> users) throws Exception;

    void removeUsers(long roleId, Set<User> users) throws Exception;

    /**
     * Declares no exception, so implementations handle lookup failures themselves; the platform
     * one logs them and answers false.
     */
    boolean isUserInRole(long roleId, long userId);

    void resetSortIndex() throws Exception;
}
