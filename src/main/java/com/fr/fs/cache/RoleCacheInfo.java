/*
 * Per-role cache bucket. It holds public sets of module, home page, template, entry, department
 * and custom role, data connection and ES privileges, plus a map from plate key to the privilege
 * item ids in that plate. The role executors lock the instance itself while copying these sets.
 * The plate map distinguishes a plate never loaded (hasPlate is false) from one loaded empty.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 一个角色在缓存中的各项权限
 */
public class RoleCacheInfo {

    public final Set<RoleModulePrivilege> moduleSet = new HashSet<RoleModulePrivilege>();
    public final Set<RoleHomePagePrivilege> homePagePrivilegeSet = new HashSet<RoleHomePagePrivilege>();
    public final Set<RoleTemplatePrivilege> templateSet = new HashSet<RoleTemplatePrivilege>();
    public final Set<EntryTypeAndID> entryPrivilegeSet = new HashSet<EntryTypeAndID>();
    public final Set<RoleDepAndCRolePrivilege> deptAndCustomRolePrivilegeSet = new HashSet<RoleDepAndCRolePrivilege>();
    public final Set<RoleDataConnectionPrivilege> dataConnectionSet = new HashSet<RoleDataConnectionPrivilege>();
    public final Set<EntryTypeAndID> ESPrivilegeSet = new HashSet<EntryTypeAndID>();

    /** 板块名 -> 该板块中拥有的权限项ID */
    private final Map<String, Set<Long>> platePrivileges = new HashMap<String, Set<Long>>();

    /**
     * Returns false both when the plate was never loaded and when the plate lacks the id.
     */
    public boolean containPlatePrivilege(long plateID, String plateKey) {
        Set<Long> set = platePrivileges.get(plateKey);
        return set != null && set.contains(plateID);
    }

    /**
     * Installs an empty set rather than removing the key, so hasPlate stays true after clearing.
     */
    public void clearPlatePrivileges(String plateKey) {
        platePrivileges.put(plateKey, new HashSet<Long>());
    }

    public void addPlatePrivileges(RelationObject item, String plateKey) {
        Set<Long> set = platePrivileges.get(plateKey);
        if (set == null) {
            set = new HashSet<Long>();
            platePrivileges.put(plateKey, set);
        }
        set.add(item.getId());
    }

    public boolean hasPlate(String plateKey) {
        return platePrivileges.containsKey(plateKey);
    }

    public Set<Long> getPlatePrivileges(String plateKey) {
        Set<Long> set = platePrivileges.get(plateKey);
        // For an unknown plate, a fresh empty set is returned and not stored, so adding to it
        // leaves the cache unchanged. For a known plate, the live set is returned.
        return set == null ? new HashSet<Long>() : set;
    }
}
