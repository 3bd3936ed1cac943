/*
 * Stand-in for the report server's registry of marked objects, classes and web resources: what one
 * module registers under a name, another finds by that name.
 */
package com.fr.stable.bridge;

import com.fr.general.FRLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StableFactory {
    private static final Map<String, Object> OBJECTS = new HashMap<String, Object>();
    private static final Map<String, Class<?>> CLASSES = new HashMap<String, Class<?>>();
    private static final Map<String, Set<Object>> COLLECTIONS = new HashMap<String, Set<Object>>();
    private static final Map<String, String[]> JS = new HashMap<String, String[]>();
    private static final Map<String, String[]> CSS = new HashMap<String, String[]>();
    private static final List<String> LOCALE_FILES = new ArrayList<String>();

    public static synchronized void registerMarkedObject(String name, Object obj) {
        OBJECTS.put(name, obj);
    }

    public static synchronized void registerMarkedClass(String name, Class<?> clazz) {
        CLASSES.put(name, clazz);
        OBJECTS.remove(name);
    }

    public static synchronized void registerMarkedObjectToCollection(String name, Object obj) {
        Set<Object> set = COLLECTIONS.get(name);
        if (set == null) {
            set = new LinkedHashSet<Object>();
            COLLECTIONS.put(name, set);
        }
        set.add(obj);
    }

    /**
     * The object marked with the name, made once from the marked class when only a class is
     * marked; null when none is marked or it is not of the type.
     */
    public static synchronized Object getMarkedObject(String name, Class<?> type) {
        Object obj = OBJECTS.get(name);
        if (obj == null && CLASSES.containsKey(name)) {
            try {
                obj = CLASSES.get(name).newInstance();
                OBJECTS.put(name, obj);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return type == null || type.isInstance(obj) ? obj : null;
    }

    public static synchronized void registerJavaScriptFiles(String name, String[] files) {
        JS.put(name, files);
    }

    public static synchronized void registerStyleFiles(String name, String[] files) {
        CSS.put(name, files);
    }

    public static synchronized void registerLocaleFile(String[] files) {
        for (String file : files) {
            LOCALE_FILES.add(file);
        }
    }
}
