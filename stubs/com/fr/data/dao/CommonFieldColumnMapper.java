/* Stand-in for the report server's plain column mapper. */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

public class CommonFieldColumnMapper extends FieldColumnMapper {

    public CommonFieldColumnMapper(String fieldName, int columnType, ColumnSize columnSize) {
        this(fieldName, columnType, fieldName, columnSize, true, null);
    }

    public CommonFieldColumnMapper(String fieldName, int columnType, ColumnSize columnSize, boolean nullable) {
        this(fieldName, columnType, fieldName, columnSize, nullable, null);
    }

    public CommonFieldColumnMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize, boolean nullable) {
        this(fieldName, columnType, columnName, columnSize, nullable, null);
    }

    public CommonFieldColumnMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize,
                                   boolean nullable, FCValueMapper valueMapper) {
        super(fieldName, columnType, columnName, columnSize, nullable, valueMapper);
    }
}
