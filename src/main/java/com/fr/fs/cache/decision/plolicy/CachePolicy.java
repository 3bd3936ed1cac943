package com.fr.fs.cache.decision.plolicy;

/**
 * 决策缓存的策略
 */
public interface CachePolicy {
}
