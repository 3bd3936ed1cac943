/*
 * Adds the columns that existing schedule tables lack. addColumns4NewConnection opens its own
 * connection, checks each column with findColumnInTable and issues an ALTER TABLE … ADD for each
 * one that is missing. All of this runs in one transaction, which is committed at the end or
 * rolled back on any failure. findColumnInTable searches the table's metadata under three
 * spellings of the table name.
 */
package com.fr.schedule.util;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.tableObject.Column;
import com.fr.fs.dao.properties.ScheduleDAOProperties;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Looks up and adds the columns of the schedule's tables, for the tables of older layouts.
 */
public class ScheduleDaoUtils {

    /**
     * Whether the table has the column, names compared ignoring case.
     */
    public static boolean findColumnInTable(String tableName, String columnName, Connection con) {
        try {
            // The table name is tried as given, in upper case and in lower case, since the
            // database may have stored it in either case; the column name is compared ignoring
            // case.
            String[] names = {tableName, tableName.toUpperCase(), tableName.toLowerCase()};
            for (String name : names) {
                ResultSet rs = con.getMetaData().getColumns(null, null, name, null);
                try {
                    while (rs.next()) {
                        if (columnName.equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
                            return true;
                        }
                    }
                } finally {
                    DBUtils.closeResultSet(rs);
                }
            }
        } catch (SQLException e) {
            ScheduleLogUtils.error(e);
        }
        return false;
    }

    /**
     * Adds to the table, on a connection of its own, each of the columns it lacks.
     */
    public static void addColumns4NewConnection(List<Column> columns, String tableName) {
        Connection con = null;
        try {
            con = ScheduleDAOProperties.getInstance().createDatabaseConnection().createConnection();
            Dialect dialect = DialectFactory.generateDialect(con);
            // Auto-commit is turned off so that the commit after the loop commits all the
            // additions together.
            con.setAutoCommit(false);
            for (Column column : columns) {
                if (findColumnInTable(tableName, column.getName(), con)) {
                    continue;
                }
                Statement st = con.createStatement();
                try {
                    st.execute("ALTER TABLE " + dialect.table2SQL(tableName) + " ADD " + dialect.column2SQL(column.getName())
                            + " " + dialect.columnType2SQL(column.getType(), column.getColumnSize()));
                } finally {
                    DBUtils.closeStatement(st);
                }
            }
            con.commit();
        } catch (Exception e) {
            if (con != null) {
                try {
                    con.rollback();
                } catch (SQLException ignore) {
                }
            }
            ScheduleLogUtils.error(e);
        } finally {
            // The connection opened by this method is closed here whether the work succeeded or
            // failed.
            DBUtils.closeConnection(con);
        }
    }
}
