package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;

/**
 * A role's privilege on the data connection of the given name. Two are equal when they grant
 * the same value on the same connection.
 */
public class RoleDataConnectionPrivilege extends DAOBean {

    protected long roleId;
    protected String name;
    protected long view;

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RoleDataConnectionPrivilege)) {
            return false;
        }
        RoleDataConnectionPrivilege other = (RoleDataConnectionPrivilege) obj;
        return ComparatorUtils.equals(name, other.name) && view == other.view;
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
