package com.fr.fs.base.entity;

/**
 * A company role's data connection privilege.
 */
public class CompanyRoleDataConnectionPrivilege extends RoleDataConnectionPrivilege {

    public CompanyRoleDataConnectionPrivilege() {
    }

    public CompanyRoleDataConnectionPrivilege(long id) {
        this.id = id;
    }
}
