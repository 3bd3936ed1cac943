/*
 * Shared checker that hands username and password matching entirely to UserControl.getUser and
 * returns its result unchanged.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;

/**
 * 用户名密码验证
 */
public class UserNamePassWordFSAuthenticationProvider {
    private static final UserNamePassWordFSAuthenticationProvider INSTANCE = new UserNamePassWordFSAuthenticationProvider();

    public static UserNamePassWordFSAuthenticationProvider getInstance() {
        return INSTANCE;
    }

    /**
     * 用户名和密码都对上的用户，否则为null
     */
    public User authenticate(String username, String password) throws Exception {
        // Both the matching and the null-on-failure case are decided inside UserControl.
        return UserControl.getInstance().getUser(username, password);
    }
}
