package com.fr.fs.base.entity;

/**
 * A custom role's department and role privilege, with the role's name kept beside it.
 */
public class CustomRoleDepAndCRolePrivilege extends RoleDepAndCRolePrivilege {

    private String roleName;

    public CustomRoleDepAndCRolePrivilege() {
    }

    public CustomRoleDepAndCRolePrivilege(long id) {
        this.id = id;
    }

    public CustomRoleDepAndCRolePrivilege(long roleid, int type, long deporcroleid, String roleName) {
        this.roleid = roleid;
        this.type = type;
        this.deporcroleid = deporcroleid;
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
