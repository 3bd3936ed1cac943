/* Stand-in for the report server's table column description. */
package com.fr.data.core.db.tableObject;

public class Column {
    private String name;
    private int type;
    private ColumnSize columnSize;
    private int defaultValue = -1;
    private boolean nullable = true;
    private boolean primaryKey;
    private boolean unique;

    public Column(String name, int type, ColumnSize columnSize) {
        this.name = name;
        this.type = type;
        this.columnSize = columnSize;
    }

    public Column(String name, int type, ColumnSize columnSize, int defaultValue, boolean nullable, boolean primaryKey, boolean unique) {
        this(name, type, columnSize);
        this.defaultValue = defaultValue;
        this.nullable = nullable;
        this.primaryKey = primaryKey;
        this.unique = unique;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public ColumnSize getColumnSize() {
        return columnSize;
    }
}
