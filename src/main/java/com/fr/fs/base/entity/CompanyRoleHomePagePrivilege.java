package com.fr.fs.base.entity;

/**
 * A company role's home page privilege.
 */
public class CompanyRoleHomePagePrivilege extends RoleHomePagePrivilege {

    public CompanyRoleHomePagePrivilege() {
    }

    public CompanyRoleHomePagePrivilege(long id) {
        this.id = id;
    }
}
