package com.fr.fs.base.entity;

public class CustomRoleHomePagePrivilege extends RoleHomePagePrivilege {
}
