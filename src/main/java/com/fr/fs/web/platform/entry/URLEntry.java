package com.fr.fs.web.platform.entry;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * An entry for a link, shown on the devices that both its own and its parent's device
 * configuration let through.
 */
public class URLEntry extends Entry {

    private String url;
    private long mobileDeviceConfig;
    private long parentDeviceConfig;
    private String mobileCoverId;

    public JSONObject createJSONConfig() throws JSONException {
        return super.createJSONConfig().put("url", url).put("mobileDeviceConfig", mobileDeviceConfig)
                .put("parentDeviceConfig", parentDeviceConfig).put("mobileCoverId", mobileCoverId);
    }
}
