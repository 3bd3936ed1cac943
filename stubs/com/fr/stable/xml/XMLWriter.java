/* Stand-in for the report server's XML writing type. */
package com.fr.stable.xml;

public interface XMLWriter {
    void writeXML(XMLPrintWriter writer);
}
