/* Stand-in for the report server's privilege settings type: the root manager, the privilege filter and the password validator. */
package com.fr.privilege;

import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.file.XMLFileManagerProvider;

import java.util.Date;

public interface PrivilegeManagerProvider extends XMLFileManagerProvider {

    String getRootManagerName();

    String getRootManagerPassword();

    void setRootManagerPassword(String password);

    String getRootManagerRealname();

    Date getRootManagerBirthday();

    boolean isRootManagerMale();

    String getRootManagerMobile();

    String getRootManagerWorkphone();

    String getRootManagerEmail();

    void setUserInfo(String realname, Date birthday, boolean male, String mobile, String workphone, String email);

    PrivilegeFilter getPrivilegeFilter();

    void setPrivilegeFilter(PrivilegeFilter filter);

    PasswordValidator getCustomPasswordValidatorProcessor();

    /** The filter's ID, -1 without a filter. */
    int getPrivilegeFilterType();
}
