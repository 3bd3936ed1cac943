/* Stand-in for the report server's localisation: texts from properties files on the class path. */
package com.fr.general;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class Inter {
    private static final Properties TEXTS = new Properties();

    /**
     * Loads the properties file at the path (a class path resource, without the locale suffix
     * or with it), when there is one.
     */
    public static synchronized void loadLocaleFile(Locale locale, String path) {
        String base = path.startsWith("/") ? path.substring(1) : path;
        for (String name : new String[]{base + ".properties", base + "_" + locale + ".properties"}) {
            InputStream in = Inter.class.getClassLoader().getResourceAsStream(name);
            if (in == null) {
                continue;
            }
            try {
                TEXTS.load(in);
                in.close();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * The loaded text for the key, or the key itself.
     */
    public static synchronized String getLocText(String key) {
        return TEXTS.getProperty(key, key);
    }
}
