/* Stand-in for the report server's XML helpers: an object written with its class and read back as one. */
package com.fr.general.xml;

import com.fr.general.FRLogger;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.lang.reflect.Constructor;

public class GeneralXMLTools {

    /**
     * The object that the current element names in its class attribute, read from that element;
     * null when the class can't be made.
     */
    public static Object readXMLable(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        if (className == null) {
            return null;
        }
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            Object obj = constructor.newInstance();
            if (obj instanceof XMLReadable) {
                reader.readXMLObject((XMLReadable) obj);
            }
            return obj;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public static void writeXMLable(XMLPrintWriter writer, XMLWriter obj, String tagName) {
        writer.startTAG(tagName).attr("class", obj.getClass().getName());
        obj.writeXML(writer);
        writer.end();
    }
}
