/* Stand-in for the report server's general context: the locale and the environment listeners. */
package com.fr.general;

import com.fr.stable.EnvChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeneralContext {
    private static final List<EnvChangedListener> LISTENERS = new ArrayList<EnvChangedListener>();

    public static synchronized void addEnvChangedListener(EnvChangedListener listener) {
        LISTENERS.add(listener);
    }

    /**
     * Tells every listener that the environment changed, in the order they were added.
     */
    public static void fireEnvChanged() {
        List<EnvChangedListener> copy;
        synchronized (GeneralContext.class) {
            copy = new ArrayList<EnvChangedListener>(LISTENERS);
        }
        for (EnvChangedListener listener : copy) {
            listener.envChanged();
        }
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
