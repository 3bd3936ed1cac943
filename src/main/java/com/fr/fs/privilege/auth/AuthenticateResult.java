/*
 * Login outcome carrying the user. Success means only that the user is non-null, which is why
 * FailResult passes null.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.User;
import com.fr.privilege.authentication.AuthenticationResult;

/**
 * 登录验证结果：成功时带上登录的用户
 */
public class AuthenticateResult implements AuthenticationResult {
    private User user;

    public AuthenticateResult(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public boolean isSuccess() {
        return user != null;
    }
}
