/* Stand-in for the report server's SQL dialect: how one kind of database spells names and column types,
 * and which quartz delegate drives it. */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Types;

public class Dialect {
    public static final String HSQL = "HSQL";
    public static final String MYSQL = "MYSQL";
    public static final String ORACLE = "ORACLE";
    public static final String SQLSERVER = "SQLSERVER";
    public static final String POSTGRESQL = "POSTGRESQL";
    public static final String OTHER = "OTHER";

    private static final String DELEGATE_PACKAGE = "com.fr.third.org.quartz.impl.jdbcjobstore.";

    private String type;

    public Dialect(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * The name quoted, in upper case so that unquoted SQL naming it in any case finds it.
     */
    public String column2SQL(String name) {
        String q = MYSQL.equals(type) ? "`" : "\"";
        return q + name.toUpperCase() + q;
    }

    public String table2SQL(String name) {
        return column2SQL(name);
    }

    public String columnType2SQL(int sqlType, ColumnSize size) {
        int length = size == null || size.getSize() <= 0 ? 255 : size.getSize();
        switch (sqlType) {
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.LONGVARCHAR:
                return (ORACLE.equals(type) ? "VARCHAR2(" : "VARCHAR(") + length + ")";
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return ORACLE.equals(type) ? "NUMBER(10)" : "INTEGER";
            case Types.BIGINT:
                return ORACLE.equals(type) ? "NUMBER(19)" : "BIGINT";
            case Types.BOOLEAN:
            case Types.BIT:
                return ORACLE.equals(type) ? "NUMBER(1)" : SQLSERVER.equals(type) ? "BIT" : "BOOLEAN";
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return ORACLE.equals(type) ? "NUMBER" : "DOUBLE PRECISION";
            case Types.DATE:
                return "DATE";
            case Types.TIME:
            case Types.TIMESTAMP:
                return SQLSERVER.equals(type) ? "DATETIME" : "TIMESTAMP";
            default:
                return "VARCHAR(" + length + ")";
        }
    }

    public String quartzDelegateKey() {
        return "com.fr.third.org.quartz.jobStore.driverDelegateClass";
    }

    public String quartzDelegateClass() {
        if (HSQL.equals(type)) {
            return DELEGATE_PACKAGE + "HSQLDBDelegate";
        } else if (ORACLE.equals(type)) {
            return DELEGATE_PACKAGE + "oracle.OracleDelegate";
        } else if (SQLSERVER.equals(type)) {
            return DELEGATE_PACKAGE + "MSSQLDelegate";
        } else if (POSTGRESQL.equals(type)) {
            return DELEGATE_PACKAGE + "PostgreSQLDelegate";
        }
        return DELEGATE_PACKAGE + "StdJDBCDelegate";
    }
}
