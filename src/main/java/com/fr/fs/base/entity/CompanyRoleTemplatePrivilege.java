/*
 * Template privilege of a company role. It adds only constructors, one of which sets the id.
 */
package com.fr.fs.base.entity;

/**
 * A company role's template privilege.
 */
public class CompanyRoleTemplatePrivilege extends RoleTemplatePrivilege {

    public CompanyRoleTemplatePrivilege() {
    }

    public CompanyRoleTemplatePrivilege(long id) {
        this.id = id;
    }
}
