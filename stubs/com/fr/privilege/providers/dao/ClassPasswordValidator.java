/* Stand-in for the report server's class password validator: the encoding of a password validator class
 * that the user names. */
package com.fr.privilege.providers.dao;

import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class ClassPasswordValidator extends PasswordValidator {
    private String className;
    private PasswordValidator validator;

    public void setClassName(String className) {
        this.className = className;
        this.validator = null;
    }

    private PasswordValidator getValidator() {
        if (validator == null) {
            try {
                validator = (PasswordValidator) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Password validator class " + className + " can not be used", e);
            }
        }
        return validator;
    }

    public String encodePassword(String clearText) {
        return getValidator().encodePassword(clearText);
    }

    public String encodePassword(String clearText, String username) {
        return getValidator().encodePassword(clearText, username);
    }

    public boolean shouldIgnoreUsername() {
        return getValidator().shouldIgnoreUsername();
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("encrypt", 1).put("myencrypt", className);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            setClassName(reader.getAttrAsString("className", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (className != null) {
            writer.attr("className", className);
        }
    }
}
