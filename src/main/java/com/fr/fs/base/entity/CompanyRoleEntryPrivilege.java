package com.fr.fs.base.entity;

public class CompanyRoleEntryPrivilege extends RoleEntryPrivilege {
}
