/* Stand-in for the report server's conversion helpers: only the members this module calls. */
package com.fr.general;

public class GeneralUtils {

    /**
     * The object as a number: numbers as they are, text parsed, booleans as 1 or 0, anything
     * else (null included) as 0.
     */
    public static Number objectToNumber(Object obj) {
        if (obj instanceof Number) {
            return (Number) obj;
        }
        if (obj instanceof Boolean) {
            return ((Boolean) obj) ? 1 : 0;
        }
        if (obj != null) {
            String text = obj.toString().trim();
            try {
                return Long.valueOf(text);
            } catch (NumberFormatException e) {
                try {
                    return Double.valueOf(text);
                } catch (NumberFormatException ignore) {
                    // not a number
                }
            }
        }
        return 0;
    }

    public static String objectToString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public static String readBuildNO() {
        return "";
    }

    public static Class<?> classForName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
