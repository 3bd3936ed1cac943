/* Stand-in for the report server's web command: one cmd of a service, run without a report session. */
package com.fr.web.core;

import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ActionNoSessionCMD {

    /** Runs the action whose getCMD() is the request's cmd; answers 404 when none is. */
    public static void dispatch(HttpServletRequest req, HttpServletResponse res, ActionNoSessionCMD[] actions) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        for (ActionNoSessionCMD action : actions) {
            if (action.getCMD().equals(cmd)) {
                action.process(req, res);
                return;
            }
        }
        res.setStatus(HttpServletResponse.SC_NOT_FOUND);
        res.setContentType("text/plain");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("No command " + cmd + " for op " + WebUtils.getHTTPRequestParameter(req, "op"));
        writer.flush();
    }

    public abstract void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;

    public abstract String getCMD();

    /** What dispatch runs for this command: by default its action. */
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        actionCMD(req, res);
    }
}
