/* Stand-in for the report server's online address book: no site is reached, so the given default is the address. */
package com.fr.general;

import com.fr.stable.StringUtils;

public class SiteCenter {
    private static final SiteCenter INSTANCE = new SiteCenter();

    public static SiteCenter getInstance() {
        return INSTANCE;
    }

    public String acquireUrlByKind(String kind) {
        return acquireUrlByKind(kind, StringUtils.EMPTY);
    }

    public String acquireUrlByKind(String kind, String defaultUrl) {
        return defaultUrl;
    }
}
