/* Stand-in for the report server's general helpers: only the members this module calls. */
package com.fr.stable;

import java.lang.reflect.Field;

public class StableUtils {

    /**
     * Joins path parts with single slashes.
     */
    public static String pathJoin(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                boolean endSlash = sb.charAt(sb.length() - 1) == '/' || sb.charAt(sb.length() - 1) == '\\';
                boolean startSlash = part.startsWith("/") || part.startsWith("\\");
                if (endSlash && startSlash) {
                    part = part.substring(1);
                } else if (!endSlash && !startSlash) {
                    sb.append('/');
                }
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * The licence's bytes: there is no licence in this project, so none is found.
     */
    public static byte[] getBytes() {
        return null;
    }

    public static boolean objectInstanceOf(Object obj, Class<?> type) {
        return obj != null && type != null && type.isInstance(obj);
    }

    /**
     * The value of a field of the object's class or of its superclasses, private ones included.
     */
    public static Object getPrivateFieldValue(Object obj, String fieldName) {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
