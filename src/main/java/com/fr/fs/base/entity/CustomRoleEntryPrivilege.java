package com.fr.fs.base.entity;

public class CustomRoleEntryPrivilege extends RoleEntryPrivilege {
}
