/*
 * Keeps, per role ID, the role object and a RoleCacheInfo of its privileges in two concurrent
 * maps, filled from the RoleDAO and role lookups that a subclass supplies. buildCache loads every
 * role at once and marks the cache built, while getInfo loads one missing role on demand, so
 * privilege reads work whether or not a full build has happened. Privilege sets are changed
 * through the refresh helpers inherited from RoleCacheUtils. They are read by copying them while
 * holding the RoleCacheInfo's lock, so callers get snapshots they can keep. Plate privileges are
 * loaded per plate name only when first asked for.
 */
package com.fr.fs.cache.decision.category.impl.memory;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.RoleBean;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.RoleCacheInfo;
import com.fr.fs.cache.RoleCacheUtils;
import com.fr.fs.control.dao.RoleDAO;
import com.fr.general.FRLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的角色缓存: 角色本身与其各项权限, 从角色的数据访问对象读取
 */
public abstract class MemoryRoleExecutor<R extends RoleBean> extends RoleCacheUtils {

    /**
     * Privilege info by role ID; the inherited refresh and contain helpers receive this map and
     * find entries by ID.
     */
    protected final Map<Long, RoleCacheInfo> cacheMap = new ConcurrentHashMap<Long, RoleCacheInfo>();

    protected final Map<Long, R> roleMap = new ConcurrentHashMap<Long, R>();

    /**
     * Set only after a full build completes and reset by clearCache; checkBuilt reads it to decide
     * whether getAllRoles must load every role first. It is volatile, so the unsynchronized read
     * in checkBuilt sees writes made under the lock.
     */
    private volatile boolean built = false;

    protected abstract RoleDAO getDAO();

    protected abstract List<R> findAllRoles() throws Exception;

    protected abstract R findRole(long roleID) throws Exception;

    /**
     * Both maps are cleared before loading, so roles gone from the store disappear. If
     * findAllRoles or a cacheNew call throws, the maps hold only the roles loaded so far.
     */
    public synchronized void buildCache() throws Exception {
        cacheMap.clear();
        roleMap.clear();
        for (R role : findAllRoles()) {
            cacheNew(role);
        }
        built = true;
    }

    /**
     * 缓存修补失败时重建整个缓存
     */
    public void rebuildCache() {
        // On failure the error is logged and clearCache resets built to false, so the next
        // checkBuilt tries a full build again.
        try {
            buildCache();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            clearCache();
        }
    }

    public synchronized void clearCache() {
        cacheMap.clear();
        roleMap.clear();
        built = false;
    }

    /**
     * If a DAO call throws partway, the entry keeps only the privilege kinds already filled.
     */
    public void cacheNew(R role) throws Exception {
        long id = role.getId();
        RoleDAO dao = getDAO();
        // The empty info must be in the map before the refresh calls, because they receive the map
        // and the ID rather than the info object.
        cacheMap.put(id, new RoleCacheInfo());
        roleMap.put(id, role);
        refreshModulePrivileges(cacheMap, id, dao.getModulePrivileges(id));
        refreshHomePagePrivileges(cacheMap, id, dao.getHomePagePrivileges(id));
        refreshTemplatePrivileges(cacheMap, id, dao.getTemplatePrivileges(id));
        refreshEntryPrivileges(cacheMap, id, dao.getEntryPrivileges(id));
        refreshDepAndCRolePrivileges(cacheMap, id, dao.getDepAndCrolePrivileges(id));
        refreshDataConnectionPrivileges(cacheMap, id, dao.getDataConnectionPrivileges(id));
        refreshESPrivileges(cacheMap, id, dao.getESPrivileges(id));
    }

    public void removeCache(long roleID) {
        cacheMap.remove(roleID);
        roleMap.remove(roleID);
    }

    /**
     * Goes through getInfo, so an uncached role that findRole can find is loaded as a side effect
     * and reported as present.
     */
    public boolean containCache(long roleID) {
        return getInfo(roleID) != null;
    }

