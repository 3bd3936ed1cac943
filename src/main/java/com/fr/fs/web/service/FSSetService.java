/*
 * Handles requests whose op is fs_set: process hands each request, together with the fixed action
 * array, to ActionNoSessionCMD.dispatch.
 */
package com.fr.fs.web.service;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 权限设置的命令：op=fs_set
 */
public class FSSetService implements Service {
    /**
     * The four actions are made once, when the class loads, and every request shares them.
     */
    private static final ActionNoSessionCMD[] ACTIONS = new ActionNoSessionCMD[]{
            new FSSetAuthSaveAction(),
            new FSSetAuthSetHttpProviderAction(),
            new FSSetAuthTemplatePrivilegeSaveAction(),
            new FSSetAuthUpdateConnectionInfo()
    };

    public String actionOP() {
        return "fs_set";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        ActionNoSessionCMD.dispatch(req, res, ACTIONS);
    }
}
