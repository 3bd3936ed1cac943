/* Stand-in for the report server's relation set: the rows one owner relates to through a relation mapper,
 * read from the store and written back to it on add and remove. */
package com.fr.data.dao;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DAOHashSet extends AbstractSet {
    private DataAccessObjectSession session;
    private RelationFCMapper relation;
    private Class ownerClass;
    private long ownerId;
    private boolean withObject;

    public DAOHashSet(DataAccessObjectSession session, RelationFCMapper relation, Class ownerClass, Long ownerId) {
        this(session, relation, ownerClass, ownerId, false);
    }

    /**
     * With withObject, the RelationObjects of a link table hold the related beans instead of their ids.
     */
    public DAOHashSet(DataAccessObjectSession session, RelationFCMapper relation, Class ownerClass, Long ownerId, boolean withObject) {
        this.session = session;
        this.relation = relation;
        this.ownerClass = ownerClass;
        this.ownerId = ownerId.longValue();
        this.withObject = withObject;
    }

    /**
     * The related rows as they are stored now: child beans for a one-to-many relation, else RelationObjects.
     */
    public Set toSet() {
        return new HashSet(session.getRelatedSet(relation, ownerClass, ownerId, withObject));
    }

    public Iterator iterator() {
        return toSet().iterator();
    }

    public int size() {
        return toSet().size();
    }

    public boolean add(Object o) {
        return session.addRelated(relation, ownerClass, ownerId, o);
    }

    public boolean remove(Object o) {
        return session.removeRelated(relation, ownerClass, ownerId, o);
    }
}
