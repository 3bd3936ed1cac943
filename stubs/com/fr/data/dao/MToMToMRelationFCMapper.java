/* Stand-in for the report server's three-way relation, kept in a link table of the three classes. */
package com.fr.data.dao;

public class MToMToMRelationFCMapper extends RelationFCMapper {
    private Class firstClass;
    private Class secondClass;

    public MToMToMRelationFCMapper(String fieldName, Class firstClass, Class secondClass) {
        super(fieldName);
        this.firstClass = firstClass;
        this.secondClass = secondClass;
    }

    public Class[] getRelatedClasses() {
        return new Class[]{firstClass, secondClass};
    }
}
