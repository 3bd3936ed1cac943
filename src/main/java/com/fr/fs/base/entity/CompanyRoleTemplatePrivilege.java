package com.fr.fs.base.entity;

public class CompanyRoleTemplatePrivilege extends RoleTemplatePrivilege {
}
