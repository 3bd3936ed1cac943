/*
 * Holds one adapted flag, read from and written back to the attribute of the same name on the
 * DatabaseAdapterAttr node.
 */
package com.fr.fs.basic;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 平台数据库是否已适配: 适配后定时调度使用适配过的表
 */
public class DatabaseAdapterAttr implements XMLReadable, XMLWriter {
    public static final String XML_TAG = "DatabaseAdapterAttr";

    private boolean adapted = false;

    public boolean isAdapted() {
        return adapted;
    }

    public void readXML(XMLableReader reader) {
        // A missing attribute reads as false, matching the field's initial value.
        adapted = reader.getAttrAsBoolean("adapted", false);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("adapted", adapted);
        writer.end();
    }
}
