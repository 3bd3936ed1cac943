/*
 * Holds one user's cached data: the User, plus sets of jobs, company roles and custom role IDs.
 * The sets are final, package-visible and created empty, so code in the same package fills them in
 * place.
 */
package com.fr.fs.cache.decision.category.impl.memory;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.Job;

import java.util.HashSet;
import java.util.Set;

/**
 * 一个用户在缓存中的信息: 用户本身, 职务, 岗位角色与自定义角色ID.
 * 超级管理员的User为null.
 */
public class UserCacheInfo {

    private User user;

    final Set<Job> jobSet = new HashSet<Job>();

    final Set<CompanyRole> companyRoleSet = new HashSet<CompanyRole>();

    final Set<Long> customRoleSet = new HashSet<Long>();

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
