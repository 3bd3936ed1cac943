/*
 * Static helpers that read and rewrite the per-role privilege sets held in RoleCacheInfo objects
 * inside a map the caller passes in. The contain* checks answer whether a role grants a module,
 * home page, entry or plate. For role ids at or below TableDataSyncDB.SYNCROLEIDSTARTINGID, the
 * module, home page and entry checks read the role's rows from TableDataCustomRoleDAO by role name
 * instead of the cache. The refresh* methods replace one kind of set for one role by clearing it
 * and refilling it from the given set. Every read and write of a RoleCacheInfo here holds that
 * object's monitor, so a check never runs in the middle of a clear-and-refill.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state of its own; each method works only on the map and sets passed in, and finds a
 * role's RoleCacheInfo by its role id.
 */
public class RoleCacheUtils {


    /**
     * 角色cache中是否包含指定模块的权限
     * @param cacheMap 角色cache集合
     * @param roleID 角色id
     * @param moduleID 模块id
     * @return  是否包含
     */
    protected static boolean containModulePrivilege(Map<Long, RoleCacheInfo> cacheMap, long roleID, long moduleID){
		// Negative module ids match nothing, so the method returns before any DAO or cache lookup;
		// 0 and above go on.
		if (moduleID < 0) {
			return false;
		}
        try {
            //自定义角色权限
            if (roleID <= TableDataSyncDB.SYNCROLEIDSTARTINGID) {
                // If getCustomRole, getRolename or the DAO call throws, the catch below logs it
                // and control falls through to the cache lookup for the same role id.
                String roleName = CustomRoleControl.getInstance().getCustomRole(roleID).getRolename();
                TableDataCustomRoleDAO roleDAO = TableDataCustomRoleDAO.getInstance();
                Set<RoleModulePrivilege> realPrivilegeSet = roleDAO.getModulePrivileges(roleName);
                for (RoleModulePrivilege modulePrivilege : realPrivilegeSet) {
                    if (modulePrivilege.getModuleid()==moduleID) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            // After logging, the method carries on, so a failed DAO read turns into a cache check
            // instead of an exception for the caller.
            FRLogger.getLogger().error(e.getMessage(),e);
        }

		// A role missing from cacheMap is treated as an error rather than as no privilege: the
		// method throws instead of returning false.
		RoleCacheInfo cacheInfo = cacheMap.get(roleID);
		if (cacheInfo != null) {
            // Locks the same object the refresh methods lock, so this scan cannot overlap a
            // clear-and-refill of moduleSet.
            synchronized (cacheInfo){
			    // Linear scan by module id; for example, a set holding ids 3 and 7 gives true for
			    // 7 and false for 5.
			    for (RoleModulePrivilege modulePrivilege : cacheInfo.moduleSet) {
				    if (modulePrivilege.getModuleid() == moduleID) {
					    return true;
				    }
			    }
            }
			return false;
		}
		throw new RuntimeException("No role exist!");
    }

    /**
     * roleID所代表的角色是否有homePageID所代表的首页的访问权限
     * @param cacheMap 角色cache集合
     * @param roleID 角色id
     * @param homePageID 首页id
     * @return 是否有此首页访问权限
     */
    protected static boolean containHomePagePrivilege(Map<Long, RoleCacheInfo> cacheMap, long roleID, long homePageID) {
        // Negative home page ids are rejected early, in the same way as module ids.
        if (homePageID < 0) {
            return false;
        }

        try {
            //自定义角色权限
            if (roleID <= TableDataSyncDB.SYNCROLEIDSTARTINGID) {
                String roleName = CustomRoleControl.getInstance().getCustomRole(roleID).getRolename();
                TableDataCustomRoleDAO roleDAO = TableDataCustomRoleDAO.getInstance();
                Set<RoleHomePagePrivilege> realPrivilegeSet = roleDAO.getHomePagePrivileges(roleName);

                for (RoleHomePagePrivilege homePagePrivilege : realPrivilegeSet) {
                    if (homePagePrivilege.getHomePageId() == homePageID) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }

        // Cache path, reached for higher role ids or after a logged DAO failure; an absent role
        // throws, as in the module check.
        RoleCacheInfo cacheInfo = cacheMap.get(roleID);
        if (cacheInfo != null) {
            synchronized (cacheInfo) {
                for (RoleHomePagePrivilege homePagePrivilege : cacheInfo.homePagePrivilegeSet) {
                    if (homePagePrivilege.getHomePageId() == homePageID) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            throw new RuntimeException("No role exist!");
        }
    }

    /**
     * 是否包含指定的权限项的权限
     * @param cacheMap 角色cache集合
     * @param roleID 角色ID
     * @param type 权限项类型
     * @param entryID 权限项id
     * @return 是否包含
     */
    protected static boolean containEntryPrivilege(Map<Long, RoleCacheInfo> cacheMap, long roleID, int type, long entryID){
		// Unlike modules and home pages, -1 is accepted here; only ids below -1 return false at
		// once.
		if (entryID < -1L) {
			return false;
		}

        try {
            //自定义角色权限
            if (roleID <= TableDataSyncDB.SYNCROLEIDSTARTINGID) {
                String roleName = CustomRoleControl.getInstance().getCustomRole(roleID).getRolename();
                TableDataCustomRoleDAO roleDAO = TableDataCustomRoleDAO.getInstance();
                Set<RoleEntryPrivilege> realPrivilegeSet = roleDAO.getEntryPrivileges(roleName);

                // Turns each DAO row into an EntryTypeAndID carrying its view, authorized and edit
                // values, the same shape as the cached entryPrivilegeSet, so both paths go through
                // the same resolver.
                Set<EntryTypeAndID> entrySet = new HashSet<EntryTypeAndID>();
                for (RoleEntryPrivilege privilege : realPrivilegeSet) {
                    entrySet.add(EntryTypeAndID.getInstance(privilege.getType(), privilege.getEntryid(), privilege.getView(), privilege.getAuthorized(), privilege.getEdit()));
                }
                // FSPrivilegeTools resolves the privilege for the requested type and id from the
                // whole set, and the role counts as granted only when the resolved view level
                // differs from NOT_PRIVILEGE; authorized and edit levels do not affect this
                // answer.
                return FSPrivilegeTools.getInstance().getEntryPrivilege(entrySet, EntryTypeAndID.getInstance(type, entryID)).getView()
                        != FSPrivilegeTools.PRIVILEGE_LEVEL.NOT_PRIVILEGE.getLevel();
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(),e);
        }

		RoleCacheInfo cacheInfo = cacheMap.get(roleID);
		if (cacheInfo != null) {
            synchronized (cacheInfo){
                // Resolution runs inside the lock because getEntryPrivilege reads
                // entryPrivilegeSet, which the refresh methods clear and refill.
                return FSPrivilegeTools.getInstance().getEntryPrivilege(cacheInfo.entryPrivilegeSet, EntryTypeAndID.getInstance(type, entryID)).getView()
                        != FSPrivilegeTools.PRIVILEGE_LEVEL.NOT_PRIVILEGE.getLevel();
            }
		}
		throw new RuntimeException("No role exist!");
    }


    /**
     * 指定角色id对于指定的plate是否具有相应权限
     * @param cacheMap 角色cache集合
     * @param roleID 角色id
     * @param plateID plate的id
     * @param plateKey plate的key
     * @return 是否有权限
     */
    protected static boolean containPlatePrivilege(Map<Long, RoleCacheInfo> cacheMap,
                                                   long roleID, long plateID, String plateKey){
        // Plate ids below -1 return false; plate checks have no custom-role branch and go straight
        // to the cache.
        if (plateID < -1L) {
			return false;
		}

		RoleCacheInfo cacheInfo = cacheMap.get(roleID);
		if (cacheInfo != null) {
            synchronized (cacheInfo){
			    // Matching by plate id and plate key is left to RoleCacheInfo and runs under the
			    // same lock as refreshPlatePrivileges.
			    return cacheInfo.containPlatePrivilege(plateID, plateKey);
            }
        }
		throw new RuntimeException("Not role exist");
    }


    /**
     * 刷新模块权限
     * @param cacheMap 角色cache集合
     * @param moduleSet 模块set
     */
    public static void refreshModulePrivileges(Map<Long, RoleCacheInfo> cacheMap, long roleID, Set<RoleModulePrivilege> moduleSet){
        // Replaces the cached module set for one role; a role absent from the map is skipped
        // silently, unlike the contain checks, which throw.
        RoleCacheInfo cacheInfo = cacheMap.get(roleID);
        if (cacheInfo != null) {
            synchronized (cacheInfo){
                // Clearing first means privileges missing from the new set are dropped; a null
                // input leaves the role with an empty module set.
                cacheInfo.moduleSet.clear();
                if (moduleSet != null) {
                    for (RoleModulePrivilege modulePrivilege : moduleSet) {
                        cacheInfo.moduleSet.add(modulePrivilege);
                    }
                }
            }
        }
    }

    /**
     * 根据当前role，刷新模块权限
     * @param cacheMap 角色cache集合
     * @param moduleSet 模块set
     */
    public static void refreshModulePrivileges(Map cacheMap, String roleID, Set<RoleModulePrivilege> moduleSet){

        // Overload taking a raw map and a string role id; a blank or null id returns at once
        // without touching the map.
        if (StringUtils.isBlank(roleID)) {
            return;
        }

        // The value stored under this exact string key is cast to RoleCacheInfo; when there is
        // none, the refresh is skipped.
        RoleCacheInfo cacheInfo = (RoleCacheInfo) cacheMap.get(roleID);
        if (cacheInfo != null) {
            synchronized (cacheInfo){
                cacheInfo.moduleSet.clear();
                if (moduleSet != null) {
                    for (RoleModulePrivilege modulePrivilege : moduleSet) {
                        cacheInfo.moduleSet.add(modulePrivilege);
                    }
                }
            }
        }
    }

    /**
     * 刷新首页权限
     * @param cacheMap 角色cache集合
     * @param homePagePrivilegeSet 首页set
     */
    public static void refreshHomePagePrivileges(Map<Long, RoleCacheInfo> cacheMap, long roleID, Set<RoleHomePagePrivilege> homePagePrivilegeSet){
        // Replaces the home page set for one role under its lock; a null input leaves it empty,
        // and an unknown role is ignored.
        RoleCacheInfo cacheInfo = cacheMap.get(roleID);
        if (cacheInfo != null) {
            synchronized (cacheInfo){
                cacheInfo.homePagePrivilegeSet.clear();
                if (homePagePrivilegeSet != null) {
                    for (RoleHomePagePrivilege homePagePrivilege : homePagePrivilegeSet) {
                        cacheInfo.homePagePrivilegeSet.add(homePagePrivilege);
                    }
                }
            }
        }
    }

    /**
     * 根据当前role，刷新首页权限
     * @param cacheMap 角色cache集合
     * @param homePagePrivilegeSet 首页set
     */
    public static void refreshHomePagePrivileges(Map cacheMap, String roleID, Set<RoleHomePagePrivilege> homePagePrivilegeSet){

        // Blank or null string ids are ignored before the raw-map lookup.
        if (StringUtils.isBlank(roleID)) {
            return;
        }

        RoleCacheInfo cacheInfo = (RoleCacheInfo) cacheMap.get(roleID);
        if (cacheInfo != null) {
            synchronized (cacheInfo){
                cacheInfo.homePagePrivilegeSet.clear();
                if (homePagePrivilegeSet != null) {
                    for (RoleHomePagePrivilege homePagePrivilege : homePagePrivilegeSet) {
                        cacheInfo.homePagePrivilegeSet.add(homePagePrivilege);
                    }
                }
            }
        }
    }
    /**
     * 刷新模板
     * @param cacheMap 角色cache集合
     * @param templateSet 模板set
     */
    public static void refreshTemplatePrivileges(Map<Long, RoleCacheInfo> cacheMap, long roleID, Set<RoleTemplatePrivilege> templateSet){
        // Replaces the template set for one role; clear then copy, so a null input leaves the role
        // with no template privileges.
        RoleCacheInfo cacheInfo = cacheMap.get(roleID);
        if (cacheInfo != null) {
            synchronized (cacheInfo){
                cacheInfo.templateSet.clear();
                if (templateSet != null) {
                    for (RoleTemplatePrivilege templatePrivilege : templateSet) {
                        cacheInfo.templateSet.add(templatePrivilege);
                    }
                }
            }
        }
    }

    /**
     * 根据当前role，刷新模板
     * @param cacheMap 角色cache集合
     * @param templateSet 模板set
     */
    public static void refreshTemplatePrivileges(Map cacheMap, String roleID, Set<RoleTemplatePrivilege> templateSet){

        // Blank or null string ids are ignored; otherwise this behaves like the long-keyed
        // template refresh.
        if (StringUtils.isBlank(roleID)) {
            return;
        }

        RoleCacheInfo cacheInfo = (RoleCacheInfo) cacheMap.get(roleID);
        if (cacheInfo != null) {
            synchronized (cacheInfo){
                cacheInfo.templateSet.clear();
                if (templateSet != null) {
                    for (RoleTemplatePrivilege templatePrivilege : templateSet) {
                        cacheInfo.templateSet.add(templatePrivilege);
                    }
                }
            }
        }
    }

    /**
     * Entry rows are stored as EntryTypeAndID values holding type, entry id and the view,
     * authorized and edit levels, the shape that containEntryPrivilege resolves against.
     */
    public static void refreshEntryPrivileges(Map<Long, RoleCacheInfo> cacheMap, long roleID, Set<RoleEntryPrivilege> roleEntryPrivileges){
        RoleCacheInfo cacheInfo = cacheMap.get(roleID);
        if (cacheInfo != null) {
            synchronized (cacheInfo){
                // The whole entry set is rebuilt, so entries absent from roleEntryPrivileges are
                // gone after the call.
                cacheInfo.entryPrivilegeSet.clear();
                if (roleEntryPrivileges != null) {
                    for (RoleEntryPrivilege roleEntryPrivilege : roleEntryPrivileges) {
                        cacheInfo.entryPrivilegeSet.add(
                                EntryTypeAndID.getInstance(roleEntryPrivilege.getType(),
                                        roleEntryPrivilege.getEntryid(),
                                        roleEntryPrivilege.getView(),
                                        roleEntryPrivilege.getAuthorized(),
                                        roleEntryPrivilege.getEdit())
                        );
                    }
                }
            }
        }
    }

    /**
     * 刷新目录权限
     * @param cacheMap 角色cache集合
     * @param roleEntryPrivileges 目录set
     */
    public static void refreshEntryPrivileges(Map cacheMap, String roleID, Set<RoleEntryPrivilege> roleEntryPrivileges){

        // Blank or null string ids are ignored; the conversion to EntryTypeAndID matches the
        // long-keyed overload.
        if (StringUtils.isBlank(roleID)) {
            return;
        }

        RoleCacheInfo cacheInfo = (RoleCacheInfo) cacheMap.get(roleID);
        if (cacheInfo != null) {
            synchronized (cacheInfo){
                cacheInfo.entryPrivilegeSet.clear();
                if (roleEntryPrivileges != null) {
                    for (RoleEntryPrivilege roleEntryPrivilege : roleEntryPrivileges) {
                        cacheInfo.entryPrivilegeSet.add(
                                EntryTypeAndID.getInstance(roleEntryPrivilege.getType(),
                                        roleEntryPrivilege.getEntryid(),
                                        roleEntryPrivilege.getView(),
                                        roleEntryPrivilege.getAuthorized(),
                                        roleEntryPrivilege.getEdit())
                        );
                    }
                }
            }
        }
    }


    /**
     * 刷新部门和自定义
     * @param cacheMap 角色cache集合
     * @param depAndCRoleSet 部门、自定义角色
     */
    public static void refreshDepAndCRolePrivileges(Map<Long, RoleCacheInfo> cacheMap, long roleID, Set<RoleDepAndCRolePrivilege> depAndCRoleSet){
        // Replaces the department and custom-role privilege set for one role; a null input leaves
        // it empty.
        RoleCacheInfo cacheInfo = cacheMap.get(roleID);
        if (cacheInfo != null) {
            synchronized (cacheInfo){
                cacheInfo.deptAndCustomRolePrivilegeSet.clear();
                if (depAndCRoleSet != null) {
                    for (RoleDepAndCRolePrivilege roleDepAndCRolePrivilege : depAndCRoleSet) {
                        cacheInfo.deptAndCustomRolePrivilegeSet.add(roleDepAndCRolePrivilege);
                    }
                }
            }
        }
    }

    /**
     * 根据当前role，刷新部门和自定义
     * @param cacheMap 角色cache集合
     * @param depAndCRoleSet 部门、自定义角色
     */
    public static void refreshDepAndCRolePrivileges(Map cacheMap, String roleID, Set<RoleDepAndCRolePrivilege> depAndCRoleSet){

        // Blank or null string ids are ignored before the raw-map lookup.
        if (StringUtils.isBlank(roleID)) {
            return;
        }
        RoleCacheInfo cacheInfo = (RoleCacheInfo) cacheMap.get(roleID);
        if (cacheInfo != null) {
            synchronized (cacheInfo){
                cacheInfo.deptAndCustomRolePrivilegeSet.clear();
                if (depAndCRoleSet != null) {
                    for (RoleDepAndCRolePrivilege roleDepAndCRolePrivilege : depAndCRoleSet) {
                        cacheInfo.deptAndCustomRolePrivilegeSet.add(roleDepAndCRolePrivilege);
                    }
                }
            }
        }
    }

    /**
     * 刷新plate权限
     * @param cacheMap 角色cache集合
     * @param plateKey plate的key
     * @param relationObjectSet 关系表集
     */
    public static void refreshPlatePrivileges(Map<Long, RoleCacheInfo> cacheMap, long roleID,
                                              Set<RelationObject> relationObjectSet, String plateKey){
        // Role ids that RoleCheckUtils.isNotNormalID flags are skipped before any cache lookup.
        if(RoleCheckUtils.isNotNormalID(roleID)){
            return;
        }
        RoleCacheInfo cacheInfo = cacheMap.get(roleID);
        if (cacheInfo != null) {
            synchronized (cacheInfo){
                // Clearing is scoped by plateKey, and each RelationObject is then added under that
                // same key while the lock is held.
                cacheInfo.clearPlatePrivileges(plateKey);
                if (relationObjectSet != null) {
                    for (RelationObject item : relationObjectSet) {
                        cacheInfo.addPlatePrivileges(item, plateKey);
                    }
                }
            }
        }

    }

    /**
     * 刷新数据连接权限
     * @param cacheMap 角色cache集合
     * @param dataConnSet 数据连接
     */
    public static void refreshDataConnectionPrivileges(Map<Long, RoleCacheInfo> cacheMap, long roleID, Set<RoleDataConnectionPrivilege> dataConnSet){
        // Replaces the data connection set for one role; a null input leaves it empty, and an
        // unknown role is ignored.
        RoleCacheInfo cacheInfo = cacheMap.get(roleID);
        if (cacheInfo != null) {
            synchronized (cacheInfo){
                cacheInfo.dataConnectionSet.clear();
                if (dataConnSet != null) {
                    for (RoleDataConnectionPrivilege dataConnection : dataConnSet) {
                        cacheInfo.dataConnectionSet.add(dataConnection);
                    }
                }
            }
        }
    }

    public static void refreshDataConnectionPrivileges(Map cacheMap, String roleID, Set<RoleDataConnectionPrivilege> dataConnSet){

        // Blank or null string ids are ignored; otherwise this behaves like the long-keyed data
        // connection refresh.
        if (StringUtils.isBlank(roleID)) {
            return;
        }

        RoleCacheInfo cacheInfo = (RoleCacheInfo) cacheMap.get(roleID);
        if (cacheInfo != null) {
            synchronized (cacheInfo){
                cacheInfo.dataConnectionSet.clear();
                if (dataConnSet != null) {
                    for (RoleDataConnectionPrivilege dataConnection : dataConnSet) {
                        cacheInfo.dataConnectionSet.add(dataConnection);
                    }
                }
            }
        }
    }

    /**
     * Negative role ids are skipped without touching the map.
     */
    public static void refreshESPrivileges(Map<Long, RoleCacheInfo> cacheMap, long roleID, Set<RoleESPrivilege> ESSet){
		if (roleID < 0) {
			return;
		}

		RoleCacheInfo cacheInfo = cacheMap.get(roleID);
		if (cacheInfo != null) {
            synchronized (cacheInfo){
                cacheInfo.ESPrivilegeSet.clear();
                if (ESSet != null) {
                    for(RoleESPrivilege roleESPrivilege : ESSet){
                        // ES privileges keep only type and entry id through the two-argument
                        // factory; no view, authorized or edit levels are copied.
                        cacheInfo.ESPrivilegeSet.add(EntryTypeAndID.getInstance(roleESPrivilege.getType(), roleESPrivilege.getEntryID()));
                    }
                }
            }
		}
    }

    /**
     * 更新单条目录权限
     * @param cacheMap 角色cache集合
     * @param roleID 角色ID
     * @param type 类型
     * @param oldEntryId 目录老ID
     * @param newEntryId 目录新ID
     */
    public static void refreshEntryPrivileges(Map<Long, RoleCacheInfo> cacheMap, long roleID, int type, long oldEntryId, long newEntryId) {
        // Re-keys one cached entry privilege from an old id to a new id; negative role ids are
        // skipped.
        if (roleID < 0) {
			return;
		}

		RoleCacheInfo cacheInfo = cacheMap.get(roleID);
		if (cacheInfo != null) {
            synchronized (cacheInfo){
                // The default replacement uses the new id with the two-argument factory, so even
                // when no cached entry matches the old id, an entry for the new id is still added,
                // without copied levels.
                EntryTypeAndID moved = EntryTypeAndID.getInstance(type, newEntryId);
                for (EntryTypeAndID entry : cacheInfo.entryPrivilegeSet) {
                    // An entry equal to the old (type, id) key lends its view, authorized and edit
                    // levels to the moved entry; for example, type 1 with old id 5 and new id 9
                    // turns (1, 5, levels) into (1, 9, the same levels).
                    if (entry.equals(EntryTypeAndID.getInstance(type, oldEntryId))) {
                        moved = EntryTypeAndID.getInstance(type, newEntryId, entry.getView(), entry.getAuthorized(), entry.getEdit());
                    }
                }
                // Removal waits until the loop ends, because removing from the set inside its
                // for-each would throw ConcurrentModificationException.
                cacheInfo.entryPrivilegeSet.remove(EntryTypeAndID.getInstance(type, oldEntryId));
                cacheInfo.entryPrivilegeSet.add(moved);
            }
		}
    }

}
