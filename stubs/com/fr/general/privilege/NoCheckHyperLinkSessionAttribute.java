/* Stand-in for the report server's session record of hyperlinks that a user may open unchecked for a while. */
package com.fr.general.privilege;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class NoCheckHyperLinkSessionAttribute implements Serializable {

    private final String username;
    private final String op;
    private final Set<String> hyperlinks;
    private final long time;

    /** The hyperlinks (template paths) that username may open with op, from now on. */
    public NoCheckHyperLinkSessionAttribute(String username, String op, String[] hyperlinks) {
        this.username = username;
        this.op = op;
        this.hyperlinks = new HashSet<String>(Arrays.asList(hyperlinks));
        this.time = System.currentTimeMillis();
    }

    public boolean isOneOfTheHyperlinks(String reportlet) {
        return reportlet != null && hyperlinks.contains(reportlet);
    }

    /** The time the hyperlinks were recorded, when username and op match them; else -1. */
    public long checkAlive(String username, String op, String reportlet) {
        if (isOneOfTheHyperlinks(reportlet) && equal(this.username, username) && equal(this.op, op)) {
            return time;
        }
        return -1;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
