/*
 * Holds the platform entry's default theme finder: a single shared instance that answers every
 * user name with the theme from the platform configuration.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.basic.Theme;
import com.fr.fs.fun.ThemeFinder;

/**
 * 平台入口
 */
public class FSOpenEntryService {

    /**
     * 没有插件时的主题: 平台设置的主题
     */
    public static class DefaultThemeFinder implements ThemeFinder {
        private static final DefaultThemeFinder INSTANCE = new DefaultThemeFinder();

        public static DefaultThemeFinder getInstance() {
            return INSTANCE;
        }

        public Theme find(String username) {
            return FSConfig.getProviderInstance().getTheme();
        }
    }
}
