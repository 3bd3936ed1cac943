package com.fr.fs.base.entity;

/**
 * A device a user logs in from: its MAC address, its name and whether it was let through.
 */
public class UserDeviceInfo {

    private String username;
    private String macAddress;
    private String deviceName;
    private boolean passed;

    public UserDeviceInfo(String username, String macAddress, String deviceName, boolean passed) {
        this.username = username;
        this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.passed = passed;
    }

    public String getUsername() {
        return username;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isPassed() {
        return passed;
    }
}
