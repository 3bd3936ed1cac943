/*
 * Authentication type with mark 1 that carries one URL, saved as the httpUrl attribute. The URL
 * starts empty.
 */
package com.fr.fs.auth;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * http认证方式: 用户名和密码交给httpUrl认证
 */
public class HttpAuthenticateObjectType extends AuthenticateObjectType {
    public static final int TYPE = 1;

    private String httpUrl = StringUtils.EMPTY;

    public int markType() {
        return TYPE;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public void readXML(XMLableReader reader) {
        // The attribute is read only when the reader is on attributes; otherwise the current URL
        // stays. A missing attribute gives an empty URL.
        if (reader.isAttr()) {
            httpUrl = reader.getAttrAsString("httpUrl", StringUtils.EMPTY);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("httpUrl", httpUrl);
    }
}
