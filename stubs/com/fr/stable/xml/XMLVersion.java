/* Stand-in for the report server's settings file version, as written on a file's root element. */
package com.fr.stable.xml;

public class XMLVersion {
    /**
     * The version that this program writes on the root element of each settings file.
     */
    public static final long CURRENT = 20170715L;
    private final long version;

    public XMLVersion(long version) {
        this.version = version;
    }

    public boolean needVersionUpdate() {
        return version < CURRENT;
    }
}
