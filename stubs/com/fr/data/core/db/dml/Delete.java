/* Stand-in for the report server's dml delete: removes the rows of a table that match an optional where. */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Delete {
    private Table table;
    private Where where;

    public Delete(Table table) {
        this(table, null);
    }

    public Delete(Table table, Where where) {
        this.table = table;
        this.where = where;
    }

    /**
     * Runs the delete on the connection; gives the number of rows removed.
     */
    public int execute(Connection con) throws SQLException {
        Dialect dialect = DialectFactory.generateDialect(con);
        String sql = "DELETE FROM " + dialect.table2SQL(table.getName()) + (where == null ? "" : where.toSQL(dialect));
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            if (where != null) {
                where.applyParameters(ps, 1);
            }
            return ps.executeUpdate();
        } finally {
            DBUtils.closeStatement(ps);
        }
    }
}
