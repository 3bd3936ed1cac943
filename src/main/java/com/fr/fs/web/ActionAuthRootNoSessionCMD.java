/*
 * Lets only the super manager run the command: process compares the current user's id with the
 * super manager's id and throws NoPrivilegeException before the inherited processing runs.
 */
package com.fr.fs.web;

import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 只有超级管理员才能执行的命令
 */
public abstract class ActionAuthRootNoSessionCMD extends ActionNoSessionCMD {

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A request with no logged-in user gives id -1, so it is refused unless the super manager
        // id is also -1.
        if (ServiceUtils.getCurrentUserID(req) != UserControl.getInstance().getSuperManagerID()) {
            throw new NoPrivilegeException();
        }
        super.process(req, res);
    }
}
