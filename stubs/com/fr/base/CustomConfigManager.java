/* Stand-in for the report server's custom settings: how long a digitally signed request stays valid. */
package com.fr.base;

public class CustomConfigManager {

    private static final CustomConfigManager INSTANCE = new CustomConfigManager();

    private final long digitalPrivilegeTimeout = 60 * 1000L;

    public static CustomConfigManager getInstance() {
        return INSTANCE;
    }

    /** Milliseconds that a signed time stamp stays valid. */
    public long getDigitalPrivilegeTimeout() {
        return digitalPrivilegeTimeout;
    }
}
