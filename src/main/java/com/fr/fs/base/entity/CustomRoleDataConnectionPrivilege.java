/*
 * Data connection privilege of a custom role that also carries the role's name. Equality still
 * comes from the parent class.
 */
package com.fr.fs.base.entity;

/**
 * A custom role's data connection privilege, with the role's name kept beside it.
 */
public class CustomRoleDataConnectionPrivilege extends RoleDataConnectionPrivilege {

    private String roleName;

    public CustomRoleDataConnectionPrivilege() {
    }

    public CustomRoleDataConnectionPrivilege(long id) {
        this.id = id;
    }

    /**
     * roleId and roleName are stored, but the inherited equals compares only name and view, so two
     * roles with the same connection and view are equal.
     */
    public CustomRoleDataConnectionPrivilege(long roleId, String name, long view, String roleName) {
        this.roleId = roleId;
        this.name = name;
        this.view = view;
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
