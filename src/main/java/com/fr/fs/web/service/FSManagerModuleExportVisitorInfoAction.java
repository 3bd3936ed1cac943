/*
 * Streams user access records for the exportVisitorInfo command as a downloadable plain-text
 * attachment. A connection is opened only to detect the record database's dialect, which tells
 * ReportOpDetailTableData how to build its data model. The startTime and endTime request
 * parameters reach that model as START_TIME and END_TIME through a calculator name space. export
 * then writes one comma-separated line per row.
 */
package com.fr.fs.web.service;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.fs.web.ActionAuthRootNoSessionCMD;
import com.fr.general.data.DataModel;
import com.fr.record.DBRecordManager;
import com.fr.record.DialectType;
import com.fr.report.log.ReportOpDetailTableData;
import com.fr.script.Calculator;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导出用户的访问信息
 *
 */
public class FSManagerModuleExportVisitorInfoAction extends ActionAuthRootNoSessionCMD {

	public FSManagerModuleExportVisitorInfoAction() {

	}

	public String getCMD() {
		return "exportVisitorInfo";
	}

	@Override
	public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String headerKey = "Content-disposition";
		String headerValue = "attachment; filename = tempmsg.txt";
		response.setContentType("text/plain");
		response.setHeader(headerKey, headerValue);

		PrintWriter writer = WebUtils.createPrintWriter(response);

		Connection con = null;
		try {
			// The connection is closed in the finally block even if building the model fails; the
			// writer is flushed and closed only after that.
			con = DBRecordManager.getDB().createConnection();
			DialectType dialectType = DialectType.parseTypeByDialect(DialectFactory.generateDialect(con));
			//以ReportOpDetailTableData里生成的模型作为这里的数据模型
			ReportOpDetailTableData data = new ReportOpDetailTableData(dialectType);

			HashMap parameterMap = new HashMap();
			parameterMap.put("START_TIME", WebUtils.getHTTPRequestParameter(request, "startTime"));
			parameterMap.put("END_TIME", WebUtils.getHTTPRequestParameter(request, "endTime"));

			ParameterMapNameSpace parameterNameSpace = ParameterMapNameSpace.create(parameterMap);
			Calculator calculator = Calculator.createCalculator();
			calculator.pushNameSpace(parameterNameSpace);

			this.export(data.createDataModel(calculator), writer);
		} finally {
			DBUtils.closeConnection(con);
		}

		writer.flush();
		writer.close();
	}

	private void export(DataModel dm, PrintWriter pw) throws Exception {
		// A null model produces an empty attachment.
		if (dm == null) {
			return;
		}
		// 每行依次写入路径、用户名、类型、时间
		StringBuffer sb = new StringBuffer();
		// Each row reads column 0 as the path, 1 as the log time, 3 as the type and 5 as the user
		// name; a row with path a/b.cpt, type 1 and user u1 is written as a/b.cpt,u1,1, then the
		// time and CRLF.
		int rowCount = dm.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			String path = String.valueOf(dm.getValueAt(i, 0));
			// parseInt throws if the type column holds non-numeric text, which aborts the whole
			// export.
			int type = Integer.parseInt(String.valueOf(dm.getValueAt(i, 3)));
			String logtime = String.valueOf(dm.getValueAt(i, 1));
			String username = String.valueOf(dm.getValueAt(i, 5));
			sb.append(path).append(",").append(username).append(",").append(type).append(",").append(logtime).append("\r\n");
		}
		pw.print(sb.toString());
		dm.release();
	}
}
