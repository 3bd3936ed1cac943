/*
 * Creates the schedule's missing tables on a given connection. generatorModuleTables goes through
 * SchedulePlate.scheduleTableMappers and asks tableExists about each table name. When the table is
 * not found, createTable builds a CREATE TABLE statement from the mapper's columns in the
 * connection's dialect and runs it. A failure on one table is logged, and the loop moves on to the
 * next table.
 */
package com.fr.schedule.tables;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.schedule.SchedulePlate;
import com.fr.schedule.util.ScheduleLogUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Creates on a database the tables of the schedule's mappers that are missing.
 */
public class ScheduleTables {

    public void generatorModuleTables(Connection con) {
        if (con == null || SchedulePlate.scheduleTableMappers == null) {
            return;
        }
        Dialect dialect = DialectFactory.generateDialect(con);
        for (ObjectTableMapper mapper : SchedulePlate.scheduleTableMappers) {
            try {
                if (!tableExists(con, mapper.getTableName())) {
                    createTable(con, dialect, mapper);
                }
            } catch (SQLException e) {
                ScheduleLogUtils.error(e);
            }
        }
    }

    private static boolean tableExists(Connection con, String table) throws SQLException {
        // Databases may store unquoted names in upper or lower case, so the name is tried as
        // given, in upper case and in lower case; for example, fr_schedule_email is also looked up
        // as FR_SCHEDULE_EMAIL.
        for (String name : new String[]{table, table.toUpperCase(), table.toLowerCase()}) {
            ResultSet rs = con.getMetaData().getTables(null, null, name, null);
            try {
                if (rs.next()) {
                    return true;
                }
            } finally {
                // Each result set is closed before the next lookup or before returning, even when
                // true is returned from inside the try.
                DBUtils.closeResultSet(rs);
            }
        }
        return false;
    }

    private static void createTable(Connection con, Dialect dialect, ObjectTableMapper mapper) throws SQLException {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(dialect.table2SQL(mapper.getTableName())).append(" (");
        List<FieldColumnMapper> columns = mapper.getColumnMappers();
        for (int i = 0; i < columns.size(); i++) {
            FieldColumnMapper column = columns.get(i);
            // A comma goes before every column but the first. A mapper with columns id and
            // className gives the list "id … PRIMARY KEY, className …", with names and types
            // written as the dialect writes them.
            sql.append(i == 0 ? "" : ", ").append(dialect.column2SQL(column.getColumnName())).append(' ')
                    .append(dialect.columnType2SQL(column.getColumnType(), column.getColumnSize()));
            if (column instanceof PrimaryKeyFCMapper) {
                sql.append(" PRIMARY KEY");
            }
        }
        Statement st = con.createStatement();
        try {
            st.execute(sql.append(')').toString());
        } finally {
            DBUtils.closeStatement(st);
        }
    }
}
