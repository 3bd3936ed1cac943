/*
 * Answers the gethsqlpv command with the HSQLDB configuration as JSON, for callers with module
 * privilege 3. The configuration is read only when the provider's active control type is 0. For
 * any other type the response is an empty JSON object.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取HSQL数据库的配置信息
 * 
 */
public class FSManagerModuleGetHsqlPVAction extends ActionNoSessionCMD {
	
    public FSManagerModuleGetHsqlPVAction() {
		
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
		
		int type = FSConfig.getProviderInstance().getControl().getControlType();
		// Other control types leave responseJO as the empty object created above, so the client
		// receives {}.
		if (type == 0) {
			responseJO = HSQLDBDAOControl.getInstance().createJSON();
		}
		
		PrintWriter writer = WebUtils.createPrintWriter(response);
		
		writer.write(responseJO.toString());
		
		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "gethsqlpv";
	}
}
