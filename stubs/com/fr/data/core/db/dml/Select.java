/* Stand-in for the report server's dml select: the named columns (all when none) of a table, with an optional where. */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Select {
    private Table table;
    private Where where;
    private Dialect dialect;
    private List<String> columnNames = new ArrayList<String>();

    public Select(Table table, Dialect dialect) {
        this(table, null, dialect);
    }

    public Select(Table table, Where where, Dialect dialect) {
        this.table = table;
        this.where = where;
        this.dialect = dialect;
    }

    public void addColumnName(String name) {
        columnNames.add(name);
    }

    public String toSQL() {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (columnNames.isEmpty()) {
            sb.append('*');
        }
        for (int i = 0; i < columnNames.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(dialect.column2SQL(columnNames.get(i)));
        }
        sb.append(" FROM ").append(dialect.table2SQL(table.getName()));
        if (where != null) {
            sb.append(where.toSQL(dialect));
        }
        return sb.toString();
    }

    public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
        PreparedStatement ps = con.prepareStatement(toSQL());
        if (where != null) {
            where.applyParameters(ps, 1);
        }
        return ps;
    }
}
