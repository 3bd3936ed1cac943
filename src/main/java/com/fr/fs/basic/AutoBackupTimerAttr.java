/*
 * Placeholder config node: reading consumes nothing, and writing emits an empty
 * AutoBackupTimerAttr tag so the node survives a save.
 */
package com.fr.fs.basic;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 自动备份的定时设置; 本模块不做备份, 只保存其节点
 */
public class AutoBackupTimerAttr implements XMLReadable, XMLWriter {
    public static final String XML_TAG = "AutoBackupTimerAttr";

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.end();
    }
}
