/*
 * Loads home pages by id and builds a privilege list that grants the super custom role every home
 * page.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.CustomRoleHomePagePrivilege;
import com.fr.fs.base.entity.HomePage;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.dao.FSDAOManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页(首页)
 */
public class HomePageControl {
    private static HomePageControl instance;

    public static HomePageControl getInstance() {
        if (instance == null) {
            instance = new HomePageControl();
        }
        return instance;
    }

    public HomePage getHomePage(long id) throws Exception {
        return (HomePage) FSDAOManagerImpl.getInstance().createSession().load(HomePage.class, id);
    }

    /**
     * 超级角色的主页权限: 能查看所有主页
     */
    public List<RoleHomePagePrivilege> getAllRoleHomePagePrivilege() {
        List<RoleHomePagePrivilege> list = new ArrayList<RoleHomePagePrivilege>();
        long superRoleID = CustomRoleControl.getInstance().getSuperCustomRoleID();
        for (Object obj : FSDAOManagerImpl.getInstance().createSession().list(HomePage.class)) {
            // One entry per stored home page, each carrying the super role's id and name; the
            // order follows the session's list.
            list.add(new CustomRoleHomePagePrivilege(superRoleID, ((HomePage) obj).getId(), 1L,
                    CustomRoleControl.getInstance().getSupperRoleName()));
        }
        return list;
    }
}
