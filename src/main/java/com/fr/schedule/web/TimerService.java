package com.fr.schedule.web;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 定时任务的命令：op=fr_timer. The project holds none of its commands, so every cmd is unknown.
 */
public class TimerService implements Service {
    private static final ActionNoSessionCMD[] ACTIONS = new ActionNoSessionCMD[0];

    public String actionOP() {
        return "fr_timer";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        ActionNoSessionCMD.dispatch(req, res, ACTIONS);
    }
}
