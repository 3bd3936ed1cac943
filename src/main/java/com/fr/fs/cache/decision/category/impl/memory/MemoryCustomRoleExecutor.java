/*
 * Singleton memory cache of custom roles, with the same DAO hooks as the company role cache. It
 * adds in-place edits of cached roles: replacing one, renaming one, and zeroing every sort index.
 * Privilege lookups copy a role's department and custom role privileges under its RoleCacheInfo
 * lock, returned either as objects or as type-and-id JSON.
 */
package com.fr.fs.cache.decision.category.impl.memory;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleBean;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.cache.RoleCacheInfo;
import com.fr.fs.control.dao.RoleDAO;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 内存中的自定义角色缓存
 */
public class MemoryCustomRoleExecutor extends MemoryRoleExecutor<CustomRole> {

    private static final MemoryCustomRoleExecutor INSTANCE = new MemoryCustomRoleExecutor();

    public static MemoryCustomRoleExecutor getInstance() {
        return INSTANCE;
    }

    private MemoryCustomRoleExecutor() {
    }

    protected RoleDAO getDAO() {
        return FSConfig.getProviderInstance().getControl().getCustomRoleDAO();
    }

    protected List<CustomRole> findAllRoles() throws Exception {
        return FSConfig.getProviderInstance().getControl().getCustomRoleDAO().findAll();
    }

    protected CustomRole findRole(long roleID) throws Exception {
        return FSConfig.getProviderInstance().getControl().getCustomRoleDAO().findByID(roleID);
    }

    /**
     * 所有自定义角色, 按排序号排列
     */
    public List<CustomRole> getAllCustomRole() throws Exception {
        List<CustomRole> list = getAllRoles();
        Collections.sort(list, RoleBean.RoleSORTComparator.getInstance());
        return list;
    }

    public void cacheUpdate(CustomRole role) {
        // Only replaces roles already cached; an unknown role is ignored rather than added.
        if (roleMap.containsKey(role.getId())) {
            roleMap.put(role.getId(), role);
        }
    }

    public void refreshCustomRoleName(long roleID, String newName) {
        CustomRole role = roleMap.get(roleID);
        if (role != null) {
            // Renames the cached object itself, so every holder of that reference sees the new
            // name. An uncached id does nothing.
            role.setRolename(newName);
        }
    }

    public void resetSortIndex() {
        for (CustomRole role : roleMap.values()) {
            // Sets the sort index of every cached custom role to 0 in place; nothing here writes
            // that back to the DAO.
            role.setSortindex(0);
        }
    }

    public void refreshDepAndCRolePrivileges(long roleID, Set<RoleDepAndCRolePrivilege> set) {
        refreshDepAndCRolePrivileges(cacheMap, roleID, set);
    }

    public List<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long roleID) {
        // Returns a new list, which is empty when the role has no cached info.
        List<RoleDepAndCRolePrivilege> list = new ArrayList<RoleDepAndCRolePrivilege>();
        RoleCacheInfo info = getInfo(roleID);
        if (info != null) {
            synchronized (info) {
                list.addAll(info.deptAndCustomRolePrivilegeSet);
            }
        }
        return list;
    }

    /**
     * 部门与自定义角色权限, flag为true时给出每项的JSON(类型与ID), 否则给出权限本身
     */
    public List getAllDepAndCRolePrivileges(long roleID, boolean flag) throws JSONException {
        // The privileges are copied once, as a snapshot, before any conversion.
        List<RoleDepAndCRolePrivilege> privileges = getAllDepAndCRolePrivileges(roleID);
        if (!flag) {
            return privileges;
        }
        // Example: a privilege of type 1 on id 42 becomes {"type":1,"id":42}.
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (RoleDepAndCRolePrivilege privilege : privileges) {
            JSONObject jo = new JSONObject();
            jo.put("type", privilege.getType());
            jo.put("id", privilege.getDeporcroleid());
            list.add(jo);
        }
        return list;
    }
}
