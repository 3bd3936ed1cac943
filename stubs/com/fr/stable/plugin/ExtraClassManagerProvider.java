/* Stand-in for the report server's plug-in class registry type: the single object a plug-in gives for a mark. */
package com.fr.stable.plugin;

public interface ExtraClassManagerProvider {
    Object getSingle(String mark);
}
