/* Stand-in for the report server's column size: the length (and scale) of a table column. */
package com.fr.data.core.db.tableObject;

public class ColumnSize {
    private int size;
    private int scale;

    public ColumnSize(int size) {
        this(size, 0);
    }

    public ColumnSize(int size, int scale) {
        this.size = size;
        this.scale = scale;
    }

    public int getSize() {
        return size;
    }
}
