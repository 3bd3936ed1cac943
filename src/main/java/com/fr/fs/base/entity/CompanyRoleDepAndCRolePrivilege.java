package com.fr.fs.base.entity;

public class CompanyRoleDepAndCRolePrivilege extends RoleDepAndCRolePrivilege {
}
