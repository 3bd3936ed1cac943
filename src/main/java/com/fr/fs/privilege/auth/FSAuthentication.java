/*
 * Holder that wraps the User found for the logged-in session of a request.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.User;

/**
 * 当前请求已登录的用户
 */
public class FSAuthentication {
    private User userInfo;

    public FSAuthentication(User userInfo) {
        this.userInfo = userInfo;
    }

    public User getUserInfo() {
        return userInfo;
    }
}
