package com.fr.fs.base.entity;

/**
 * A company role's module privilege.
 */
public class CompanyRoleModulePrivilege extends RoleModulePrivilege {

    public CompanyRoleModulePrivilege() {
    }

    public CompanyRoleModulePrivilege(long id) {
        this.id = id;
    }
}
