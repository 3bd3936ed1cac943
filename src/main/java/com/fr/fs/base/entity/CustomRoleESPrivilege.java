package com.fr.fs.base.entity;

/**
 * A custom role's explain-system privilege.
 */
public class CustomRoleESPrivilege extends RoleESPrivilege {

    public CustomRoleESPrivilege() {
    }

    public CustomRoleESPrivilege(long id) {
        this.id = id;
    }
}
