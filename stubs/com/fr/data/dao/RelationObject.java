/* Stand-in for the report server's relation object: one related row (a link row or a child row), its id and
 * the values it relates, one per class of its key. getValue gives the bean itself when the object was made
 * with objects, else the bean's id. */
package com.fr.data.dao;

public class RelationObject {
    private long id;
    private ClassArrayKey key;
    private Object[] values;
    private boolean withObject;

    private RelationObject(long id, ClassArrayKey key, Object[] values, boolean withObject) {
        this.id = id;
        this.key = key;
        this.values = values;
        this.withObject = withObject;
    }

    public static RelationObject getInstance(long id, ClassArrayKey key, Object[] values, boolean withObject) {
        return new RelationObject(id, key, values == null ? new Object[0] : values.clone(), withObject);
    }

    /**
     * A relation not stored yet (id -1) of the given beans, keyed by their classes.
     */
    public static RelationObject getInstance(DAOBean[] beans) {
        Class[] classes = new Class[beans.length];
        for (int i = 0; i < beans.length; i++) {
            classes[i] = beans[i].getClass();
        }
        return getInstance(-1, ClassArrayKey.getInstance(classes), beans, false);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ClassArrayKey getKey() {
        return key;
    }

    /**
     * The value for the class: the bean when made with objects, else its id (a Long); null when the key lacks it.
     */
    public Object getValue(Class c) {
        int index = key.indexOf(c);
        if (index < 0 || index >= values.length) {
            return null;
        }
        Object value = values[index];
        if (!withObject && value instanceof DAOBean) {
            return Long.valueOf(((DAOBean) value).getId());
        }
        return value;
    }

    /**
     * The id held for the class, whether the object holds beans or ids; -1 when the key lacks it.
     */
    public long getValueID(Class c) {
        int index = key.indexOf(c);
        if (index < 0 || index >= values.length || values[index] == null) {
            return -1;
        }
        Object value = values[index];
        return value instanceof DAOBean ? ((DAOBean) value).getId() : ((Number) value).longValue();
    }

    public int hashCode() {
        int h = key.hashCode();
        for (Class c : key.getClasses()) {
            h = h * 31 + (int) getValueID(c);
        }
        return h;
    }

    /**
     * Equal when the classes and the ids they relate are equal; the row's own id is not compared.
     */
    public boolean equals(Object o) {
        if (!(o instanceof RelationObject) || !key.equals(((RelationObject) o).key)) {
            return false;
        }
        for (Class c : key.getClasses()) {
            if (getValueID(c) != ((RelationObject) o).getValueID(c)) {
                return false;
            }
        }
        return true;
    }
}
