/*
 * Failed login: the user is null so isSuccess is false, plus a message.
 */
package com.fr.fs.privilege.auth;

/**
 * 登录验证失败的结果及其原因
 */
public class FailResult extends AuthenticateResult {
    private String message;

    public FailResult(String message) {
        super(null);
        this.message = message;
    }
}
