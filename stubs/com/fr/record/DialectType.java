/* Stand-in for the report server's kind of record database, named by its dialect. */
package com.fr.record;

import com.fr.data.core.db.dialect.Dialect;

public class DialectType {
    private final String type;

    private DialectType(String type) {
        this.type = type;
    }

    public static DialectType parseTypeByDialect(Dialect dialect) {
        return new DialectType(dialect.getType());
    }
}
