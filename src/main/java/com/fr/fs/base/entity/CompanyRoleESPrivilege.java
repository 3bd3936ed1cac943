package com.fr.fs.base.entity;

/**
 * A company role's explain-system privilege.
 */
public class CompanyRoleESPrivilege extends RoleESPrivilege {

    public CompanyRoleESPrivilege() {
    }

    public CompanyRoleESPrivilege(long id) {
        this.id = id;
    }
}
