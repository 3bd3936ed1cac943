package com.fr.fs.base.entity;

public abstract class RoleDataConnectionPrivilege {
}
