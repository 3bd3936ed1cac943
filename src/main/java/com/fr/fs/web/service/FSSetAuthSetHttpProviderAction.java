/*
 * Replaces the HTTP authentication target with the URL from the httpurl parameter and persists the
 * configuration. After a module privilege 3 check, the URL is wrapped in a new
 * HttpAuthenticateObjectType and set on the FSConfig provider, and the provider is written back.
 * The success field of the JSON reply carries whatever writeResource returns.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.auth.HttpAuthenticateObjectType;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置http url
 */

public class FSSetAuthSetHttpProviderAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userID, 3L)) {
            throw new NoPrivilegeException();
        }
        // No check is made on the value before it replaces the previous setting.
        String url = WebUtils.getHTTPRequestParameter(req, "httpurl");

        HttpAuthenticateObjectType type = new HttpAuthenticateObjectType();
        type.setHttpUrl(url);
        FSConfig.getProviderInstance().setAuthenticateObjectType(type);

        JSONObject jo = new JSONObject();
        jo.put("success", FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance()));

        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "sc_http_set";
    }
}
