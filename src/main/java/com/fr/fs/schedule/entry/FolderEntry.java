package com.fr.fs.schedule.entry;

import com.fr.fs.web.platform.entry.Entry;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A folder of the directory tree, shown on the devices that both its own and its parent's device
 * configuration let through.
 */
public class FolderEntry extends Entry {

    private long mobileDeviceConfig;
    private long parentDeviceConfig;
    private String mobileCoverId;

    public JSONObject createJSONConfig() throws JSONException {
        return super.createJSONConfig().put("mobileDeviceConfig", mobileDeviceConfig)
                .put("parentDeviceConfig", parentDeviceConfig).put("mobileCoverId", mobileCoverId);
    }
}