    protected void checkBuilt() {
        if (!built) {
            rebuildCache();
        }
    }

    /**
     * 取角色的缓存, 不在缓存中时从数据访问对象读入
     */
    protected RoleCacheInfo getInfo(long roleID) {
        // Returns null when findRole returns null or throws; the exception is only logged. A found
        // role is cached, so the next call is a plain map hit.
        RoleCacheInfo info = cacheMap.get(roleID);
        if (info == null) {
            try {
                R role = findRole(roleID);
                if (role != null) {
                    cacheNew(role);
                    info = cacheMap.get(roleID);
                }
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return info;
    }

    /**
     * Runs a full build only when none has completed yet, then returns a copy, so later cache
     * changes do not alter the caller's list.
     */
    protected List<R> getAllRoles() {
        checkBuilt();
        return new ArrayList<R>(roleMap.values());
    }

    /**
     * Each refresh overload replaces one privilege kind for a role by passing this cache's map to
     * the inherited helper.
     */
    public void refreshModulePrivileges(long roleID, Set<RoleModulePrivilege> set) {
        refreshModulePrivileges(cacheMap, roleID, set);
    }

    public void refreshHomePagePrivileges(long roleID, Set<RoleHomePagePrivilege> set) {
        refreshHomePagePrivileges(cacheMap, roleID, set);
    }

    public void refreshTemplatePrivileges(long roleID, Set<RoleTemplatePrivilege> set) {
        refreshTemplatePrivileges(cacheMap, roleID, set);
    }

    public void refreshEntryPrivileges(long roleID, Set<RoleEntryPrivilege> set) {
        refreshEntryPrivileges(cacheMap, roleID, set);
    }

    public void refreshEntryPrivileges(long roleID, int type, long oldEntryID, long newEntryID) {
        refreshEntryPrivileges(cacheMap, roleID, type, oldEntryID, newEntryID);
    }

    public void refreshDataConnectionPrivileges(long roleID, Set<RoleDataConnectionPrivilege> set) {
        refreshDataConnectionPrivileges(cacheMap, roleID, set);
    }

    public void refreshESPrivileges(long roleID, Set<RoleESPrivilege> set) {
        refreshESPrivileges(cacheMap, roleID, set);
    }

    public void refreshPrivilegesWithPlateName(long roleID, Set<RelationObject> set, String plateName) {
        refreshPlatePrivileges(cacheMap, roleID, set, plateName);
    }

    /**
     * The getters copy a set under the info's lock and return an empty collection when the role
     * cannot be found.
     */
    public List<EntryTypeAndID> getAllEntryPrivileges(long roleID) {
        RoleCacheInfo info = getInfo(roleID);
        List<EntryTypeAndID> list = new ArrayList<EntryTypeAndID>();
        if (info != null) {
            synchronized (info) {
                list.addAll(info.entryPrivilegeSet);
            }
        }
        return list;
    }

    /**
     * ES权限的描述: 类型后接入口ID
     */
    public List<String> getAllESPrivilegeDescriptions(long roleID) {
        // Type and ID are joined with no separator; for example, type 1 and entry ID 23 give
        // "123".
        RoleCacheInfo info = getInfo(roleID);
        List<String> list = new ArrayList<String>();
        if (info != null) {
            synchronized (info) {
                for (EntryTypeAndID es : info.ESPrivilegeSet) {
                    list.add(String.valueOf(es.getType()) + es.getId());
                }
            }
        }
        return list;
    }

    public List<RoleModulePrivilege> getAllModulePrivileges(long roleID) {
        RoleCacheInfo info = getInfo(roleID);
        List<RoleModulePrivilege> list = new ArrayList<RoleModulePrivilege>();
        if (info != null) {
            synchronized (info) {
                list.addAll(info.moduleSet);
            }
        }
        return list;
    }

    public List<RoleHomePagePrivilege> getAllHomePagePrivileges(long roleID) {
        RoleCacheInfo info = getInfo(roleID);
        List<RoleHomePagePrivilege> list = new ArrayList<RoleHomePagePrivilege>();
        if (info != null) {
            synchronized (info) {
                list.addAll(info.homePagePrivilegeSet);
            }
        }
        return list;
    }

    public List<RoleTemplatePrivilege> getAllTemplatePrivileges(long roleID) {
        RoleCacheInfo info = getInfo(roleID);
        List<RoleTemplatePrivilege> list = new ArrayList<RoleTemplatePrivilege>();
        if (info != null) {
            synchronized (info) {
                list.addAll(info.templateSet);
            }
        }
        return list;
    }

    /**
     * Unlike the other getters, this returns a Set copy.
     */
    public Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long roleID) {
        RoleCacheInfo info = getInfo(roleID);
        Set<RoleDataConnectionPrivilege> set = new HashSet<RoleDataConnectionPrivilege>();
        if (info != null) {
            synchronized (info) {
                set.addAll(info.dataConnectionSet);
            }
        }
        return set;
    }

    /**
     * 部门与自定义角色权限的描述: 类型后接部门或角色ID
     */
    public List<String> getAllDepAndCRolePrivilegeDescriptions(long roleID) {
        // Uses the same joining; for example, type 2 with department or role ID 7 gives "27".
        List<String> list = new ArrayList<String>();
        RoleCacheInfo info = getInfo(roleID);
        if (info != null) {
            synchronized (info) {
                for (RoleDepAndCRolePrivilege privilege : info.deptAndCustomRolePrivilegeSet) {
                    list.add(String.valueOf(privilege.getType()) + privilege.getDeporcroleid());
                }
            }
        }
        return list;
    }

    /**
     * 角色在板块中拥有的权限项ID, 板块未读入时从数据访问对象读入
     */
    public List<String> getAllPrivilegesWithPlateName(long roleID, String plateName) {
        // The plate is loaded outside the info lock, then its IDs are read under the lock as
        // decimal strings.
        List<String> list = new ArrayList<String>();
        RoleCacheInfo info = getInfo(roleID);
        if (info != null) {
            loadPlate(roleID, info, plateName);
            synchronized (info) {
                for (Long id : info.getPlatePrivileges(plateName)) {
                    list.add(String.valueOf(id));
                }
            }
        }
        return list;
    }

    /**
     * getInfo is called only to load the role into cacheMap, so the inherited check finds an entry
     * for any role the store has.
     */
    public boolean containModulePrivilege(long roleID, long moduleID) {
        getInfo(roleID);
        return containModulePrivilege(cacheMap, roleID, moduleID);
    }

    public boolean containHomePagePrivilege(long roleID, long homePageID) {
        getInfo(roleID);
        return containHomePagePrivilege(cacheMap, roleID, homePageID);
    }

    public boolean containEntryPrivilege(long roleID, int type, long entryID) {
        getInfo(roleID);
        return containEntryPrivilege(cacheMap, roleID, type, entryID);
    }

    /**
     * The plate is loaded only for a role that was found; otherwise the inherited check runs
     * against a map without that role.
     */
    public boolean containPlatePrivilege(long roleID, long plateID, String plateName) {
        RoleCacheInfo info = getInfo(roleID);
        if (info != null) {
            loadPlate(roleID, info, plateName);
        }
        return containPlatePrivilege(cacheMap, roleID, plateID, plateName);
    }

    /**
     * Reads from the DAO only when this info has not loaded the plate name yet; a DAO failure is
     * logged and the plate stays as it was.
     */
    private void loadPlate(long roleID, RoleCacheInfo info, String plateName) {
        if (info.hasPlate(plateName)) {
            return;
        }
        try {
            refreshPlatePrivileges(cacheMap, roleID, getDAO().getPrivilegesWithPlateName(roleID, plateName), plateName);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }
}
