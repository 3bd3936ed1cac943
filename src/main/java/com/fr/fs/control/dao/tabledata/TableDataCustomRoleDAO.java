/*
 * Implements CustomRoleDAO by forwarding each DAO method to the shared TableDataSyncDB instance,
 * fetched anew on every call, so this class keeps no role data of its own. For most kinds of
 * privilege the reads and updates come in pairs, one keyed by role ID and one by role name, and
 * both pass their arguments to TableDataSyncDB unchanged. Deletion and the user changes that take
 * a role ID first look the role up and skip the work when it is missing. removeTemplatePrivileges
 * is the one method here that also wakes the persistence thread.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.data.dao.RelationObject;
import com.fr.data.dao.UniqueViolationException;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.tabledata.TableDataPersistenceAction;
import com.fr.fs.cache.tabledata.TableDataSyncAndPersistenceThreadHolder;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.CustomRoleDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 基于数据集的自定义角色DAO
 */
public class TableDataCustomRoleDAO implements CustomRoleDAO {
    /**
     * Lazily created by getInstance; stays null until the first call.
     */
    private static TableDataCustomRoleDAO instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards; with no
     * state besides this field, one instance serves every caller.
     */
    public static TableDataCustomRoleDAO getInstance() {
        if (instance == null) {
            instance = new TableDataCustomRoleDAO();
        }
        return instance;
    }

    /**
     * 保存角色, 角色名已存在时抛出异常
     */
    public void save(CustomRole role) throws Exception {
        // A false result from addSRole is turned into a UniqueViolationException carrying the role
        // name, so a rejected save shows up as an exception rather than a return value.
        if (!TableDataSyncDB.getInstance().addSRole(role)) {
            throw new UniqueViolationException("Custom role " + role.getRolename() + " already exists!");
        }
    }

    /**
     * The role is fetched first because removeSRole takes the role object; an unknown ID yields
     * false through the short-circuit, and removeSRole is never called.
     */
    public boolean deleteByID(long id) throws Exception {
        CustomRole role = TableDataSyncDB.getInstance().findSRoleBySRoleID(id);
        return role != null && TableDataSyncDB.getInstance().removeSRole(role);
    }

    /**
     * The boolean from updateSRole is passed straight back; unlike deleteByID, no existence check
     * is made here.
     */
    public boolean update(CustomRole role) throws Exception {
        return TableDataSyncDB.getInstance().updateSRole(role);
    }

    /**
     * Renames by ID without reading the role first; the result from TableDataSyncDB is returned
     * unchanged.
     */
    public boolean updateRoleName(long id, String roleName) throws Exception {
        return TableDataSyncDB.getInstance().updateSRoleName(id, roleName);
    }

    public CustomRole findByID(long id) throws Exception {
        return TableDataSyncDB.getInstance().findSRoleBySRoleID(id);
    }

    /**
     * Copies the untyped collection from findAllSRole into a new typed list, casting each element;
     * a non-CustomRole element raises ClassCastException, and callers may change the returned list
     * without touching the source collection.
     */
    public List<CustomRole> findAll() throws Exception {
        List<CustomRole> roles = new ArrayList<CustomRole>();
        for (Object role : TableDataSyncDB.getInstance().findAllSRole()) {
            roles.add((CustomRole) role);
        }
        return roles;
    }

    public CustomRole findByRoleName(String roleName) throws Exception {
        return TableDataSyncDB.getInstance().findSRoleBySRoleName(roleName);
    }

    /**
     * The contain flag is handed through untouched; its meaning is settled inside
     * findUserSetBySRoleId.
     */
    public Set<RelationObject> getUserSet(long roleId, boolean contain) throws Exception {
        return TableDataSyncDB.getInstance().findUserSetBySRoleId(roleId, contain);
    }

    /**
     * An unknown role ID is ignored silently, with nothing added and no exception, so callers
     * cannot tell this case from success.
     */
    public void addUsers(long roleId, Set<User> users) throws Exception {
        CustomRole role = TableDataSyncDB.getInstance().findSRoleBySRoleID(roleId);
        if (role != null) {
            TableDataSyncDB.getInstance().addUsersToSRole(role, users);
        }
    }

