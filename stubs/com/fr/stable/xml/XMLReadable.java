/* Stand-in for the report server's XML reading type. */
package com.fr.stable.xml;

public interface XMLReadable {
    void readXML(XMLableReader reader);
}
