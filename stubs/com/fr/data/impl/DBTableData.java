/* Stand-in for the report server's database table data: a query run on a named connection of the data
 * source settings, giving its rows. */
package com.fr.data.impl;

import com.fr.data.core.db.DBUtils;
import com.fr.file.DatasourceManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DBTableData {
    private String connectionName;
    private String query;

    public DBTableData(String connectionName, String query) {
        this.connectionName = connectionName;
        this.query = query;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Runs the query and gives its rows, the columns named and typed as the result set has them.
     */
    public EmbeddedTableData createDataModel() throws Exception {
        JDBCDatabaseConnection database = DatasourceManager.getProviderInstance().getConnection(connectionName);
        if (database == null) {
            throw new IllegalStateException("No data connection named " + connectionName);
        }
        Connection conn = database.createConnection();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            ResultSetMetaData meta = rs.getMetaData();
            EmbeddedTableData data = new EmbeddedTableData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                Class clazz = Object.class;
                try {
                    clazz = Class.forName(meta.getColumnClassName(i));
                } catch (Exception e) {
                    // 类型未知时按Object处理
                }
                data.addColumn(meta.getColumnLabel(i), clazz);
            }
            while (rs.next()) {
                List<Object> row = new ArrayList<Object>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.add(rs.getObject(i));
                }
                data.addRow(row);
            }
            return data;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(conn);
        }
    }
}
