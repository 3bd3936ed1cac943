package com.fr.fs.cache;

/**
 * 组织架构(部门岗位人员)查询结果的缓存, 用户缓存变化时清空; 目前没有查询结果被缓存
 */
public class CompanyOACache {

    public static void clearCache() {
    }
}
