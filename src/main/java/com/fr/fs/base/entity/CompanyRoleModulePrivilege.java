package com.fr.fs.base.entity;

public class CompanyRoleModulePrivilege extends RoleModulePrivilege {
}
