/*
 * Lists, looks up, saves and deletes LoginUser records, each call through a fresh FSDAOManagerImpl
 * session. The login type is a bit mask that the list methods test per user.
 */
package com.fr.fs.control;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.LoginUser;
import com.fr.fs.dao.FSDAOManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 可登录的用户, 登录类型按位: 1 平台, 2 移动端
 */
public class LoginUserControl {
    /**
     * Bit flags: a user with loginType 3 appears in both lists.
     */
    private static final int FS_LOGIN = 1;
    private static final int MOBILE_LOGIN = 2;

    private static DataAccessObjectSession createSession() {
        return FSDAOManagerImpl.getInstance().createSession();
    }

    public static List<LoginUser> getFSLoginUserList() {
        return getLoginUserList(FS_LOGIN);
    }

    public static List<LoginUser> getMobileLoginUserList() {
        return getLoginUserList(MOBILE_LOGIN);
    }

    /**
     * 有该登录类型的用户, 按添加的先后
     */
    private static List<LoginUser> getLoginUserList(int loginType) {
        List<LoginUser> result = new ArrayList<LoginUser>();
        for (Object obj : createSession().list(LoginUser.class)) {
            LoginUser loginUser = (LoginUser) obj;
            // Example: loginType 2 tested against FS_LOGIN gives 2 & 1 = 0, so the user is left
            // out.
            if ((loginUser.getLoginType() & loginType) != 0) {
                result.add(loginUser);
            }
        }
        Collections.sort(result, new Comparator<LoginUser>() {
            public int compare(LoginUser o1, LoginUser o2) {
                // Ascending id, regardless of the order the session returns.
                return Long.compare(o1.getId(), o2.getId());
            }
        });
        return result;
    }

    public static boolean hasLoginUser(String username) {
        return getLoginUser(username) != null;
    }

    public static LoginUser getLoginUser(String username) {
        List list = createSession().listByFieldValue(LoginUser.class, EntityDAOConstants.LOGINUSER.FIELD_NAME_NAME, username);
        // When several users share the name, the first one the session returns wins.
        return list.isEmpty() ? null : (LoginUser) list.get(0);
    }

    public static void addLoginUser(LoginUser loginUser) {
        // Resets any id the caller set to -1 before saving.
        loginUser.setId(-1);
        createSession().save(loginUser);
    }

    public static void saveOrUpdateLoginUser(LoginUser loginUser) {
        createSession().saveOrUpdate(loginUser);
    }

    public static void deleteLoginUser(LoginUser loginUser) {
        // Null is ignored.
        if (loginUser != null) {
            createSession().delete(loginUser);
        }
    }
}
