/* Stand-in for the report server's array helpers: only the members this module calls. */
package com.fr.stable;

import java.lang.reflect.Array;

public class ArrayUtils {
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * A new array of the first array's component type holding the element added at the end.
     */
    public static Object[] add(Object[] array, Object element) {
        Class<?> type = array != null ? array.getClass().getComponentType()
                : (element != null ? element.getClass() : Object.class);
        int length = array == null ? 0 : array.length;
        Object[] result = (Object[]) Array.newInstance(type, length + 1);
        if (array != null) {
            System.arraycopy(array, 0, result, 0, length);
        }
        result[length] = element;
        return result;
    }

    /**
     * A new array of the first array's component type holding both arrays' elements in order.
     */
    public static Object[] addAll(Object[] first, Object[] second) {
        if (first == null) {
            return second == null ? null : second.clone();
        }
        if (second == null) {
            return first.clone();
        }
        Object[] result = (Object[]) Array.newInstance(first.getClass().getComponentType(), first.length + second.length);
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
