/*
 * Persisted record of one role's view, authorize and edit values on one typed entry. equals
 * compares type, entry and the three values but not the role, so records of two roles that grant
 * the same values compare equal. hashCode uses only type and entry, which keeps equal records in
 * the same bucket.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A role's privilege on an entry of the given type: view, authorize and edit values.
 * Two are equal when they grant the same values on the same entry.
 */
public class RoleEntryPrivilege extends DAOBean {

    protected long roleId;
    protected int type;
    protected long entryid;
    protected long view;
    protected long authorized;
    protected long edit;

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

    public long getEntryid() {
        return entryid;
    }

    public void setEntryid(long entryid) {
        this.entryid = entryid;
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

    public long getEdit() {
        return edit;
    }

    public void setEdit(long edit) {
        this.edit = edit;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RoleEntryPrivilege)) {
            return false;
        }
        RoleEntryPrivilege other = (RoleEntryPrivilege) obj;
        return type == other.type && entryid == other.entryid && view == other.view
                && authorized == other.authorized && edit == other.edit;
    }

    /**
     * Example: type 2 and entry 10 give 2*31+10 = 72. Records that differ only in their values
     * share this hash but are unequal.
     */
    public int hashCode() {
        return (int) (type * 31 + entryid);
    }
}