    /**
     * Same silent skip for an unknown role as addUsers; removeUsersFromSRole takes the users
     * before the role, the reverse of addUsersToSRole.
     */
    public void removeUsers(long roleId, Set<User> users) throws Exception {
        CustomRole role = TableDataSyncDB.getInstance().findSRoleBySRoleID(roleId);
        if (role != null) {
            TableDataSyncDB.getInstance().removeUsersFromSRole(users, role);
        }
    }

    /**
     * The interface gives roleId first, but TableDataSyncDB.isUserInRole takes userId first, so
     * the arguments are swapped here to match it; keep that order when editing.
     */
    public boolean isUserInRole(long roleId, long userId) {
        return TableDataSyncDB.getInstance().isUserInRole(userId, roleId);
    }

    /**
     * Takes no role: the reset is done wholly by TableDataSyncDB.
     */
    public void resetSortIndex() throws Exception {
        TableDataSyncDB.getInstance().resetSortIndex();
    }

    /**
     * The read methods from here to getDataConnectionPrivileges each return the set
     * TableDataSyncDB produces, with no copy or null check made in this class.
     */
    public Set<RoleEntryPrivilege> getEntryPrivileges(long roleId) throws Exception {
        return TableDataSyncDB.getInstance().findEntryPrivilegesBySRoleId(roleId);
    }

    /**
     * Name-keyed twin of the method above, returning the same privilege type.
     */
    public Set<RoleEntryPrivilege> getEntryPrivileges(String roleName) throws Exception {
        return TableDataSyncDB.getInstance().findEntryPrivilegesBySRoleName(roleName);
    }

    public Set<RoleDepAndCRolePrivilege> getDepAndCrolePrivileges(long roleId) throws Exception {
        return TableDataSyncDB.getInstance().findDepAndCRolePrivilegeByCustomRoleId(roleId);
    }

    public Set<RoleDepAndCRolePrivilege> getDepAndCrolePrivileges(String roleName) throws Exception {
        return TableDataSyncDB.getInstance().findDepAndCRolePrivilegeByCustomRoleName(roleName);
    }

    public Set<RoleESPrivilege> getESPrivileges(long roleId) throws Exception {
        return TableDataSyncDB.getInstance().findESPrivilegesBySRoleId(roleId);
    }

    public Set<RoleModulePrivilege> getModulePrivileges(long roleId) throws Exception {
        return TableDataSyncDB.getInstance().findModulePrivilegesBySRoleId(roleId);
    }

    public Set<RoleModulePrivilege> getModulePrivileges(String roleName) throws Exception {
        return TableDataSyncDB.getInstance().findModulePrivilegeBySRoleName(roleName);
    }

    public Set<RoleHomePagePrivilege> getHomePagePrivileges(long roleId) throws Exception {
        return TableDataSyncDB.getInstance().findHomePagePrivilegesBySRoleId(roleId);
    }

    public Set<RoleHomePagePrivilege> getHomePagePrivileges(String roleName) throws Exception {
        return TableDataSyncDB.getInstance().findHomePagePrivilegeBySRoleName(roleName);
    }

    /**
     * Combines the role ID with a plate name; the result holds untyped RelationObject entries
     * rather than one privilege class.
     */
    public Set<RelationObject> getPrivilegesWithPlateName(long roleId, String plateName) throws Exception {
        return TableDataSyncDB.getInstance().findPrivilegesByCustomRoleIDWithPlateName(roleId, plateName);
    }

    public Set<RoleTemplatePrivilege> getTemplatePrivileges(long roleId) throws Exception {
        return TableDataSyncDB.getInstance().findTemplatePrivilegeByCustomRoleId(roleId);
    }

    public Set<RoleTemplatePrivilege> getTemplatePrivileges(String roleName) throws Exception {
        return TableDataSyncDB.getInstance().findTemplatePrivilegeByCustomRoleName(roleName);
    }

    public Set<RoleDataConnectionPrivilege> getDataConnectionPrivileges(long roleId) throws Exception {
        return TableDataSyncDB.getInstance().findDataConnectionPrivilegesByCustomRoleId(roleId);
    }

