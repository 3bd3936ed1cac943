package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A role's privilege over a department or a role: deporcroleid is a department id or a role id
 * as type tells. Two are equal when they name the same department or role.
 */
public class RoleDepAndCRolePrivilege extends DAOBean {

    protected long roleid;
    protected int type;
    protected long deporcroleid;

    public long getRoleid() {
        return roleid;
    }

    public void setRoleid(long roleid) {
        this.roleid = roleid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDeporcroleid() {
        return deporcroleid;
    }

    public void setDeporcroleid(long deporcroleid) {
        this.deporcroleid = deporcroleid;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RoleDepAndCRolePrivilege)) {
            return false;
        }
        RoleDepAndCRolePrivilege other = (RoleDepAndCRolePrivilege) obj;
        return type == other.type && deporcroleid == other.deporcroleid;
    }

    public int hashCode() {
        return (int) (type * 31 + deporcroleid);
    }
}
