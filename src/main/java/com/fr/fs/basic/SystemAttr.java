/*
 * Per-device home page URLs read from and written to the SystemAttr node. They are looked up by
 * device and copied into a parameter map under the same three names used as XML attributes.
 */
package com.fr.fs.basic;

import com.fr.stable.StringUtils;
import com.fr.stable.web.Device;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * 平台的系统设置: 每种设备的主页地址, 用户的角色没有设置主页时使用
 */
public class SystemAttr implements XMLReadable, XMLWriter {
    public static final String XML_TAG = "SystemAttr";

    private String homePageURL = StringUtils.EMPTY;
    private String homePageURL4Pad = StringUtils.EMPTY;
    private String homePageURL4Phone = StringUtils.EMPTY;

    /**
     * Pad and phone get their own URL. Every other device, including null, falls through to the
     * general homePageURL.
     */
    public String getHomePageURL(Device device) {
        if (device == Device.PAD) {
            return homePageURL4Pad;
        }
        return device == Device.PHONE ? homePageURL4Phone : homePageURL;
    }

    /**
     * Overwrites any entries already in para under these three keys.
     */
    public void fillAttrToMap(Map<String, Object> para) {
        para.put("homePageURL", homePageURL);
        para.put("homePageURL4Pad", homePageURL4Pad);
        para.put("homePageURL4Phone", homePageURL4Phone);
    }

    public void readXML(XMLableReader reader) {
        // Absent attributes fall back to the empty string, the same as the initial values.
        homePageURL = reader.getAttrAsString("homePageURL", StringUtils.EMPTY);
        homePageURL4Pad = reader.getAttrAsString("homePageURL4Pad", StringUtils.EMPTY);
        homePageURL4Phone = reader.getAttrAsString("homePageURL4Phone", StringUtils.EMPTY);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("homePageURL", homePageURL);
        writer.attr("homePageURL4Pad", homePageURL4Pad);
        writer.attr("homePageURL4Phone", homePageURL4Phone);
        writer.end();
    }
}
