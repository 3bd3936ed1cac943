/* Stand-in for the report server's reference mapper: a field holding a stored object of another class,
 * kept in the column as that object's id (saved with it, loaded by it), unless a value mapper is given. */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

public class CompatiableIDFCMapper extends FieldColumnMapper {
    private Class objectClass;

    public CompatiableIDFCMapper(Class objectClass, String fieldName, int columnType, String columnName,
                                 ColumnSize columnSize, boolean nullable) {
        this(objectClass, fieldName, columnType, columnName, columnSize, nullable, null);
    }

    public CompatiableIDFCMapper(Class objectClass, String fieldName, int columnType, String columnName,
                                 ColumnSize columnSize, boolean nullable, FCValueMapper valueMapper) {
        super(fieldName, columnType, columnName, columnSize, nullable, valueMapper);
        this.objectClass = objectClass;
    }

    public Class getObjectClass() {
        return objectClass;
    }
}
