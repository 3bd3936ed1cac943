/*
 * Persisted record of one role's page, write and design values on a template or folder path, with
 * a JSON form for the template settings. The path identifies the target. The role is kept but
 * ignored by equals and hashCode, so a set of these holds at most one record per path and value
 * triple.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A role's privilege on the template (or folder) at path: page, write and design values. Two are
 * equal when they grant the same values on the same path.
 */
public class RoleTemplatePrivilege extends DAOBean {

    protected long roleId;
    protected String path;
    protected long page;
    protected long write;
    protected long design;

    public RoleTemplatePrivilege() {
    }

    /**
     * Leaves roleId at 0; the five-argument constructor sets it afterwards.
     */
    public RoleTemplatePrivilege(String path, long page, long write, long design) {
        this.path = path;
        this.page = page;
        this.write = write;
        this.design = design;
    }

    public RoleTemplatePrivilege(long roleId, String path, long page, long write, long design) {
        this(path, page, write, design);
        this.roleId = roleId;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public long getWrite() {
        return write;
    }

    public void setWrite(long write) {
        this.write = write;
    }

    public long getDesign() {
        return design;
    }

    public void setDesign(long design) {
        this.design = design;
    }

    /**
     * The privilege as the template settings send it: path, page, write and design.
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        // A failed put is logged, and the partly filled object is still returned rather than
        // thrown.
        try {
            // The key names match the field names here, unlike RoleModulePrivilege, where the
            // authorize value goes out as design.
            jo.put("path", path);
            jo.put("page", page);
            jo.put("write", write);
            jo.put("design", design);
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return jo;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RoleTemplatePrivilege)) {
            return false;
        }
        RoleTemplatePrivilege other = (RoleTemplatePrivilege) obj;
        return ComparatorUtils.equals(path, other.path) && page == other.page && write == other.write
                && design == other.design;
    }

    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
