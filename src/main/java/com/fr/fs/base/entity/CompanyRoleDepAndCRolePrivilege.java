package com.fr.fs.base.entity;

/**
 * A company role's department and role privilege.
 */
public class CompanyRoleDepAndCRolePrivilege extends RoleDepAndCRolePrivilege {

    public CompanyRoleDepAndCRolePrivilege() {
    }

    public CompanyRoleDepAndCRolePrivilege(long id) {
        this.id = id;
    }
}
