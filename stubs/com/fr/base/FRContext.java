/* Stand-in for the report server's context: the logger, the locale and the current environment. */
package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;

import java.util.Locale;

public class FRContext {
    private static Env currentEnv;

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    /**
     * Points the program at another environment folder and tells the environment listeners.
     */
    public static void setCurrentEnv(Env env) {
        currentEnv = env;
        GeneralContext.fireEnvChanged();
    }

    public static Locale getLocale() {
        return GeneralContext.getLocale();
    }
}
