package com.fr.fs.base.entity;

/**
 * A custom role's home page privilege, with the role's name kept beside it.
 */
public class CustomRoleHomePagePrivilege extends RoleHomePagePrivilege {

    private String roleName;

    public CustomRoleHomePagePrivilege() {
    }

    public CustomRoleHomePagePrivilege(long id) {
        this.id = id;
    }

    public CustomRoleHomePagePrivilege(long roleId, long homePageId, long view, String roleName) {
        super(roleId, homePageId, view);
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
