/* Stand-in for the report server's many-to-one foreign key mapper: a column holding the id of a row of
 * another class; with deleteWithForeign, the row goes when that row is deleted. */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

public class MToOForeignFCMapper extends FieldColumnMapper {
    private Class foreignClass;
    private boolean deleteWithForeign;

    public MToOForeignFCMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize,
                               boolean nullable, Class foreignClass, boolean deleteWithForeign) {
        super(fieldName, columnType, columnName, columnSize, nullable, null);
        this.foreignClass = foreignClass;
        this.deleteWithForeign = deleteWithForeign;
    }

    public Class getForeignClass() {
        return foreignClass;
    }

    public boolean isDeleteWithForeign() {
        return deleteWithForeign;
    }
}
