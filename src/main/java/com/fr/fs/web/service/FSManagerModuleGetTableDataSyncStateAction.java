/*
 * Reports, for the getTableData_sync_state command and callers with module privilege 3, which
 * control type the FS provider currently uses and whether its table-data sync is ready.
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
 * TableData同步信息
 * 
 */
public class FSManagerModuleGetTableDataSyncStateAction extends ActionNoSessionCMD  {
    public FSManagerModuleGetTableDataSyncStateAction() {
		
	}
	
	public String getCMD() {
		return "getTableData_sync_state";
	}
	
	@Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
		long currentUserId = ServiceUtils.getCurrentUserID(request);
		if (!UserControl.getInstance().hasModulePrivilege(
										currentUserId, 3L)) {
			throw new NoPrivilegeException();
		}
		JSONObject responseJO = new JSONObject();
		
		int curType = FSConfig.getProviderInstance().getControl().getControlType();
		responseJO.put("type", curType);
		
		// For type 1, isReady comes from the shared TableDataDAOControl and is sent as the string
		// "true" or "false", not as a JSON boolean.
		if (curType == 1) {
			String isReady = Boolean.toString(TableDataDAOControl.getInstance().hasSetTableDataSync());
			responseJO.put("isReady", isReady);
		}
		
		// Type 2 is always reported ready as a JSON boolean; any other type yields a response with
		// only the type field.
		if (curType == 2) {
			responseJO.put("isReady", true);
		}
		
		PrintWriter writer = WebUtils.createPrintWriter(response);
		
		writer.write(responseJO.toString());
		
		writer.flush();
		writer.close();
	}
}
