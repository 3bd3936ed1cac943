/*
 * Stand-in for the report server's table data of access records: the rows of the record tables
 * whose log time lies between the START_TIME and END_TIME that the calculator holds (days as
 * yyyy-MM-dd, both days included, a blank one leaves that side open), in the columns tname, logtime, ip, type,
 * userrole, username.
 */
package com.fr.report.log;

import com.fr.data.core.db.DBUtils;
import com.fr.general.DateUtils;
import com.fr.general.data.DataModel;
import com.fr.record.DBRecordManager;
import com.fr.record.DialectType;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportOpDetailTableData {
    private static final String COLUMNS = "tname, logtime, ip, type, userrole, username";
    private final DialectType dialectType;

    public ReportOpDetailTableData(DialectType dialectType) {
        this.dialectType = dialectType;
    }

    public DataModel createDataModel(Calculator calculator) throws Exception {
        Date start = DateUtils.string2Date(asText(calculator.resolveVariable("START_TIME")), false);
        Date end = DateUtils.string2Date(asText(calculator.resolveVariable("END_TIME")), false);
        final List<Object[]> rows = new ArrayList<Object[]>();
        Connection con = DBRecordManager.getDB().createConnection();
        try {
            for (String table : DBRecordManager.RECORD_TABLES) {
                PreparedStatement ps = con.prepareStatement("SELECT " + COLUMNS + " FROM " + table
                        + " WHERE logtime >= ? AND logtime < ? ORDER BY logtime");
                ps.setTimestamp(1, new Timestamp(start == null ? 0L : start.getTime()));
                ps.setTimestamp(2, end == null ? Timestamp.valueOf("9999-12-31 23:59:59") : new Timestamp(end.getTime() + 24L * 3600 * 1000));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    Object[] row = new Object[6];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                DBUtils.closeResultSet(rs);
                DBUtils.closeStatement(ps);
            }
        } finally {
            DBUtils.closeConnection(con);
        }
        return new DataModel() {
            public int getRowCount() {
                return rows.size();
            }

            public Object getValueAt(int row, int column) {
                return rows.get(row)[column];
            }

            public void release() {
                rows.clear();
            }
        };
    }

    private static String asText(Object value) {
        return value == null ? null : value.toString();
    }
}
