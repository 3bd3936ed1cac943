/* Stand-in for the report server's dml where clause: columns compared with values, joined by AND.
 * Operators: 0 =, 1 <>, 2 >, 3 >=, 4 <, 5 <=. */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Where {
    private static final String[] OPERATORS = {"=", "<>", ">", ">=", "<", "<="};

    private List<String> names = new ArrayList<String>();
    private List<Integer> types = new ArrayList<Integer>();
    private List<Integer> operators = new ArrayList<Integer>();
    private List<Object> values = new ArrayList<Object>();

    public void addColumn(String name, int sqlType, int operator, Object value) {
        names.add(name);
        types.add(sqlType);
        operators.add(operator);
        values.add(value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)
                ? new java.sql.Timestamp(((java.util.Date) value).getTime()) : value);
    }

    public String toSQL(Dialect dialect) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sb.append(i == 0 ? " WHERE " : " AND ").append(dialect.column2SQL(names.get(i)));
            if (values.get(i) == null) {
                sb.append(operators.get(i) == 1 ? " IS NOT NULL" : " IS NULL");
            } else {
                sb.append(' ').append(OPERATORS[operators.get(i)]).append(" ?");
            }
        }
        return sb.toString();
    }

    /**
     * Binds the values from the given parameter index on; gives the next free index.
     */
    public int applyParameters(PreparedStatement ps, int start) throws SQLException {
        int index = start;
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) != null) {
                ps.setObject(index++, values.get(i), types.get(i));
            }
        }
        return index;
    }
}
