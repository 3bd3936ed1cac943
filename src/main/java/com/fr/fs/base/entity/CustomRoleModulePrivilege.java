package com.fr.fs.base.entity;

public class CustomRoleModulePrivilege extends RoleModulePrivilege {
}
