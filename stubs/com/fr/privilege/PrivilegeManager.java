/*
 * Stand-in for the report server's privilege settings: the root manager's name, password and
 * details, the privilege filter and the root password's validator (each kept with its class),
 * read from and written to resources/privilege.xml of the current environment.
 */
package com.fr.privilege;

import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.file.XMLFileManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;

public class PrivilegeManager extends XMLFileManager implements PrivilegeManagerProvider {

    private static PrivilegeManager instance;

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                synchronized (PrivilegeManager.class) {
                    instance = null;
                }
            }
        });
    }

    private String rootManagerName;
    private String rootManagerPassword;
    private String realname;
    private Date birthday;
    private boolean male = true;
    private String mobile;
    private String workphone;
    private String email;
    private PrivilegeFilter privilegeFilter;
    private PasswordValidator passwordValidator;

    /** The settings of the current environment, read on first use. */
    public static synchronized PrivilegeManager getInstance() {
        if (instance == null) {
            instance = new PrivilegeManager();
            instance.readXMLFile();
        }
        return instance;
    }

    public static PrivilegeManagerProvider getProviderInstance() {
        return getInstance();
    }

    public String fileName() {
        return "privilege.xml";
    }

    public String getRootManagerName() {
        return rootManagerName;
    }

    public String getRootManagerPassword() {
        return rootManagerPassword;
    }

    public void setRootManagerPassword(String password) {
        this.rootManagerPassword = password;
    }

    public String getRootManagerRealname() {
        return realname;
    }

    public Date getRootManagerBirthday() {
        return birthday;
    }

    public boolean isRootManagerMale() {
        return male;
    }

    public String getRootManagerMobile() {
        return mobile;
    }

    public String getRootManagerWorkphone() {
        return workphone;
    }

    public String getRootManagerEmail() {
        return email;
    }

    public void setUserInfo(String realname, Date birthday, boolean male, String mobile, String workphone, String email) {
        this.realname = realname;
        this.birthday = birthday;
        this.male = male;
        this.mobile = mobile;
        this.workphone = workphone;
        this.email = email;
    }

    public PrivilegeFilter getPrivilegeFilter() {
        return privilegeFilter;
    }

    public void setPrivilegeFilter(PrivilegeFilter filter) {
        this.privilegeFilter = filter;
    }

    /** The validator of the root manager's password; null when the password is kept as it is. */
    public PasswordValidator getCustomPasswordValidatorProcessor() {
        return passwordValidator;
    }

    public int getPrivilegeFilterType() {
        return privilegeFilter == null ? -1 : privilegeFilter.getID();
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("RootManager".equals(tagName)) {
            rootManagerName = reader.getAttrAsString("name", null);
            rootManagerPassword = reader.getAttrAsString("password", null);
            realname = reader.getAttrAsString("realname", null);
            long time = reader.getAttrAsLong("birthday", -1L);
            birthday = time < 0 ? null : new Date(time);
            male = reader.getAttrAsBoolean("male", true);
            mobile = reader.getAttrAsString("mobile", null);
            workphone = reader.getAttrAsString("workphone", null);
            email = reader.getAttrAsString("email", null);
        } else if ("PrivilegeFilter".equals(tagName)) {
            privilegeFilter = (PrivilegeFilter) GeneralXMLTools.readXMLable(reader);
        } else if ("PasswordValidator".equals(tagName)) {
            passwordValidator = (PasswordValidator) GeneralXMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PrivilegeManager");
        writer.startTAG("RootManager").attr("name", rootManagerName).attr("password", rootManagerPassword)
                .attr("realname", realname).attr("male", male).attr("mobile", mobile)
                .attr("workphone", workphone).attr("email", email);
        if (birthday != null) {
            writer.attr("birthday", birthday.getTime());
        }
        writer.end();
        if (privilegeFilter != null) {
            GeneralXMLTools.writeXMLable(writer, privilegeFilter, "PrivilegeFilter");
        }
        if (passwordValidator != null) {
            GeneralXMLTools.writeXMLable(writer, passwordValidator, "PasswordValidator");
        }
        writer.end();
    }
}
