/* Stand-in for the report server's password validator: how user passwords are encoded and checked. This
 * base one encodes nothing; it is read and written in the settings XML. */
package com.fr.privilege.providers.dao;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class PasswordValidator implements XMLable {
    public static final PasswordValidator EMPTY_PASSWORD_VALIDATOR = new PasswordValidator();

    public String encodePassword(String clearText) {
        return clearText;
    }

    public String encodePassword(String clearText, String username) {
        return encodePassword(clearText);
    }

    public boolean shouldIgnoreUsername() {
        return true;
    }

    /**
     * The stored password against the one the client gives, encoded the same way.
     */
    public boolean validatePassword(String localPassword, String clientPassword) {
        return clientPassword != null && ComparatorUtils.equals(localPassword, encodePassword(clientPassword));
    }

    /**
     * The kind of encoding as the settings page shows it: encrypt 0 none, 1 a class, 2 MD5.
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("encrypt", 0);
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
