/*
 * Groups one user's devices and moves them between XML, JSON and memory. writeXML nests each
 * DeviceInfo tag inside a UserDevice tag that carries the username. readXML reads such a node
 * back, and toJSONArray lists the same devices with the same three keys, in list order.
 */
package com.fr.fs.device;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个用户绑定的所有移动设备
 */
public class UserDevice implements XMLReadable, XMLWriter {
    public static final String XML_TAG = "UserDevice";

    private String username = StringUtils.EMPTY;
    private List<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();

    public UserDevice() {
    }

    public UserDevice(String username, DeviceInfo deviceInfo) {
        this.username = username;
        addDeviceInfo(deviceInfo);
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the list itself, not a copy, so changes made through it change this object.
     */
    public List<DeviceInfo> getDeviceInfoList() {
        return deviceInfoList;
    }

    /**
     * Appends without checking for a device with the same mac address, so duplicates are kept.
     */
    public void addDeviceInfo(DeviceInfo deviceInfo) {
        deviceInfoList.add(deviceInfo);
    }

    public JSONArray toJSONArray() throws JSONException {
        JSONArray array = new JSONArray();
        for (DeviceInfo info : deviceInfoList) {
            array.put(JSONObject.create().put("macAddress", info.getMacAddress())
                    .put("deviceName", info.getDeviceName()).put("passed", info.isPassed()));
        }
        return array;
    }

    /**
     * 读取当前的UserDevice节点: 用户名及其下的DeviceInfo节点
     */
    public void readXML(XMLableReader reader) {
        username = reader.getAttrAsString("username", StringUtils.EMPTY);
        // Clearing first makes a reused object reflect only the node just read, instead of piling
        // up devices.
        deviceInfoList.clear();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Only DeviceInfo child nodes are read; other child tags are ignored.
                if (reader.isChildNode() && DeviceInfo.XML_TAG.equals(reader.getTagName())) {
                    DeviceInfo info = new DeviceInfo();
                    info.readXML(reader);
                    deviceInfoList.add(info);
                }
            }
        });
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("username", username);
        for (DeviceInfo info : deviceInfoList) {
            info.writeXML(writer);
        }
        writer.end();
    }
}
