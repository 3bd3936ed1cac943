/*
 * Placeholder config node: it reads nothing, adds nothing to the parameter map, and writes an
 * empty SystemStyle tag so the node is kept on save.
 */
package com.fr.fs.basic;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * 平台界面相关的设置; 本模块不读其中的值, 只保存其节点
 */
public class SystemStyle implements XMLReadable, XMLWriter {
    public static final String XML_TAG = "SystemStyle";

    public void fillAttrToMap(Map<String, Object> para) {
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.end();
    }
}
