/* Stand-in for the report server's string helpers: only the members this module calls. */
package com.fr.stable;

public class StringUtils {
    public static final String EMPTY = "";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * Drops the given prefix from the start of the text, as often as it stands there.
     */
    public static String cutStringStartWith(String s, String prefix) {
        if (s == null || isEmpty(prefix)) {
            return s;
        }
        while (s.startsWith(prefix)) {
            s = s.substring(prefix.length());
        }
        return s;
    }
}
