/* Stand-in for the report server's dml table: a table named as it is in the database. */
package com.fr.data.core.db.dml;

public class Table {
    private String name;

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
