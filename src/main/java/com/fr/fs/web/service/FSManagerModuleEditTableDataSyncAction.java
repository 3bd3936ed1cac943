/*
 * Handles the editTabledataSync command for callers with module privilege 3. It can load new
 * table-data sync settings from the JSON in the res parameter into the shared TableDataDAOControl.
 * It installs that control into the FS provider only when its sync settings are reported as set.
 * It replies with a JSON object holding a single success flag.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 更新表数据同步信息
 * 
 */
public class FSManagerModuleEditTableDataSyncAction extends ActionNoSessionCMD {
	
    public FSManagerModuleEditTableDataSyncAction() {
		
	}
	
	public String getCMD() {
		return "editTabledataSync";
	}
	
	@Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
		long currentUserId = ServiceUtils.getCurrentUserID(request);
		if (!UserControl.getInstance().hasModulePrivilege(
										currentUserId, 3L)) {
			throw new NoPrivilegeException();
		}
		
		String res = WebUtils.getHTTPRequestParameter(request, "res");
		
		TableDataDAOControl control = TableDataDAOControl.getInstance();
		// Without res nothing is parsed, and the flag reflects the settings the control already
		// had.
		if (res != null) {
			JSONObject jo = new JSONObject(res);
			control.parseJSON(jo);
		}
		
		boolean success = control.hasSetTableDataSync();
		if (success) {
			success = FSConfig.getProviderInstance().setControl(control);
		}
		
		PrintWriter writer = WebUtils.createPrintWriter(response);
		JSONObject responseJO = new JSONObject();
		
		responseJO.put("success", success);
		
		responseJO.write(writer);
		
		writer.flush();
		writer.close();
	}
}
