/*
 * Base of the login authentication types kept in the settings XML. A subclass gives its mark and
 * may read or write attributes; by default nothing is read or written and a password is required.
 */
package com.fr.fs.auth;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 平台登录时用户的认证方式, 随fsconfig.xml保存
 */
public abstract class AuthenticateObjectType implements XMLable {

    /**
     * @return 认证方式的标记
     */
    public abstract int markType();

    /**
     * @return 认证时是否不需要密码
     */
    public boolean authenticationWithoutPassword() {
        return false;
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * Field-by-field copy from Object.clone, so fields of subclasses share the same references.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
