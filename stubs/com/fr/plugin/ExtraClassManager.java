/* Stand-in for the report server's plug-in class registry: no plug-ins are installed, so it gives nothing. */
package com.fr.plugin;

import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.HashSet;
import java.util.Set;

public class ExtraClassManager implements ExtraClassManagerProvider {
    private static final ExtraClassManager INSTANCE = new ExtraClassManager();

    public static ExtraClassManager getInstance() {
        return INSTANCE;
    }

    public Set getArray(String mark) {
        return new HashSet();
    }

    public Object getSingle(String mark) {
        return null;
    }

    public FunctionProcessor getFunctionProcessor() {
        return null;
    }
}
