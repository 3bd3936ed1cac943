/* Stand-in for the report server's date helpers: only the members this module calls. */
package com.fr.general;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when neither fits (or, without
     * `isStrict`, when the text is blank).
     */
    public static Date string2Date(String text, boolean isStrict) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(!isStrict);
            try {
                return format.parse(text.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
