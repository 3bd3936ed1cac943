/*
 * Entry privilege of a custom role with room for the role's name. The name is set separately from
 * the privilege values.
 */
package com.fr.fs.base.entity;

/**
 * A custom role's entry privilege, with the role's name kept beside it.
 */
public class CustomRoleEntryPrivilege extends RoleEntryPrivilege {

    private String roleName;

    public CustomRoleEntryPrivilege() {
    }

    public CustomRoleEntryPrivilege(long id) {
        this.id = id;
    }

    /**
     * Sets the privilege values directly. roleName is not set here and stays null until
     * setRoleName is called.
     */
    public CustomRoleEntryPrivilege(long roleId, int type, long entryid, long view, long authorized, long edit) {
        this.roleId = roleId;
        this.type = type;
        this.entryid = entryid;
        this.view = view;
        this.authorized = authorized;
        this.edit = edit;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
