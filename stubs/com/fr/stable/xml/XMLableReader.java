/*
 * Stand-in for the report server's XML reader, over a javax.xml DOM. `readXMLObject` hands the
 * object the current element once for its attributes (`isAttr`), then once for each child
 * element (`isChildNode`, with the reader on that child).
 */
package com.fr.stable.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLableReader {
    private Element current;
    private boolean attrMode;
    private final XMLVersion version;

    private XMLableReader(Element root) {
        this.current = root;
        this.version = new XMLVersion(parseLong(root.getAttribute("xmlVersion"), 0L));
    }

    public static XMLableReader create(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        return new XMLableReader(factory.newDocumentBuilder().parse(in).getDocumentElement());
    }

    public void readXMLObject(XMLReadable readable) {
        Element self = current;
        boolean mode = attrMode;
        try {
            attrMode = true;
            readable.readXML(this);
            attrMode = false;
            NodeList children = self.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    current = (Element) children.item(i);
                    readable.readXML(this);
                }
            }
        } finally {
            current = self;
            attrMode = mode;
        }
    }

    public boolean isAttr() {
        return attrMode;
    }

    public boolean isChildNode() {
        return !attrMode;
    }

    public String getTagName() {
        return current.getTagName();
    }

    public XMLVersion getXMLVersion() {
        return version;
    }

    /**
     * The element's own text.
     */
    public String getElementValue() {
        StringBuilder sb = new StringBuilder();
        NodeList children = current.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            short type = children.item(i).getNodeType();
            if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
                sb.append(children.item(i).getNodeValue());
            }
        }
        return sb.toString();
    }

    public String getAttrAsString(String name, String defaultValue) {
        return current.hasAttribute(name) ? current.getAttribute(name) : defaultValue;
    }

    public int getAttrAsInt(String name, int defaultValue) {
        return (int) parseLong(getAttrAsString(name, null), defaultValue);
    }

    public long getAttrAsLong(String name, long defaultValue) {
        return parseLong(getAttrAsString(name, null), defaultValue);
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    private static long parseLong(String value, long defaultValue) {
        try {
            return value == null ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
