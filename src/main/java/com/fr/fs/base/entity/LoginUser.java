package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A user allowed to log in, with the kinds of login (bit flags) granted to him.
 */
public class LoginUser extends DAOBean {

    private String username;
    private int loginType;

    public LoginUser() {
    }

    public LoginUser(String username, int loginType) {
        this.username = username;
        this.loginType = loginType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
