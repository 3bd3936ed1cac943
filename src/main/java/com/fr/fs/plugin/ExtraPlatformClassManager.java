/*
 * Shared facade that passes each mark lookup straight to the server's ExtraClassManager and
 * returns whatever object it holds for that mark.
 */
package com.fr.fs.plugin;

import com.fr.plugin.ExtraClassManager;

/**
 * 平台插件提供的对象, 来自服务器的插件管理
 */
public class ExtraPlatformClassManager {
    private static final ExtraPlatformClassManager INSTANCE = new ExtraPlatformClassManager();

    public static ExtraPlatformClassManager getInstance() {
        return INSTANCE;
    }

    public Object getSingle(String mark) {
        return ExtraClassManager.getInstance().getSingle(mark);
    }
}
