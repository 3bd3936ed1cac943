/* Stand-in for the report server's field-column mapper: ties a field of a stored class to a column of its table. */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

public abstract class FieldColumnMapper {
    protected String fieldName;
    protected int columnType;
    protected String columnName;
    protected ColumnSize columnSize;
    protected boolean nullable;
    protected FCValueMapper valueMapper;

    protected FieldColumnMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize,
                                boolean nullable, FCValueMapper valueMapper) {
        this.fieldName = fieldName;
        this.columnType = columnType;
        this.columnName = columnName == null ? fieldName : columnName;
        this.columnSize = columnSize;
        this.nullable = nullable;
        this.valueMapper = valueMapper;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getColumnType() {
        return columnType;
    }

    public String getColumnName() {
        return columnName;
    }

    public ColumnSize getColumnSize() {
        return columnSize;
    }

    public FCValueMapper getValueMapper() {
        return valueMapper;
    }

    /**
     * Whether this mapper owns a column of the class's table.
     */
    public boolean hasColumn() {
        return true;
    }
}
