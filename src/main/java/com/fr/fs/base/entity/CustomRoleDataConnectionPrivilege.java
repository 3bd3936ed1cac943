package com.fr.fs.base.entity;

public class CustomRoleDataConnectionPrivilege extends RoleDataConnectionPrivilege {
}
