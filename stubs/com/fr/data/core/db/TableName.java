/* Stand-in for the report server's platform table name: a name and the entity it holds. Names that
 * do not already carry the FR_ prefix get the platform's FR_S_ prefix. */
package com.fr.data.core.db;

public class TableName {
    public static final String PREFIX = "FR_S_";

    private String name;
    private String entityName;

    public TableName(String name, String entityName) {
        this.name = name;
        this.entityName = entityName;
    }

    /**
     * The name of the table in the database.
     */
    public String getFullName() {
        return name.toUpperCase().startsWith("FR_") ? name : PREFIX + name;
    }
}
