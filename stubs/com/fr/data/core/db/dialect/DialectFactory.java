/* Stand-in for the report server's dialect factory: the dialect of the database a connection reaches. */
package com.fr.data.core.db.dialect;

import java.sql.Connection;

public class DialectFactory {

    public static Dialect generateDialect(Connection con) {
        String product = "";
        try {
            if (con != null) {
                product = con.getMetaData().getDatabaseProductName().toUpperCase();
            }
        } catch (Exception ignore) {
        }
        if (product.contains("HSQL")) {
            return new Dialect(Dialect.HSQL);
        } else if (product.contains("MYSQL") || product.contains("MARIADB")) {
            return new Dialect(Dialect.MYSQL);
        } else if (product.contains("ORACLE")) {
            return new Dialect(Dialect.ORACLE);
        } else if (product.contains("SQL SERVER")) {
            return new Dialect(Dialect.SQLSERVER);
        } else if (product.contains("POSTGRES")) {
            return new Dialect(Dialect.POSTGRESQL);
        }
        return new Dialect(con == null ? Dialect.HSQL : Dialect.OTHER);
    }
}
