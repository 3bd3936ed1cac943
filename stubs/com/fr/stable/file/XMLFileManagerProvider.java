/* Stand-in for the report server's settings file type: an object read from and written to one file. */
package com.fr.stable.file;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

public interface XMLFileManagerProvider extends XMLReadable, XMLWriter {

    String fileName();

    void readXMLFile();

    boolean writeResource() throws Exception;
}
