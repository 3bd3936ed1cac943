/*
 * Thrown when the current user may not run a command, with the message "No Privilege".
 */
package com.fr.fs.web;

/**
 * 当前用户没有执行该命令的权限
 */
public class NoPrivilegeException extends Exception {

    public NoPrivilegeException() {
        super("No Privilege");
    }
}
