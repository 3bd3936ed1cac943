/*
 * A home page with one address for each kind of device and a sort index.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.stable.web.Device;

/**
 * A home page, with one address for each kind of device.
 */
public class HomePage extends DAOBean {

    private String name;
    private String url;
    private String url4Pad;
    private String url4Phone;
    private String description;
    private long sortindex;

    public long getSortindex() {
        return sortindex;
    }

    /**
     * PAD gives url4Pad and PHONE gives url4Phone. Any other device, including null, gives url.
     */
    public String getUrl(Device device) {
        if (device == Device.PAD) {
            return url4Pad;
        }
        return device == Device.PHONE ? url4Phone : url;
    }
}
