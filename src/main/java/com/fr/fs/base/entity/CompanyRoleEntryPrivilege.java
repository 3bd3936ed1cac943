package com.fr.fs.base.entity;

/**
 * A company role's entry privilege.
 */
public class CompanyRoleEntryPrivilege extends RoleEntryPrivilege {

    public CompanyRoleEntryPrivilege() {
    }

    public CompanyRoleEntryPrivilege(long id) {
        this.id = id;
    }
}
