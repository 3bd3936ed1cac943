/*
 * Plugin hook that maps a username to the platform theme shown.
 */
package com.fr.fs.fun;

import com.fr.fs.basic.Theme;

/**
 * 插件接口: 找到用户使用的平台主题
 */
public interface ThemeFinder {
    Theme find(String username);
}
