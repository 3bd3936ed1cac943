/*
 * One device stored as an XML element. readXML fills the three fields from attributes of the
 * current node, and writeXML emits a DeviceInfo tag with the same attribute names, so a written
 * device reads back unchanged.
 */
package com.fr.fs.device;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 用户绑定的一台移动设备: mac地址, 设备名, 是否已通过审核
 */
public class DeviceInfo implements XMLReadable, XMLWriter {
    public static final String XML_TAG = "DeviceInfo";

    private String macAddress = StringUtils.EMPTY;
    private String deviceName = StringUtils.EMPTY;
    private boolean passed = false;

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isPassed() {
        return passed;
    }

    /**
     * Attributes missing from the node fall back to an empty string or false, the same as the
     * field defaults.
     */
    public void readXML(XMLableReader reader) {
        macAddress = reader.getAttrAsString("macAddress", StringUtils.EMPTY);
        deviceName = reader.getAttrAsString("deviceName", StringUtils.EMPTY);
        passed = reader.getAttrAsBoolean("passed", false);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("macAddress", macAddress);
        writer.attr("deviceName", deviceName);
        writer.attr("passed", passed);
        writer.end();
    }
}
