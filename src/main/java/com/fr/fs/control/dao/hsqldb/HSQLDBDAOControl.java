/*
 * Control type 0: serves the platform database DAO singletons and holds the password validator,
 * the only state it reads from or writes to XML. Open DAOs are fetched by class from objects
 * registered under this class's name. The validator falls back lazily to the empty validator,
 * which is never written back to XML.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.fs.control.UserDataControl;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 用户数据存于平台数据库(HSQL)的控制方式, 类型0
 */
public class HSQLDBDAOControl implements UserDataControl {
    /**
     * Created on the first getInstance call.
     */
    private static HSQLDBDAOControl instance;

    /**
     * Null until read from XML or first requested; getPv then fills in the empty validator.
     */
    private PasswordValidator pv;

    public static HSQLDBDAOControl getInstance() {
        if (instance == null) {
            instance = new HSQLDBDAOControl();
        }
        return instance;
    }

    public int getControlType() {
        return 0;
    }

    public CompanyRoleDAO getCompanyRoleDAO() {
        return HSQLCompanyRoleDAO.getInstance();
    }

    public CustomRoleDAO getCustomRoleDAO() {
        return HSQLCustomRoleDAO.getInstance();
    }

    public UserDAO getUserDAO() {
        return HSQLUserDAO.getInstance();
    }

    public FavoriteNodeDAO getFavoriteNodeDAO() {
        return HSQLFavoriteNodeDAO.getInstance();
    }

    public DepartmentDAO getDepartmentDAO() {
        return HSQLDepartmentDAO.getInstance();
    }

    public PostDAO getPostDAO() {
        return HSQLPostDAO.getInstance();
    }

    public <T> T getOpenDAO(Class<? extends T> clazz) {
        // Looks up an object registered under this class's name for the requested type; the cast
        // to T is unchecked.
        return (T) StableFactory.getMarkedObject(HSQLDBDAOControl.class.getName(), clazz);
    }

    public PasswordValidator getPv() {
        if (pv == null) {
            pv = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
        }
        return pv;
    }

    /**
     * Switching to this control needs no preparation, so it always reports success.
     */
    public boolean init() {
        return true;
    }

    /**
     * 密码加密方式的配置
     */
    public JSONObject createJSON() throws Exception {
        // Goes through getPv, so an unset validator is reported as the empty one rather than
        // causing a null access.
        return getPv().toJSONObject();
    }

    public void readXML(XMLableReader reader) {
        // Only a child node tagged PasswordValidator is read; other tags are ignored and leave pv
        // as it was.
        if (reader.isChildNode() && "PasswordValidator".equals(reader.getTagName())) {
            pv = (PasswordValidator) GeneralXMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes nothing when pv is unset or the empty default, so reading that file back leaves
        // pv null and getPv restores the default.
        if (pv != null && pv != PasswordValidator.EMPTY_PASSWORD_VALIDATOR) {
            GeneralXMLTools.writeXMLable(writer, pv, "PasswordValidator");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares the same validator object.
        return super.clone();
    }
}
