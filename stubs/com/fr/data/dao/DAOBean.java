/* Stand-in for the report server's stored bean: an object with a long id, -1 until it is saved. */
package com.fr.data.dao;

import java.io.Serializable;

public abstract class DAOBean implements Cloneable, Serializable {
    protected long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