    public Set<RoleDataConnectionPrivilege> getDataConnectionPrivileges(String roleName) throws Exception {
        return TableDataSyncDB.getInstance().findDataConnectionPrivilegesByCustomRoleName(roleName);
    }

    /**
     * Additions and removals travel in one call, so the order in which they are applied is decided
     * by TableDataSyncDB, not here.
     */
    public void updateEntryPrivileges(long roleId, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateSRoleEntryPrivileges(roleId, addPrivileges, removePrivileges);
    }

    public void updateEntryPrivileges(String roleName, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateSRoleEntryPrivileges(roleName, addPrivileges, removePrivileges);
    }

    public void updateESPrivileges(long roleId, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateSRoleESPrivileges(roleId, addPrivileges, removePrivileges);
    }

    /**
     * Department and custom-role privileges are given as strings rather than EntryTypeAndID
     * values.
     */
    public void updateDepAndCrolePrivilege(long roleId, List<String> addPrivileges, List<String> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateCustomRoleDepAndCRolePrivileges(roleId, addPrivileges, removePrivileges);
    }

    public void updateDepAndCrolePrivilege(String roleName, List<String> addPrivileges, List<String> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateCustomRoleDepAndCRolePrivileges(roleName, addPrivileges, removePrivileges);
    }

    /**
     * Data connection privileges are also given as strings.
     */
    public void updateDataConnectionPrivileges(long roleId, List<String> addPrivileges, List<String> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateSRoleDataConnectionPrivileges(roleId, addPrivileges, removePrivileges);
    }

    public void updateDataConnectionPrivileges(String roleName, List<String> addPrivileges, List<String> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateSRoleDataConnectionPrivileges(roleName, addPrivileges, removePrivileges);
    }

    /**
     * Module, home-page and template updates take privilege entity lists instead of identifiers.
     */
    public void updateModulePrivileges(long roleId, List<RoleModulePrivilege> addPrivileges, List<RoleModulePrivilege> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateSRoleModulePrivileges(roleId, addPrivileges, removePrivileges);
    }

    public void updateModulePrivileges(String roleName, List<RoleModulePrivilege> addPrivileges, List<RoleModulePrivilege> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateSRoleModulePrivileges(roleName, addPrivileges, removePrivileges);
    }

    public void updateHomePagePrivileges(long roleId, List<RoleHomePagePrivilege> addPrivileges, List<RoleHomePagePrivilege> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateSRoleHomePagePrivileges(roleId, addPrivileges, removePrivileges);
    }

    public void updateTemplatePrivileges(long roleId, List<RoleTemplatePrivilege> addPrivileges, List<RoleTemplatePrivilege> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateSRoleTemplatePrivileges(roleId, addPrivileges, removePrivileges);
    }

    public void updateTemplatePrivileges(String roleName, List<RoleTemplatePrivilege> addPrivileges, List<RoleTemplatePrivilege> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateSRoleTemplatePrivileges(roleName, addPrivileges, removePrivileges);
    }

    /**
     * The plate name goes last to updateCustomRolePlatePrivileges, matching the plate argument of
     * getPrivilegesWithPlateName.
     */
    public void updatePlatePrivileges(long roleId, List<RoleEntryPrivilege> addPlates, List<RoleEntryPrivilege> removePlates, String plateName) throws Exception {
        TableDataSyncDB.getInstance().updateCustomRolePlatePrivileges(roleId, addPlates, removePlates, plateName);
    }

    /**
     * Applies to every role at once, and unlike removeTemplatePrivileges it triggers no
     * persistence work here.
     */
    public void removeAllTemplatePrivileges() throws Exception {
        TableDataSyncDB.getInstance().removeAllSRoleTemplatePrivileges();
    }

    /**
     * Persistence is triggered just when removeSRoleTemplatePrivileges returns true, with a fresh
     * TableDataPersistenceAction each time; a false result leaves the persistence thread alone.
     */
    public void removeTemplatePrivileges(long roleId) throws Exception {
        if (TableDataSyncDB.getInstance().removeSRoleTemplatePrivileges(roleId)) {
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
        }
    }
}
