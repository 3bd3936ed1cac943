/* Stand-in for the report server's digest password validator: the password's MD5 digest as hex. */
package com.fr.privilege.providers.dao;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MessageDigestPasswordValidator extends PasswordValidator {
    public static final MessageDigestPasswordValidator MD5_PASSWORD_VALIDATOR = new MessageDigestPasswordValidator();

    public String encodePassword(String clearText) {
        if (clearText == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(clearText.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("encrypt", 2);
    }
}
