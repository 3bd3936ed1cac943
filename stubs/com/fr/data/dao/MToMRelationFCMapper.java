/* Stand-in for the report server's many-to-many relation, kept in a link table of the two classes. */
package com.fr.data.dao;

public class MToMRelationFCMapper extends RelationFCMapper {
    private Class otherClass;

    public MToMRelationFCMapper(String fieldName, Class otherClass) {
        super(fieldName);
        this.otherClass = otherClass;
    }

    public Class[] getRelatedClasses() {
        return new Class[]{otherClass};
    }
}
