/*
 * Placeholder config node: reading consumes nothing, and writing emits an empty
 * UpgradeProgressAttr tag so the node persists.
 */
package com.fr.fs.basic;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 平台升级的进度; 本模块不做升级, 只保存其节点
 */
public class UpgradeProgressAttr implements XMLReadable, XMLWriter {
    public static final String XML_TAG = "UpgradeProgressAttr";

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.end();
    }
}
