/*
 * Authentication type with mark 0, keeping the base defaults.
 */
package com.fr.fs.auth;

/**
 * 默认认证方式: 用户名和密码与平台用户比对
 */
public class DefaultAuthenticateObjectType extends AuthenticateObjectType {
    public static final int TYPE = 0;

    public int markType() {
        return TYPE;
    }
}
