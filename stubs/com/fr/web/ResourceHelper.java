/* Stand-in for the report server's web resource helper: the version of the script and style files. */
package com.fr.web;

import com.fr.general.GeneralUtils;

public class ResourceHelper {

    public static String getJsVersion() {
        return GeneralUtils.readBuildNO();
    }

    public static String getCssVersion() {
        return GeneralUtils.readBuildNO();
    }
}
