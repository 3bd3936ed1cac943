/*
 * Handles requests whose op is fs_manager: process hands each request, together with the fixed
 * action array, to ActionNoSessionCMD.dispatch.
 */
package com.fr.fs.web.service;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 平台管理的命令：op=fs_manager
 */
public class FSManagerService implements Service {
    /**
     * The five actions are made once, when the class loads, and every request shares them, so they
     * should hold no per-request state.
     */
    private static final ActionNoSessionCMD[] ACTIONS = new ActionNoSessionCMD[]{
            new FSManagerModuleGetHsqlPVAction(),
            new FSManagerModuleGetTableDataSyncStateAction(),
            new FSManagerModuleEditTableDataSyncAction(),
            new FSManagerModuleGetVisitorInfoAction(),
            new FSManagerModuleExportVisitorInfoAction()
    };

    public String actionOP() {
        return "fs_manager";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        ActionNoSessionCMD.dispatch(req, res, ACTIONS);
    }
}
