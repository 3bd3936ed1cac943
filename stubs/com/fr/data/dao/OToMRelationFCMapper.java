/* Stand-in for the report server's one-to-many relation: rows of the child class whose foreign column holds the owner's id. */
package com.fr.data.dao;

public class OToMRelationFCMapper extends RelationFCMapper {
    private Class childClass;
    private String foreignColumnName;

    public OToMRelationFCMapper(String fieldName, Class childClass, String foreignColumnName) {
        super(fieldName);
        this.childClass = childClass;
        this.foreignColumnName = foreignColumnName;
    }

    public Class getChildClass() {
        return childClass;
    }

    public String getForeignColumnName() {
        return foreignColumnName;
    }

    public Class[] getRelatedClasses() {
        return new Class[]{childClass};
    }
}
