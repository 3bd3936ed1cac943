package com.fr.fs.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 组织架构(部门岗位人员)查询结果的缓存, 用户缓存变化时清空
 */
public class CompanyOACache {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<String, Object>();

    public static void clearCache() {
        CACHE.clear();
    }
}
