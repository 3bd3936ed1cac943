/* Stand-in for the report server's logger, over java.util.logging. */
package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FRLogger {
    private static final FRLogger INSTANCE = new FRLogger();
    private final Logger logger = Logger.getLogger("com.fr");

    public static FRLogger getLogger() {
        return INSTANCE;
    }

    public void error(String message) {
        logger.log(Level.SEVERE, message);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }

    public void info(String message) {
        logger.log(Level.INFO, message);
    }

    public void infoWithServerLevel(String message) {
        logger.log(Level.INFO, message);
    }

    public void log(Level level, String message) {
        logger.log(level, message);
    }

    public void log(Level level, String message, Throwable e) {
        logger.log(level, message, e);
    }
}
