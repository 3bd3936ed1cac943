/* Stand-in for the report server's growing array. */
package com.fr.general;

import java.util.ArrayList;
import java.util.List;

public class FArray<T> {
    private final List<T> items = new ArrayList<T>();

    public void add(T item) {
        items.add(item);
    }

    public int length() {
        return items.size();
    }

    public String toString() {
        return items.toString();
    }
}
