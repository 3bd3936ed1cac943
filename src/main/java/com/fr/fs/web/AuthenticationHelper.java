/*
 * Logs users in by user name and password. doAuthenticate asks the given provider for the user and
 * wraps the answer in a success or failure result. dealCookie reads the fr_username and
 * fr_password cookies, passes them through doAuthenticate with the shared provider and, on
 * success, stores the user name in the session, creating the session if needed.
 */
package com.fr.fs.web;

import com.fr.fs.base.entity.User;
import com.fr.fs.privilege.auth.AuthenticateResult;
import com.fr.fs.privilege.auth.FailResult;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.privilege.authentication.CommonAuthentication;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录验证
 */
public class AuthenticationHelper {

    /**
     * 用提供者验证用户名与密码
     *
     * @param fromLogin 是否来自登录请求
     */
    public static AuthenticateResult doAuthenticate(CommonAuthentication auth, UserNamePassWordFSAuthenticationProvider provider,
                                                    boolean fromLogin) throws Exception {
        // A null user from the provider is taken as a failed match of name and password.
        User user = provider.authenticate(auth.getUserName(), auth.getPassword());
        if (user == null) {
            return new FailResult("Username or Password Error!");
        }
        return new AuthenticateResult(user);
    }

    /**
     * 会话中未登录时，用请求带来的fr_username与fr_password两个cookie登录
     */
    public static void dealCookie(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Cookie[] cookies = request.getCookies();
        // A request without cookies gives null rather than an empty array, so there is nothing to
        // try.
        if (cookies == null) {
            return;
        }
        String username = null;
        String password = null;
        // If a cookie name appears more than once, the last one read wins.
        for (Cookie cookie : cookies) {
            if ("fr_username".equals(cookie.getName())) {
                username = cookie.getValue();
            } else if ("fr_password".equals(cookie.getName())) {
                password = cookie.getValue();
            }
        }
        // Both cookies must be present; with only one of them, nothing is done.
        if (username == null || password == null) {
            return;
        }
        AuthenticateResult result = doAuthenticate(new CommonAuthentication(username, password),
                UserNamePassWordFSAuthenticationProvider.getInstance(), true);
        if (result.isSuccess()) {
            // Failure leaves the session untouched; on success the name stored is the user's name
            // as the provider returned it, not the raw cookie value.
            request.getSession(true).setAttribute("fr_username", result.getUser().getUsername());
        }
    }
}
