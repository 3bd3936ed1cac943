/*
 * A theme identified by a single name string, read from and written to an fstheme node and sent to
 * the page as an object holding that name.
 */
package com.fr.fs.basic;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 平台主题, 以名字区分
 */
public class Theme implements XMLReadable, XMLWriter {
    public static final String XML_TAG = "fstheme";
    private static final String DEFAULT_NAME = "default";

    private String name = DEFAULT_NAME;

    public Theme() {
    }

    public Theme(String name) {
        this.name = name;
    }

    public JSONObject createJSONObject() throws JSONException {
        // The put call chains because it returns the object being filled.
        return JSONObject.create().put("name", name);
    }

    public void readXML(XMLableReader reader) {
        // A node without a name attribute reverts to the default theme rather than keeping the
        // current name.
        name = reader.getAttrAsString("name", DEFAULT_NAME);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("name", name);
        writer.end();
    }
}
