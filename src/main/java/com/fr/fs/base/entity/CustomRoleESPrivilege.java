package com.fr.fs.base.entity;

public class CustomRoleESPrivilege extends RoleESPrivilege {
}
