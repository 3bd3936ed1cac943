package com.fr.fs.base.entity;

public class CompanyRoleDataConnectionPrivilege extends RoleDataConnectionPrivilege {
}
