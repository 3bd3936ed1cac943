/*
 * Template node of the directory tree, stored with the shared reportlet entry mapper and turned
 * into JSON with its path, display settings and device settings.
 */
package com.fr.fs.schedule.entry;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.web.ShowType;
import com.fr.fs.web.platform.entry.Entry;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.platform.TransmitParameters;

/**
 * An entry for the template at webletPath, shown the way showType says with the given
 * parameters.
 */
public class ReportletEntry extends Entry {

    /**
     * Reuses the mapper from EntityDAOConstants, so the column layout is defined there.
     */
    public static final ObjectTableMapper TABLE_MAPPER = EntityDAOConstants.REPORTLETENTRY.TABLE_MAPPER;

    private String webletPath;
    private ShowType showType;
    private TransmitParameters transmitParameters;
    private long mobileDeviceConfig;
    private long parentDeviceConfig;
    private String mobileCoverId;

    public String getWebletPath() {
        return webletPath;
    }

    public ShowType getShowType() {
        return showType;
    }

    public TransmitParameters getTransmitParameters() {
        return transmitParameters;
    }

    public JSONObject createJSONConfig() throws JSONException {
        // The path goes out under the key reportletPath, not webletPath, while queries such as
        // ReportletEntryDAO.findByPath use the field name webletPath.
        JSONObject jo = super.createJSONConfig().put("reportletPath", webletPath)
                .put("mobileDeviceConfig", mobileDeviceConfig).put("parentDeviceConfig", parentDeviceConfig)
                .put("mobileCoverId", mobileCoverId);
        // showType and transmitParameters are left out when null, so readers must treat a missing
        // key as unset.
        if (showType != null) {
            jo.put("showType", showType.toInt());
        }
        if (transmitParameters != null) {
            jo.put("transmitParameters", transmitParameters.createJSON());
        }
        return jo;
    }
}
