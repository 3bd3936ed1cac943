/* Stand-in for the report server's primary key mapper: the id field, given a new value on save when it is negative. */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

public class PrimaryKeyFCMapper extends FieldColumnMapper {
    private boolean autoIncrement = true;

    public PrimaryKeyFCMapper(String fieldName, int columnType, ColumnSize columnSize) {
        this(fieldName, columnType, fieldName, columnSize, false, true);
    }

    public PrimaryKeyFCMapper(String fieldName, int columnType, ColumnSize columnSize, boolean nullable, boolean autoIncrement) {
        this(fieldName, columnType, fieldName, columnSize, nullable, autoIncrement);
    }

    public PrimaryKeyFCMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize,
                              boolean nullable, boolean autoIncrement) {
        super(fieldName, columnType, columnName, columnSize, false, null);
        this.autoIncrement = autoIncrement;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }
}
