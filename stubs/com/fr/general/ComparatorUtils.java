/* Stand-in for the report server's comparison helper: only the members this module calls. */
package com.fr.general;

public class ComparatorUtils {

    /**
     * Null-safe equality; numbers of different classes are equal when their values are, and a
     * number equals the text that spells it.
     */
    public static boolean equals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Number && b instanceof Number && a.getClass() != b.getClass()) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof Number && b instanceof String || a instanceof String && b instanceof Number) {
            return a.toString().equals(b.toString());
        }
        return a.equals(b);
    }
}
