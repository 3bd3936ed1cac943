/*
 * Builds the getVisitorInfo response: raw access records from three record tables within a date
 * range, plus visit counts per template and operation type. actionCMD resets the fields infos,
 * statisticsInfos and allTemplate, then getVisitorInfo queries the rows. getInfos turns each row
 * into a JSON entry while statisticsTimes tallies it, and getstatisticsTimes flattens the tallies,
 * using allTemplate to resolve display names. The fields carry state between these steps, so
 * getstatisticsTimes and getTemplateName depend on actionCMD having filled them first.
 */
package com.fr.fs.web.service;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.record.DBRecordManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得用户对于模板的访问的信息
 *
 */
public class FSManagerModuleGetVisitorInfoAction extends ActionNoSessionCMD {
	/**
	 * Entries built by getInfos, one per access record, sent as infos.
	 */
	private JSONArray infos;
	/**
	 * Maps a template path to a map from operation type to visit count.
	 */
	private Map statisticsInfos;//统计信息
	/**
	 * All ReportletEntry objects, loaded per request and used only to look up display names.
	 */
	private List allTemplate;

	public FSManagerModuleGetVisitorInfoAction() {

	}

	public String getCMD() {
		return "getVisitorInfo";
	}

	@Override
	public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
		long currentUserId = ServiceUtils.getCurrentUserID(request);
		if (!UserControl.getInstance().hasModulePrivilege(currentUserId, 9L))
			throw new NoPrivilegeException();
		PrintWriter writer = WebUtils.createPrintWriter(response);

