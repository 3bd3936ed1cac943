package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A role's privilege on a platform module: view and authorize values. Two are equal when they
 * grant the same values on the same module.
 */
public class RoleModulePrivilege extends DAOBean {

    protected long roleid;
    protected long moduleid;
    protected long view;
    protected long authorized;

    public RoleModulePrivilege() {
    }

    public RoleModulePrivilege(long moduleid, long view, long authorized) {
        this.moduleid = moduleid;
        this.view = view;
        this.authorized = authorized;
    }

    public RoleModulePrivilege(long roleId, long moduleid, long view, long authorized) {
        this(moduleid, view, authorized);
        this.roleid = roleId;
    }

    public long getRoleId() {
        return roleid;
    }

    public void setRoleId(long roleId) {
        this.roleid = roleId;
    }

    public long getModuleid() {
        return moduleid;
    }

    public void setModuleid(long moduleid) {
        this.moduleid = moduleid;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    public long getAuthorized() {
        return authorized;
    }

    public void setAuthorized(long authorized) {
        this.authorized = authorized;
    }

    /**
     * The privilege as the module settings page sends it: id (the module), view and design (the
     * authorize value).
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", moduleid);
            jo.put("view", view);
            jo.put("design", authorized);
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return jo;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RoleModulePrivilege)) {
            return false;
        }
        RoleModulePrivilege other = (RoleModulePrivilege) obj;
        return moduleid == other.moduleid && view == other.view && authorized == other.authorized;
    }

    public int hashCode() {
        return (int) moduleid;
    }
}
