/* Stand-in for the report server's relation mapper: a collection field whose members live in other rows. */
package com.fr.data.dao;

public abstract class RelationFCMapper extends FieldColumnMapper {

    protected RelationFCMapper(String fieldName) {
        super(fieldName, java.sql.Types.OTHER, null, null, true, null);
    }

    public boolean hasColumn() {
        return false;
    }

    /**
     * The classes whose values each related row carries, in order.
     */
    public abstract Class[] getRelatedClasses();
}