		JSONObject responseJO = new JSONObject();
		String startTime = WebUtils.getHTTPRequestParameter(request, "startTime");
		String endTime = WebUtils.getHTTPRequestParameter(request, "endTime");
		// A non-blank end day is moved forward one day, so records logged during the end day fall
		// inside the range; Calendar normalizes the overflow, so the last day of a month becomes
		// the first of the next.
		if (StringUtils.isNotBlank(endTime)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(DateUtils.string2Date(endTime, false));
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
			endTime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
		}
		allTemplate = ReportletEntryDAO.getInstance().findAll();//所有模板信息
		infos = new JSONArray();
		statisticsInfos = new HashMap();
		this.getInfos(this.getVisitorInfo(startTime, endTime));
		responseJO.put("infos", infos);
		responseJO.put("statisticsInfos", this.getstatisticsTimes());
		writer.print(responseJO.toString());
		writer.flush();
		writer.close();
	}

	/**
	 * 得到报表模板访问信息
	 *
	 * @param tablename 报表表名
	 * @param startTime String 开始时间
	 * @param endTime   String 结束时间
	 * @param con       Connection
	 * @return Select
	 */
	private Select getSingleSelectSQL(String tablename, java.util.Date startTime, java.util.Date endTime, Connection con) throws Exception {
		// Any failure while building the statement is logged, and null is returned instead of an
		// exception.
		try {
			// 得到Where条件
			Where where = new Where();
			where.addColumn("logtime", Types.TIMESTAMP, 3, startTime);
			where.addColumn("logtime", Types.TIMESTAMP, 5, endTime);
			// 生成Select对象
			Select s = new Select(new Table(tablename), where,
					DialectFactory.generateDialect(con));
			// 加入要取得数据的列名
			s.addColumnName("tname");
			s.addColumnName("logtime");
			s.addColumnName("type");
			s.addColumnName("ip");
			s.addColumnName("userrole");
			s.addColumnName("username");

			return s;
		} catch (Exception exp) {
			FRLogger.getLogger().error(exp.getMessage(), exp);
			return null;
		}
	}

	/**
	 * 得到模板访问信息
	 *
	 * @param startTime 开始时间
	 * @param endTime   结束时间
	 * @return 返回访问信息列表
	 */
	private List<VisitorInfo> getVisitorInfo(String startTime, String endTime) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		PreparedStatement pst = null;
		ResultSet rs = null;
		// A blank start falls back to the epoch; the sdf pattern parses only the leading
		// yyyy-MM-dd part, so the time suffix is ignored.
		if (StringUtils.isBlank(startTime)) {
			startTime = "1970-01-01 00:00:00";
		}
		// A blank end falls back to tomorrow, so that, like an end day passed to actionCMD, today's
		// records fall inside the range.
		if (StringUtils.isBlank(endTime)) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, 1);
			endTime = sdf.format(calendar.getTime());
		}
		Date startDate = sdf.parse(startTime);
		Date endDate = sdf.parse(endTime);
		String[] tnames = new String[]{
				"fr_exerecord",
				"fr_exprecord",
				"fr_ptrecord"
		};

		List rsList = new ArrayList();

		Connection con = DBRecordManager.getDB().createConnection();
		try {
			// The three tables are queried in turn over one connection, and their rows are appended in
			// table order; an SQLException on one table is logged and the loop moves on to the next.
			for (int i = 0; i < 3; i++) {
				Select sel = this.getSingleSelectSQL(tnames[i], startDate, endDate, con);
				try {
					pst = sel.createPreparedStatement(con);
					rs = pst.executeQuery();
					while (rs.next()) {
						String path = rs.getString("tname");
						java.sql.Timestamp logtime = rs.getTimestamp("logtime");
						String ip = rs.getString("ip");
						int type = rs.getInt("type");
						String userrole = rs.getString("userrole");
						String username = rs.getString("username");

						VisitorInfo info = new VisitorInfo(path, logtime, ip, type, userrole, username);
						rsList.add(info);
					}
				} catch (SQLException e) {
					FRLogger.getLogger().error(e.getMessage(), e);
				} finally {
					// Closing in finally releases each table's result set and statement before the
					// next pass reuses pst and rs.
					DBUtils.closeResultSet(rs);
					DBUtils.closeStatement(pst);
				}
			}
		} finally {
			DBUtils.closeConnection(con);
		}
		return rsList;
	}

	/**
	 * Each record both updates the counts and becomes a JSON entry; the user name is shown as
	 * realname(username) when UserControl knows the account, otherwise as (username).
	 */
	private void getInfos(List<VisitorInfo> lstInfos) throws Exception {
		for (VisitorInfo info : lstInfos) {
			JSONObject dataInfo = new JSONObject();
			String path = String.valueOf(info.getPath());
			int type = Integer.parseInt(String.valueOf(info.getOpType()));

			this.statisticsTimes(path, type);//统计
			dataInfo.put("path", path);//路径
			// Timestamp text has the form yyyy-mm-dd hh:mm:ss.f..., so keeping 19 characters drops
			// the fractional seconds.
			dataInfo.put("logtime", String.valueOf(info.getLogtime()).substring(0, 19));
			dataInfo.put("ip", info.getIp());//访问IP
			dataInfo.put("opType", type);//访问类型
			dataInfo.put("userrole", info.getUserrole());//访问角色
			String username = info.getUsername();
			User user = UserControl.getInstance().getByUserName(username);
			username = "(" + username + ")";
			if (user != null) {
				username = user.getRealname() + username;
			}
			dataInfo.put("username", username);//访问人员

			infos.put(dataInfo);
		}
	}

	/**
	 * 统计具体报表访问次数
	 *
	 * @param path 访问的具体报表
	 * @param type 执行操作的类型
	 */
	private void statisticsTimes(String path, int type) {
		// Example: the records (a.cpt, 1), (a.cpt, 1) and (a.cpt, 2) leave {a.cpt: {1: 2, 2: 1}}.
		if (statisticsInfos.containsKey(path)) {
			Map typeInfos = (Map) statisticsInfos.get(path);
			if (typeInfos.containsKey(new Integer(type))) {
				int times = ((Integer) typeInfos.get(new Integer(type))).intValue();
				times += 1;
				typeInfos.put(new Integer(type), new Integer(times));
			} else {
				typeInfos.put(new Integer(type), new Integer(1));
			}
		} else {
			Map typeInfos = new HashMap();
			typeInfos.put(new Integer(type), new Integer(1));
			statisticsInfos.put(path, typeInfos);
		}
	}

	/**
	 * 得到统计结果
	 */
	public JSONArray getstatisticsTimes() throws Exception {
		// One entry is produced per path and type pair, so {a.cpt: {1: 2}} becomes path a.cpt,
		// opType 1, times 2; the order follows HashMap iteration and is not sorted.
		JSONArray ja = new JSONArray();
		Set pathSet = statisticsInfos.entrySet();
		for (Iterator pathIterator = pathSet.iterator(); pathIterator.hasNext(); ) {
			Map.Entry entry = (Map.Entry) pathIterator.next();
			String path = String.valueOf(entry.getKey());
			Map details = (Map) entry.getValue();
			Set detailsSet = details.entrySet();

			for (Iterator typeIterator = detailsSet.iterator(); typeIterator.hasNext(); ) {

				Map.Entry typeEntry = (Map.Entry) typeIterator.next();

				int type = Integer.parseInt(String.valueOf(typeEntry.getKey()));
				int times = Integer.parseInt(String.valueOf(typeEntry.getValue()));

				JSONObject responseJO = new JSONObject();
				responseJO.put("path", path);
				responseJO.put("templateName", this.getTemplateName(path));
				responseJO.put("opType", type);
				responseJO.put("times", times);
				ja.put(responseJO);
			}
		}

		return ja;
	}

	private String getTemplateName(String path) {
		// The name falls back to the last path segment, so a/b.cpt gives b.cpt, or to the whole
		// path when it has no slash. A ReportletEntry with exactly this weblet path overrides it
		// with its display name.
		String templateName = path.substring(path.lastIndexOf("/") + 1, path.length());
		for (int i = 0; i < allTemplate.size(); i++) {
			if (((ReportletEntry) allTemplate.get(i)).getWebletPath().equals(path)) {
				templateName = ((ReportletEntry) allTemplate.get(i)).getDisplayName();
				break;
			}
		}

		return templateName;
	}

	/**
	 * 访问信息类
	 */
	private class VisitorInfo {
		private String path;
		private Date logtime;
		private String ip;
		private int    opType;
		private String userrole;
		private String username;

		/**
		 * Holds one access row as read from the record tables; the fields are set only here.
		 */
		public VisitorInfo(String path, Date logtime, String ip, int opType, String userrole, String username) {
			this.path = path;
			this.logtime = logtime;
			this.ip = ip;
			this.opType = opType;
			this.userrole = userrole;
			this.username = username;
		}

		public Date getLogtime() {
			return logtime;
		}

		public String getIp() {
			return ip;
		}

		public int getOpType() {
			return opType;
		}

		public String getPath() {
			return path;
		}

		public String getUserrole() {
			return userrole;
		}

		public String getUsername() {
			return username;
		}
	}
}
