/*
 * Facade over the singleton memory executors for users, company roles, custom roles and home
 * pages, used to build and clear the platform cache together.
 */
package com.fr.fs.cache.decision;

import com.fr.fs.cache.decision.category.impl.memory.MemoryCompanyRoleExecutor;
import com.fr.fs.cache.decision.category.impl.memory.MemoryCustomRoleExecutor;
import com.fr.fs.cache.decision.category.impl.memory.MemoryHomePageExecutor;
import com.fr.fs.cache.decision.category.impl.memory.MemoryUserExecutor;

/**
 * 决策平台缓存的执行者: 用户, 岗位角色, 自定义角色和首页的内存缓存
 */
public class DecisionCacheExecutor {

    /**
     * Each getter returns the same singleton on every call; this class keeps no state of its own.
     */
    public MemoryUserExecutor getUserExecutor() {
        return MemoryUserExecutor.getInstance();
    }

    public MemoryCompanyRoleExecutor getCompanyRoleExecutor() {
        return MemoryCompanyRoleExecutor.getInstance();
    }

    public MemoryCustomRoleExecutor getCustomRoleExecutor() {
        return MemoryCustomRoleExecutor.getInstance();
    }

    /**
     * 先建角色缓存, 再建用户缓存
     */
    public void buildCache() throws Exception {
        getCompanyRoleExecutor().buildCache();
        getCustomRoleExecutor().buildCache();
        getUserExecutor().buildCache();
    }

    /**
     * Also clears the home page cache, which buildCache does not build.
     */
    public void clearCache() {
        getUserExecutor().clearCache();
        getCompanyRoleExecutor().clearCache();
        getCustomRoleExecutor().clearCache();
        MemoryHomePageExecutor.getInstance().clearCache();
    }
}
