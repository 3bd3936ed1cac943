/*
 * Implements the company role DAO on top of the `TableDataSyncDB` singleton: each lookup, save,
 * delete and privilege update is forwarded there, and the class keeps no data of its own. The
 * seven `transfer*` methods, `transfer` and `sortByEntryID` are empty. The four-argument `update`
 * writes nothing and returns true. Only `removeTemplatePrivileges` does more than forward: when
 * the removal reports a change, it queues a `TableDataPersistenceAction` on the persistence
 * thread.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.tabledata.TableDataPersistenceAction;
import com.fr.fs.cache.tabledata.TableDataSyncAndPersistenceThreadHolder;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.CompanyRoleDAO;

import java.util.List;
import java.util.Set;

/**
 *基于数据集的角色DAO
 */
public class TableDataCompanyRoleDAO implements CompanyRoleDAO {
    /**
     * Filled lazily by `getInstance`, which is not synchronized. Concurrent first calls can build
     * two instances, and both forward to the same `TableDataSyncDB`.
     */
    private static TableDataCompanyRoleDAO instance;

    public static TableDataCompanyRoleDAO getInstance() {
        if (instance == null) {
            instance = new TableDataCompanyRoleDAO();
        }
        return instance;
    }

    /**
     * 保存角色
     */
    public void save(CompanyRole role) throws Exception {
        // The role is stored through the sync database only. Nothing here queues persistence,
        // unlike `removeTemplatePrivileges`.
        TableDataSyncDB.getInstance().saveJRole(role);
    }

    /**
     * 转移角色
     */
    public void transfer(CompanyRole role) throws Exception {
        // 不做处理
    }

    /**
     *删除角色
     */
    public boolean delete(CompanyRole role) throws Exception {
        // A null role returns false without touching the sync database.
        if (role == null) {
            return false;
        }
        return deleteByID(role.getId());
    }

    /**
     * 通过角色ID删除
     */
    public boolean deleteByID(long id) throws Exception {
        // Returns true no matter what `deleteJRole` did; a failure shows only as a thrown
        // exception.
        TableDataSyncDB.getInstance().deleteJRole(id);
        return true;
    }

    public boolean update(long id, Department department, Post post) throws Exception {
        // The result comes straight from `updateJRole`, unlike the four-argument overload below.
        return TableDataSyncDB.getInstance().updateJRole(id, department, post);
    }

    public boolean update(long id, Department department, Post post, String description) throws Exception {
        // Writes nothing and ignores all four arguments, including `description`; callers always
        // get true.
        return true;
    }

    /**
     * 通过角色ID查找
     */
    public CompanyRole findByID(long id) throws Exception {
        return TableDataSyncDB.getInstance().findJRoleByCompanyRoleID(id);
    }

    /**
     * 查找所有角色
     */
    public List<CompanyRole> findAll() throws Exception {
        return TableDataSyncDB.getInstance().findAllJRole();
    }

    /**
     * 通过岗位查找
     */
    public List<CompanyRole> findByPost(Post post) throws Exception {
        return TableDataSyncDB.getInstance().findJRoleByPost(post);
    }

    /**
     * 通过部门查找
     */
    public List<CompanyRole> findByDepartment(Long department) throws Exception {
        return TableDataSyncDB.getInstance().findJRoleByDepartment(department);
    }

    /**
     * 通过岗位和部门查找
     */
    public List<CompanyRole> findByPostAndDepartment(Long postId, Long[] departmentId) throws Exception {
        // Returns null rather than an empty list when either argument is null, so callers must
        // check for null. An empty department array is passed through as is.
        if ((postId == null) || (departmentId == null)) {
            return null;
        }
        return TableDataSyncDB.getInstance().findJRoleByPostAndDepartment(postId, departmentId);
    }

    /**
     * 通过角色ID获得权限
     */
    public Set<RoleEntryPrivilege> getEntryPrivileges(long companyRoleId) throws Exception {
        // The privilege getters here and below each return whatever `Set` `TableDataSyncDB` builds
        // for the role ID, without filtering or copying.
        return TableDataSyncDB.getInstance().findEntryPrivilegesByJRoleId(companyRoleId);
    }

    /**
     * 通过角色ID获得E/S权限
     */
    public Set<RoleESPrivilege> getESPrivileges(long companyRoleId) throws Exception {
        return TableDataSyncDB.getInstance().findESPrivilegesByJRoleId(companyRoleId);
    }

    /**
     * 通过角色ID获得模块权限
     */
    public Set<RoleModulePrivilege> getModulePrivileges(long companyRoleId) throws Exception {
        return TableDataSyncDB.getInstance().findModulePrivilegesByJRoleId(companyRoleId);
    }

    /**
     * 通过角色ID获得主页权限
     */
    public Set<RoleHomePagePrivilege> getHomePagePrivileges(long companyRoleId) throws Exception {
        return TableDataSyncDB.getInstance().findHomePagePrivilegesByJRoleId(companyRoleId);

    }

    /**
     * 通过角色ID和板块名获得权限
     */
    public Set<RelationObject> getPrivilegesWithPlateName(long companyRoleId, String plateName) throws Exception {
        // The plate name is passed through unchanged; this layer does no matching on it.
        return TableDataSyncDB.getInstance().findPrivilegesByCompanyRoleIDWithPlateName(companyRoleId, plateName);
    }

    /**
     * 更新权限
     */
    public void updateEntryPrivileges(long companyRoleId, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges) throws Exception {
        // The add and remove lists go to `TableDataSyncDB` together, and the order in which they
        // are applied is decided there. The other `update*Privileges` methods follow the same
        // pattern.
        TableDataSyncDB.getInstance().updateJRoleEntryPrivileges(companyRoleId, addPrivileges, removePrivileges);
    }

