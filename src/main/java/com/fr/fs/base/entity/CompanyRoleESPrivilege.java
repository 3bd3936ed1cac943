package com.fr.fs.base.entity;

public class CompanyRoleESPrivilege extends RoleESPrivilege {
}
