/*
 * Holds the one shared DecisionCacheExecutor, created when the class loads and returned on every
 * call.
 */
package com.fr.fs.cache.decision;

/**
 * 决策平台缓存的入口: 给出缓存的执行者
 */
public class DecisionCacheManager {

    private static final DecisionCacheExecutor EXECUTOR = new DecisionCacheExecutor();

    public static DecisionCacheExecutor getCacheExecutor() {
        return EXECUTOR;
    }
}
