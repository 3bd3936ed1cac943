/*
 * Template privilege of a custom role that also carries the role's name. The privilege values are
 * kept by the parent class.
 */
package com.fr.fs.base.entity;

/**
 * A custom role's template privilege, with the role's name kept beside it.
 */
public class CustomRoleTemplatePrivilege extends RoleTemplatePrivilege {

    private String roleName;

    public CustomRoleTemplatePrivilege() {
    }

    public CustomRoleTemplatePrivilege(long id) {
        this.id = id;
    }

    /**
     * path, page, write and design go to the parent constructor together with roleId, and roleName
     * is kept here.
     */
    public CustomRoleTemplatePrivilege(long roleId, String path, long page, long write, long design, String roleName) {
        super(roleId, path, page, write, design);
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
