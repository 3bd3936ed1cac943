package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A role's explain-system privilege on an entry of the given type. Two are equal when they name
 * the same entry.
 */
public class RoleESPrivilege extends DAOBean {

    protected long roleId;
    protected int type;
    protected long entryid;

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getEntryID() {
        return entryid;
    }

    public void setEntryID(long entryid) {
        this.entryid = entryid;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RoleESPrivilege)) {
            return false;
        }
        RoleESPrivilege other = (RoleESPrivilege) obj;
        return type == other.type && entryid == other.entryid;
    }

    public int hashCode() {
        return (int) (type * 31 + entryid);
    }
}
