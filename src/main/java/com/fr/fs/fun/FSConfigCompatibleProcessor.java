/*
 * Plugin hooks that read older configuration attributes, child nodes and table-data control
 * settings into current objects, plus a hook for saving the control setup.
 */
package com.fr.fs.fun;

import com.fr.fs.FSConfig;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.stable.xml.XMLableReader;

/**
 * 插件接口: 兼容旧版本的fsconfig.xml读取及控制方式的保存
 */
public interface FSConfigCompatibleProcessor {
    void compatibleFSConfigAttr(XMLableReader reader, FSConfig config);

    void compatibleFSConfigChildNode(XMLableReader reader, String tagName, FSConfig config);

    void compatibleWithDataControl(TableDataDAOControl control, XMLableReader reader);

    void compatibleControlSet();
}
