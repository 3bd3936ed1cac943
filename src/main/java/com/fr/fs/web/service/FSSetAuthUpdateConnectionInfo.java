/*
 * Updates the driver, URL, user or password of existing JDBC connections from request parameters
 * and persists the data source configuration. changedConName holds a JSON array of connection
 * names. For each name, a request parameter of that same name holds a JSON object with only the
 * fields to change. Each edited connection is put back into the manager, the manager is written
 * once after the loop, and the reply is plain text.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.file.DatasourceManagerProvider;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.Decrypt;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 更新数据连接
 */
public class FSSetAuthUpdateConnectionInfo extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The writer is created before the privilege check, so a caller lacking module privilege 3
        // gets the exception after the response writer is already open.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        long userID = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userID, 3L)) {
            throw new NoPrivilegeException();
        }

        String resultString ="success";
        try {
            DatasourceManagerProvider mgr = DatasourceManager.getProviderInstance();

            JSONArray connectionNames = new JSONArray(WebUtils.getHTTPRequestParameter(req, "changedConName"));
            for (int i = 0; i < connectionNames.length(); i++) {
                String connName = connectionNames.getString(i);
                // For changedConName ["db1"], the request must also carry db1={"url":"..."}; only
                // keys that are present are applied, so that example changes the URL and keeps the
                // driver, user and password.
                JSONObject changedAttrs = new JSONObject(WebUtils.getHTTPRequestParameter(req, connName));
                // Only JDBC connections can be edited: any other type fails the cast, and that
                // exception, like any non-JSON one, leaves this method uncaught.
                JDBCDatabaseConnection conn = (JDBCDatabaseConnection) mgr.getConnection(connName);
                if (changedAttrs.has("driver")) {
                    conn.setDriver(changedAttrs.getString("driver"));
                }
                if (changedAttrs.has("url")) {
                    conn.setURL(changedAttrs.getString("url"));
                }
                if (changedAttrs.has("user")) {
                    conn.setUser(changedAttrs.getString("user"));
                }
                if (changedAttrs.has("password")) {
                    // The password arrives encrypted and is decrypted with Decrypt before it is
                    // stored on the connection.
                    conn.setPassword(Decrypt.decrypt(changedAttrs.getString("password")));
                }
                mgr.putConnection(connName, conn);
            }
            FRContext.getCurrentEnv().writeResource(DatasourceManager.getProviderInstance());
        } catch (JSONException e) {
            // the connections edited before the bad one go back to their stored settings
            DatasourceManager.getProviderInstance().readXMLFile();
            FRContext.getLogger().error(e.getMessage(), e);
            resultString = e.getMessage();
        }
        writer.write(resultString);
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "sc_connection_attrset";
    }
}
