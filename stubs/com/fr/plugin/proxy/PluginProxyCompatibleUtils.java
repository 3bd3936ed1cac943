/* Stand-in for the report server's plug-in proxy helper: without plug-ins the objects are their own originals. */
package com.fr.plugin.proxy;

import java.util.HashSet;
import java.util.Set;

public class PluginProxyCompatibleUtils {

    public static Set toOriObjectHashSet(Set objects) {
        return new HashSet(objects);
    }
}
