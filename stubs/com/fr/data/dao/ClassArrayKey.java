/* Stand-in for the report server's class array key: an ordered group of classes, equal by content. */
package com.fr.data.dao;

import java.util.Arrays;

public class ClassArrayKey {
    private Class[] classes;

    private ClassArrayKey(Class[] classes) {
        this.classes = classes;
    }

    public static ClassArrayKey getInstance(Class[] classes) {
        return new ClassArrayKey(classes == null ? new Class[0] : classes.clone());
    }

    public Class[] getClasses() {
        return classes.clone();
    }

    /**
     * Position of the class in the key, or -1.
     */
    public int indexOf(Class c) {
        for (int i = 0; i < classes.length; i++) {
            if (classes[i] == c) {
                return i;
            }
        }
        for (int i = 0; i < classes.length; i++) {
            if (c != null && c.isAssignableFrom(classes[i])) {
                return i;
            }
        }
        return -1;
    }

    public int hashCode() {
        return Arrays.hashCode(classes);
    }

    public boolean equals(Object o) {
        return o instanceof ClassArrayKey && Arrays.equals(classes, ((ClassArrayKey) o).classes);
    }
}
