package com.fr.fs.base.entity;

public class CustomRoleDepAndCRolePrivilege extends RoleDepAndCRolePrivilege {
}
