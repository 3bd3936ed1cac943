/*
 * Stand-in for the report server that loads the module: Jetty on a port, the environment pointed
 * at a folder, the module's start, and one servlet at /ReportServer for login, op= commands and
 * template requests. Settings: system properties port (default 8075) and env (default "env").
 */
package com.fr.web.server;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.platform.PlatformProvider;
import com.fr.fs.FSStart;
import com.fr.general.FRLogger;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AuthenticationResult;
import com.fr.privilege.authentication.CommonAuthentication;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.ServletContext;
import com.fr.web.core.ReportDispatcher;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class ReportServer {

    private static final String[] TEMPLATE_NAMES = {"reportlet", "reportlets", "formlet"};

    private final Server server;

    /** Points the environment at envPath, starts the module, then serves on port (0: a free one). */
    public ReportServer(int port, String envPath) throws Exception {
        FRContext.setCurrentEnv(new Env(envPath));
        StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
        FSStart.start();
        server = new Server(port);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new ReportServlet()), "/ReportServer");
        server.setHandler(context);
        server.start();
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
        PrivilegeFilterRegister.removePrivilegeFilter();
        ServletContext.fireServletStop();
    }

    public static void main(String[] args) throws Exception {
        ReportServer reportServer = new ReportServer(Integer.parseInt(System.getProperty("port", "8075")), System.getProperty("env", "env"));
        FRLogger.getLogger().info("Serving http://localhost:" + reportServer.getPort() + "/ReportServer with env " + FRContext.getCurrentEnv().getPath());
        reportServer.server.join();
    }

    private static class ReportServlet extends HttpServlet {

        protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
            try {
                if (req.getParameter("fr_username") != null) {
                    login(req, res);
                } else if (isTemplateRequest(req)) {
                    template(req, res);
                } else if (req.getParameter("op") != null) {
                    if (!ReportDispatcher.dispatch(req.getParameter("op"), req, res)) {
                        answer(res, HttpServletResponse.SC_NOT_FOUND, "No service for op " + req.getParameter("op"));
                    }
                } else {
                    answer(res, HttpServletResponse.SC_BAD_REQUEST, "Give fr_username, reportlet, reportlets, formlet or op");
                }
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                if (!res.isCommitted()) {
                    res.reset();
                    answer(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
                }
            }
        }

        private static void login(HttpServletRequest req, HttpServletResponse res) throws Exception {
            String username = req.getParameter("fr_username");
            PlatformProvider provider = (PlatformProvider) StableFactory.getMarkedObject(PlatformProvider.MARK_STRING, PlatformProvider.class);
            AuthenticationResult result = null;
            if (provider != null) {
                try {
                    result = provider.doAuthenticate(new CommonAuthentication(username, req.getParameter("fr_password")));
                } catch (Exception e) {
                    FRLogger.getLogger().info("Login of " + username + " refused: " + e.getMessage());
                }
            }
            if (result == null || !result.isSuccess()) {
                answer(res, HttpServletResponse.SC_UNAUTHORIZED, "Login refused");
                return;
            }
            req.getSession(true).setAttribute("fr_username", username);
            answer(res, HttpServletResponse.SC_OK, "success");
        }

        private static boolean isTemplateRequest(HttpServletRequest req) {
            for (String name : TEMPLATE_NAMES) {
                if (req.getParameter(name) != null) {
                    return true;
                }
            }
            return false;
        }

        /** No filter lets every template through; the renderer is not rebuilt, so a pass answers the template's path. */
        private static void template(HttpServletRequest req, HttpServletResponse res) throws IOException {
            PrivilegeFilter filter = PrivilegeManager.getProviderInstance().getPrivilegeFilter();
            PrivilegeVote vote = filter == null ? null : filter.filter(req);
            if (filter != null && (vote == null || !vote.isPermitted())) {
                answer(res, HttpServletResponse.SC_FORBIDDEN, String.valueOf(vote));
                return;
            }
            for (String name : TEMPLATE_NAMES) {
                if (req.getParameter(name) != null) {
                    answer(res, HttpServletResponse.SC_OK, req.getParameter(name));
                    return;
                }
            }
        }

        private static void answer(HttpServletResponse res, int status, String text) throws IOException {
            res.setStatus(status);
            res.setContentType("text/plain");
            res.setCharacterEncoding("UTF-8");
            res.getWriter().print(text);
        }
    }
}
