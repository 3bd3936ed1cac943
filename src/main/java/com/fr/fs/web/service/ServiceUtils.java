/*
 * Reads the logged-in user of a request from the server's authentication. Both methods ask
 * FSAuthenticationManager for the request's authentication and fall back to -1 or null when there
 * is none.
 */
package com.fr.fs.web.service;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;

import javax.servlet.http.HttpServletRequest;

/**
 * 取得当前请求的登录用户
 */
public class ServiceUtils {

    /**
     * 当前用户的id，未登录时为-1
     */
    public static long getCurrentUserID(HttpServletRequest request) {
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(request);
        return auth == null ? -1 : auth.getUserInfo().getId();
    }

    /**
     * 当前用户名，未登录时为null
     */
    public static String getCurrentUserName(HttpServletRequest request) {
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(request);
        return auth == null ? null : auth.getUserInfo().getUsername();
    }
}
