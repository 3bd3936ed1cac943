/*
 * Describes one way of keeping user data: each implementation hands out the DAOs for roles, users,
 * favorites, departments and posts, plus its password validator and its type code, and is read
 * from and written to XML.
 */
package com.fr.fs.control;

import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.xml.XMLable;

/**
 * 用户数据的控制方式: 0 平台数据库, 1 表数据, 2 表数据同步到平台数据库
 */
public interface UserDataControl extends XMLable {

    /**
     * The code UserDataControlFactory.create maps back to this implementation, so the two must
     * agree.
     */
    int getControlType();

    CompanyRoleDAO getCompanyRoleDAO();

    CustomRoleDAO getCustomRoleDAO();

    UserDAO getUserDAO();

    FavoriteNodeDAO getFavoriteNodeDAO();

    DepartmentDAO getDepartmentDAO();

    PostDAO getPostDAO();

    <T> T getOpenDAO(Class<? extends T> clazz);

    /**
     * 用户密码的加密方式
     */
    PasswordValidator getPv();

    /**
     * 切换到此控制方式时的初始化
     */
    boolean init();
}
