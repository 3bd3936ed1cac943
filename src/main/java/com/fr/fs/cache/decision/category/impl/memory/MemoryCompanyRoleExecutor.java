/*
 * Singleton memory cache of company roles. It supplies the company role DAO and lookups to the
 * shared MemoryRoleExecutor logic, and adds a sorted listing and access to each role's department
 * and custom role privileges.
 */
package com.fr.fs.cache.decision.category.impl.memory;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleBean;
import com.fr.fs.cache.RoleCacheInfo;
import com.fr.fs.control.dao.RoleDAO;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 内存中的岗位角色缓存
 */
public class MemoryCompanyRoleExecutor extends MemoryRoleExecutor<CompanyRole> {

    private static final MemoryCompanyRoleExecutor INSTANCE = new MemoryCompanyRoleExecutor();

    public static MemoryCompanyRoleExecutor getInstance() {
        return INSTANCE;
    }

    private MemoryCompanyRoleExecutor() {
    }

    protected RoleDAO getDAO() {
        return FSConfig.getProviderInstance().getControl().getCompanyRoleDAO();
    }

    /**
     * Reads every company role straight from the DAO.
     */
    protected List<CompanyRole> findAllRoles() throws Exception {
        return FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().findAll();
    }

    protected CompanyRole findRole(long roleID) throws Exception {
        return FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().findByID(roleID);
    }

    public List<CompanyRole> getAllCompanyRole() throws Exception {
        List<CompanyRole> list = getAllRoles();
        // Sorts the list that getAllRoles returned, in place, by RoleSORTComparator.
        Collections.sort(list, RoleBean.RoleSORTComparator.getInstance());
        return list;
    }

    public void refreshDepAndCrolePrivileges(long roleID, Set<RoleDepAndCRolePrivilege> set) {
        // Delegates to the shared helper, passing this executor's cacheMap.
        refreshDepAndCRolePrivileges(cacheMap, roleID, set);
    }

    public Set<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long roleID) {
        // Copies the set while holding the lock on the role's RoleCacheInfo. A role with no cached
        // info yields an empty set, never null.
        Set<RoleDepAndCRolePrivilege> set = new HashSet<RoleDepAndCRolePrivilege>();
        RoleCacheInfo info = getInfo(roleID);
        if (info != null) {
            synchronized (info) {
                set.addAll(info.deptAndCustomRolePrivilegeSet);
            }
        }
        return set;
    }
}
