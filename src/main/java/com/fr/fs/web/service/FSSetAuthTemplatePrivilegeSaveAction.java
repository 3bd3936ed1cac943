/*
 * Saves how templates are privilege-checked: rType picks a privilege filter, request flags update
 * the shared AuthorizeAttr, and both the PrivilegeManager and FSConfig providers are then written
 * out. The filter is set on PrivilegeManager and also registered, or the registration is removed
 * when no filter was chosen, before either resource is persisted.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.auth.AuthorizeAttr;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.AuthorityControlFilter;
import com.fr.fs.privilege.auth.BasePrivilegeFilter;
import com.fr.fs.privilege.auth.DigitalSignPrivilegeFilter;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存模板权限控制配置
 */

public class FSSetAuthTemplatePrivilegeSaveAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userID, 18L)) {
            throw new NoPrivilegeException();
        }

        // rType stays -1 when the parameter is blank, and a non-numeric value makes parseInt
        // throw. Any value other than 0, 1 or 2 leaves the filter null, which leads to
        // removePrivilegeFilter below.
        int rType = -1;
        String val = WebUtils.getHTTPRequestParameter(req, "rType");
        if (StringUtils.isNotBlank(val)) {
            rType = Integer.parseInt(val);
        }
        BasePrivilegeFilter basePrivilegeFilter = null;
        AuthorizeAttr authAttr = FSConfig.getProviderInstance().getAuthorizeAttr();
        if (rType == 2) {
            //数字签名权限控制
            String keyUrl = WebUtils.getHTTPRequestParameter(req, "keyUrl");
            // keyUrl is handed to the filter without any check.
            basePrivilegeFilter = new DigitalSignPrivilegeFilter(keyUrl);
        } else if (rType == 0) {
            //基础权限控制
            basePrivilegeFilter = new BasePrivilegeFilter();
        } else if (rType == 1) {
            //权限控制，附带数据连接权限开关
            basePrivilegeFilter = new AuthorityControlFilter();
            // Boolean.valueOf is true only for "true" in any letter case, so a missing or other
            // value stores false; this switch changes only when rType is 1.
            authAttr.setDataConnectionAuthority(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isDataConnectionPrivilegeOpen")));
        }

        val = WebUtils.getHTTPRequestParameter(req, "gradeAuthority");
        // Blank values leave the stored grade and edit-report settings unchanged, unlike the data
        // connection switch.
        if (StringUtils.isNotBlank(val)) {
            authAttr.setGradeAuthority(Boolean.valueOf(val));
        }

        val = WebUtils.getHTTPRequestParameter(req, "editReport");
        if (StringUtils.isNotBlank(val)) {
            authAttr.setEditReportAuthority(Boolean.valueOf(val));
        }

        //保存
        FSConfig.getProviderInstance().setAuthorizeAttr(authAttr);
        PrivilegeManager.getProviderInstance().setPrivilegeFilter(basePrivilegeFilter);
        if (basePrivilegeFilter == null) {
            PrivilegeFilterRegister.removePrivilegeFilter();
        } else {
            PrivilegeFilterRegister.registPrivilegeFilter(basePrivilegeFilter);
        }

        // Both resources are written after the in-memory changes, and the reply is success
        // whenever no exception is thrown, without looking at the writeResource results.
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getProviderInstance());
        FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());

        //返回
        PrintWriter w = WebUtils.createPrintWriter(res);
        w.print("success");
        w.flush();
        w.close();
    }

    @Override
    public String getCMD() {
        return "auth_saveTemplatePrivilege";
    }
}
