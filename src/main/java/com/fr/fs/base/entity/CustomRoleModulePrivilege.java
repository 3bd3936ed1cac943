/*
 * Module privilege of a custom role that also carries the role's name. The privilege values are
 * kept by the parent class.
 */
package com.fr.fs.base.entity;

/**
 * A custom role's module privilege, with the role's name kept beside it.
 */
public class CustomRoleModulePrivilege extends RoleModulePrivilege {

    private String roleName;

    public CustomRoleModulePrivilege() {
    }

    public CustomRoleModulePrivilege(long id) {
        this.id = id;
    }

    /**
     * The first four arguments go to the parent constructor, and only roleName is kept here.
     */
    public CustomRoleModulePrivilege(long roleId, long moduleid, long view, long authorized, String roleName) {
        super(roleId, moduleid, view, authorized);
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