    /**
     * 更新角色E/S权限
     */
    public void updateESPrivileges(long companyRoleId, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateJRoleESPrivileges(companyRoleId, addPrivileges, removePrivileges);
    }

    /**
     * 更新角色模块权限
     */
    public void updateModulePrivileges(long companyRoleId, List<RoleModulePrivilege> addPrivileges, List<RoleModulePrivilege> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateJRoleModulePrivileges(companyRoleId, addPrivileges, removePrivileges);
    }

    /**
     * 更新角色主页权限
     */
    public void updateHomePagePrivileges(long companyRoleId, List<RoleHomePagePrivilege> addPrivileges, List<RoleHomePagePrivilege> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateJRoleHomePagePrivileges(companyRoleId, addPrivileges, removePrivileges);
    }

    /**
     * 更新模板权限
     */
    public void updateTemplatePrivileges(long companyRoleId, List<RoleTemplatePrivilege> addPrivileges, List<RoleTemplatePrivilege> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateJRoleTemplatePrivileges(companyRoleId, addPrivileges, removePrivileges);
    }

    /**
     * 清空所有模板权限
     */
    public void removeAllTemplatePrivileges() throws Exception {
        // Clears template privileges for all roles, but unlike the per-role removal below it does
        // not queue a persistence run.
        TableDataSyncDB.getInstance().removeAllJRoleTemplatePrivileges();
    }

    /**
     * 清空模板权限
     */
    public void removeTemplatePrivileges(long companyRoleId) throws Exception {
        // Persistence is queued only when the removal returns true. Each such call hands a new
        // `TableDataPersistenceAction` to the persistence thread, while a false result leaves the
        // thread idle.
        if (TableDataSyncDB.getInstance().removeJRoleTemplatePrivileges(companyRoleId)) {
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
        }
    }

    /**
     * 更新数据连接权限
     */
    public void updateDataConnectionPrivileges(long companyRoleId, List<String> addPrivileges, List<String> removePrivileges) throws Exception {
        TableDataSyncDB.getInstance().updateJRoleDataConnectionPrivileges(companyRoleId, addPrivileges, removePrivileges);
    }

    /**
     * 更新角色板块权限
     */
    public void updatePlatePrivileges(long companyRoleId, List<RoleEntryPrivilege> addPlates, List<RoleEntryPrivilege> removePlates, String plateName) throws Exception {
        // Plate privileges are `RoleEntryPrivilege` objects scoped by `plateName`, and they are
        // handed to the sync database without checks.
        TableDataSyncDB.getInstance().updateCompanyRolePlatePrivileges(companyRoleId, addPlates, removePlates, plateName);
    }

    /**
     * 转移权限
     */
    public void transferEntryPrivileges(long companyRoleId, Set<RoleEntryPrivilege> res) throws Exception {
        // 不做处理
    }

    /**
     * 转移模块权限
     */
    public void transferModulePrivileges(long companyRoleId, Set<RoleModulePrivilege> rmps) throws Exception {
        // 不做处理
    }

    /**
     * 转移主页权限
     */
    public void transferHomePagePrivileges(long companyRoleId, Set<RoleHomePagePrivilege> rhpps) throws Exception {
        // 不做处理
    }

    /**
     * 转移E/S权限
     */
    public void transferRoleESPrivileges(long roleId, Set<RoleESPrivilege> res) throws Exception {
        // 不做处理
    }

    /**
     * 转移数据权限
     */
    public void transferRoleDataConnectionPrivileges(long companyRoleId, Set<RoleDataConnectionPrivilege> rdcps) throws Exception {
        // 不做处理
    }

    /**
     * 转移模板权限
     */
    public void transferRoleTemplatePrivileges(long companyRoleId, Set<RoleTemplatePrivilege> rtps) throws Exception {
        // 不做处理
    }

    /**
     * 转移部门与角色权限
     */
    public void transferRoleDepAndCRolePrivileges(long companyRoleId, Set<RoleDepAndCRolePrivilege> rdcrps) throws Exception {
        // 不做处理
    }

    /**
     * Does nothing: the IDs are not reordered and the session is not used.
     */
    public void sortByEntryID(int entryType, long[] ids, DataAccessObjectSession session) throws Exception {
        // 不做处理
    }

    /**
     *获得部门权限
     */
    public Set<RoleDepAndCRolePrivilege> getDepAndCrolePrivileges(long id) throws Exception {
        // Returns the department and company-role privileges that `TableDataSyncDB` holds for the
        // given role ID.
        return TableDataSyncDB.getInstance().findDepAndCRolePrivilegeByCompanyRoleId(id);
    }

    /**
     * 获得模板权限
     */
    public Set<RoleTemplatePrivilege> getTemplatePrivileges(long id) throws Exception {
        return TableDataSyncDB.getInstance().findTemplatePrivilegeByCompanyRoleId(id);
    }

    /**
     *获得数据连接权限
     */
    public Set<RoleDataConnectionPrivilege> getDataConnectionPrivileges(long id) throws Exception {
        return TableDataSyncDB.getInstance().findDataConnectionPrivilegesByCompanyRoleId(id);
    }


    /**
     * 更新部门权限
     */
    public void updateDepAndCrolePrivilege(long roleId, List<String> addPrivileges, List<String> removePrivileges) throws Exception {
        // Department and role privileges are passed as string keys, in separate add and remove
        // lists, to the sync database.
        TableDataSyncDB.getInstance().updateCompanyRoleDepAndCRolePrivileges(roleId, addPrivileges, removePrivileges);
    }
}
