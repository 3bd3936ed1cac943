/* Stand-in for the report server's embedded table data: named, typed columns and rows of values kept in
 * memory and read and written inside the settings XML. */
package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedTableData implements XMLable, DataModel {
    private List<String> columnNames = new ArrayList<String>();
    private List<Class> columnClasses = new ArrayList<Class>();
    private List<List<Object>> rows = new ArrayList<List<Object>>();

    public void addColumn(String name, Class clazz) {
        columnNames.add(name);
        columnClasses.add(clazz == null ? String.class : clazz);
    }

    public void addRow(List row) {
        rows.add(new ArrayList<Object>(row));
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * The value at the row and column; null past the end of a short row.
     */
    public Object getValueAt(int row, int column) {
        List<Object> values = rows.get(row);
        return column < values.size() ? values.get(column) : null;
    }

    public void release() {
    }

    /**
     * Reads the columns and rows that the element holds, in place of those held before.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            columnNames.clear();
            columnClasses.clear();
            rows.clear();
        } else if (reader.isChildNode() && "Column".equals(reader.getTagName())) {
            Class clazz = String.class;
            try {
                clazz = Class.forName(reader.getAttrAsString("class", String.class.getName()));
            } catch (ClassNotFoundException e) {
                // 按字符串处理
            }
            addColumn(reader.getAttrAsString("name", ""), clazz);
        } else if (reader.isChildNode() && "Row".equals(reader.getTagName())) {
            final List<Object> row = new ArrayList<Object>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "V".equals(reader.getTagName())) {
                        row.add(reader.getAttrAsBoolean("null", false) ? null : reader.getElementValue());
                    }
                }
            });
            rows.add(row);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < columnNames.size(); i++) {
            writer.startTAG("Column").attr("name", columnNames.get(i)).attr("class", columnClasses.get(i).getName()).end();
        }
        for (List<Object> row : rows) {
            writer.startTAG("Row");
            for (Object value : row) {
                writer.startTAG("V");
                if (value == null) {
                    writer.attr("null", true);
                } else {
                    writer.textNode(String.valueOf(value));
                }
                writer.end();
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        EmbeddedTableData cloned = (EmbeddedTableData) super.clone();
        cloned.columnNames = new ArrayList<String>(columnNames);
        cloned.columnClasses = new ArrayList<Class>(columnClasses);
        cloned.rows = new ArrayList<List<Object>>();
        for (List<Object> row : rows) {
            cloned.rows.add(new ArrayList<Object>(row));
        }
        return cloned;
    }
}
