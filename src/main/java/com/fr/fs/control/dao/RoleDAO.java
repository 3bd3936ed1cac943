/*
 * Reads and changes the privileges attached to one role, by role ID, grouped by kind: entries, ES,
 * department and company role, modules, home pages, templates, data connections and plates. Each
 * update call takes the items to add and the items to remove together, so callers pass the change
 * rather than the full set. The company and custom role DAOs share these operations.
 */
package com.fr.fs.control.dao;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;

import java.util.List;
import java.util.Set;

/**
 * 角色权限的访问对象
 */
public interface RoleDAO {

    Set<RoleEntryPrivilege> getEntryPrivileges(long roleId) throws Exception;

    Set<RoleDepAndCRolePrivilege> getDepAndCrolePrivileges(long roleId) throws Exception;

    Set<RoleESPrivilege> getESPrivileges(long roleId) throws Exception;

    Set<RoleModulePrivilege> getModulePrivileges(long roleId) throws Exception;

    Set<RoleHomePagePrivilege> getHomePagePrivileges(long roleId) throws Exception;

    /**
     * Privileges of a plate picked by name; the platform implementations get the relation for that
     * plate from the plate looked up by the same name.
     */
    Set<RelationObject> getPrivilegesWithPlateName(long roleId, String plateName) throws Exception;

    Set<RoleTemplatePrivilege> getTemplatePrivileges(long roleId) throws Exception;

    Set<RoleDataConnectionPrivilege> getDataConnectionPrivileges(long roleId) throws Exception;

    /**
     * Entry and ES privileges are identified by entry type and ID pairs.
     */
    void updateEntryPrivileges(long roleId, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges) throws Exception;

    void updateESPrivileges(long roleId, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges) throws Exception;

    /**
     * Department and company role privileges, like data connection ones, are identified by plain
     * strings.
     */
    void updateDepAndCrolePrivilege(long roleId, List<String> addPrivileges, List<String> removePrivileges) throws Exception;

    void updateDataConnectionPrivileges(long roleId, List<String> addPrivileges, List<String> removePrivileges) throws Exception;

    void updateModulePrivileges(long roleId, List<RoleModulePrivilege> addPrivileges, List<RoleModulePrivilege> removePrivileges) throws Exception;

    void updateHomePagePrivileges(long roleId, List<RoleHomePagePrivilege> addPrivileges, List<RoleHomePagePrivilege> removePrivileges) throws Exception;

    void updateTemplatePrivileges(long roleId, List<RoleTemplatePrivilege> addPrivileges, List<RoleTemplatePrivilege> removePrivileges) throws Exception;

    /**
     * Plate privileges are passed as entry privilege rows together with the plate name they belong
     * to.
     */
    void updatePlatePrivileges(long roleId, List<RoleEntryPrivilege> addPlates, List<RoleEntryPrivilege> removePlates, String plateName) throws Exception;

    /**
     * Unlike the other methods, takes no role ID and clears template privileges of every role.
     */
    void removeAllTemplatePrivileges() throws Exception;

    /**
     * Clears all template privileges of the given role only.
     */
    void removeTemplatePrivileges(long roleId) throws Exception;
}
