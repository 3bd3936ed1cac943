package com.fr.fs.base.entity;

public class CustomRoleTemplatePrivilege extends RoleTemplatePrivilege {
}
