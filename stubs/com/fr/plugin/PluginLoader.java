/* Stand-in for the report server's plug-in loader: no plug-ins are installed, so there is nothing to read. */
package com.fr.plugin;

public class PluginLoader {
    private static final PluginLoader LOADER = new PluginLoader();

    public static PluginLoader getLoader() {
        return LOADER;
    }

    public void readPluginsWaitForRead() {
    }
}
