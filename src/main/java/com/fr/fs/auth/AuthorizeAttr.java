/*
 * Holds three privilege-control switches that are saved as attributes of one AuthorizeAttr
 * element.
 */
package com.fr.fs.auth;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * 权限控制的开关: 数据连接权限, 分级权限, 编辑报表权限
 */
public class AuthorizeAttr implements XMLReadable, XMLWriter {
    public static final String XML_TAG = "AuthorizeAttr";

    /**
     * All three flags are false until a setter or readXML changes them.
     */
    private boolean dataConnectionAuthority = false;
    private boolean gradeAuthority = false;
    private boolean editReportAuthority = false;

    public boolean isDataConnectionAuthority() {
        return dataConnectionAuthority;
    }

    public void setDataConnectionAuthority(boolean dataConnectionAuthority) {
        this.dataConnectionAuthority = dataConnectionAuthority;
    }

    public void setGradeAuthority(boolean gradeAuthority) {
        this.gradeAuthority = gradeAuthority;
    }

    public void setEditReportAuthority(boolean editReportAuthority) {
        this.editReportAuthority = editReportAuthority;
    }

    /**
     * Puts gradeAuthority and editReportAuthority, boxed as Boolean, and replaces any values
     * already under those keys. dataConnectionAuthority is not put in the map.
     */
    public void fillAttrToMap(Map<String, Object> para) {
        para.put("gradeAuthority", gradeAuthority);
        para.put("editReportAuthority", editReportAuthority);
    }

    /**
     * A missing attribute reads as false, so an element without gradeAuthority resets that flag
     * even if it was true before.
     */
    public void readXML(XMLableReader reader) {
        dataConnectionAuthority = reader.getAttrAsBoolean("dataConnectionAuthority", false);
        gradeAuthority = reader.getAttrAsBoolean("gradeAuthority", false);
        editReportAuthority = reader.getAttrAsBoolean("editReportAuthority", false);
    }

    /**
     * Writes a complete element with all three attributes, under the same names that readXML
     * reads.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("dataConnectionAuthority", dataConnectionAuthority);
        writer.attr("gradeAuthority", gradeAuthority);
        writer.attr("editReportAuthority", editReportAuthority);
        writer.end();
    }
}
