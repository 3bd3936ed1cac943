/* Stand-in for the report server's column size: the length of a table column. */
package com.fr.data.core.db.tableObject;

public class ColumnSize {
    private int size;

    public ColumnSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
