/*
 * Finds the logged-in user from the name attribute of the request's session.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.general.FRLogger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 从会话中取得当前登录的用户
 */
public class FSAuthenticationManager {

    /**
     * 会话中fr_username所指的用户，未登录或用户已不存在时为null
     */
    public static FSAuthentication exAuth4FineServer(HttpServletRequest request) {
        // getSession(false) avoids creating a session for anonymous requests.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return null;
        }
        String username = (String) session.getAttribute("fr_username");
        if (username == null) {
            return null;
        }
        try {
            // A name whose user no longer exists, or a lookup that throws, also yields null; the
            // exception is logged, not rethrown.
            User user = UserControl.getInstance().getByUserName(username);
            return user == null ? null : new FSAuthentication(user);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
