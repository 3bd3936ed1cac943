/* Stand-in for the report server's dml delete: removes the rows of a table. */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Delete {
    private Table table;

    public Delete(Table table) {
        this.table = table;
    }

    /**
     * Runs the delete on the connection; gives the number of rows removed.
     */
    public int execute(Connection con) throws SQLException {
        Dialect dialect = DialectFactory.generateDialect(con);
        PreparedStatement ps = con.prepareStatement("DELETE FROM " + dialect.table2SQL(table.getName()));
        try {
            return ps.executeUpdate();
        } finally {
            DBUtils.closeStatement(ps);
        }
    }
}
