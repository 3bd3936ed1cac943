/*
 * Reads every platform management module, sorts them by priority, and from that one list builds
 * both the super role's full module privileges and the per-user list of visible modules. Each call
 * reloads the modules through a fresh FSDAOManagerImpl session.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.dao.FSDAOManagerImpl;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 平台管理模块
 */
public class ModuleControl {
    private static ModuleControl instance;

    public static ModuleControl getInstance() {
        if (instance == null) {
            instance = new ModuleControl();
        }
        return instance;
    }

    /**
     * 所有模块, 按优先级
     */
    private List<PlatformManageModule> getAllModules() {
        List<PlatformManageModule> modules = new ArrayList<PlatformManageModule>();
        for (Object obj : FSDAOManagerImpl.getInstance().createSession().list(PlatformManageModule.class)) {
            modules.add((PlatformManageModule) obj);
        }
        Collections.sort(modules, new Comparator<PlatformManageModule>() {
            public int compare(PlatformManageModule o1, PlatformManageModule o2) {
                // Ascending priority: a module with priority 1 comes before one with priority 5.
                return o1.getPriority() - o2.getPriority();
            }
        });
        return modules;
    }

    /**
     * 超级角色的模块权限: 所有模块都可查看与授权
     */
    public List<RoleModulePrivilege> getAllRoleModulePrivilege() {
        List<RoleModulePrivilege> list = new ArrayList<RoleModulePrivilege>();
        long superRoleID = CustomRoleControl.getInstance().getSuperCustomRoleID();
        for (PlatformManageModule module : getAllModules()) {
            // One privilege per module, each carrying the super role's id and name.
            list.add(new CustomRoleModulePrivilege(superRoleID, module.getId(), 1L, 1L,
                    CustomRoleControl.getInstance().getSupperRoleName()));
        }
        return list;
    }

    /**
     * 用户有权限的模块, 每个带ID, 上级模块ID与显示名
     */
    public JSONArray getModuleRootShowInfo(long userId) throws JSONException {
        JSONArray ja = new JSONArray();
        for (PlatformManageModule module : getAllModules()) {
            // One privilege check per module for this user; modules that fail it are left out.
            if (UserControl.getInstance().hasModulePrivilege(userId, module.getId())) {
                JSONObject jo = new JSONObject();
                jo.put("id", module.getId());
                // Each entry carries its parent id, so the flat list still records the hierarchy.
                jo.put("pid", module.getParentId());
                // The stored name is used as a localization key.
                jo.put("text", Inter.getLocText(module.getName()));
                ja.put(jo);
            }
        }
        return ja;
    }
}
