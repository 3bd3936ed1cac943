package com.fr.fs.base.entity;

public class CompanyRoleHomePagePrivilege extends RoleHomePagePrivilege {
}
