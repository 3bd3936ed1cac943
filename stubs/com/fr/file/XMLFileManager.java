/* Stand-in for the report server's settings file base: read from and written to the current environment. */
package com.fr.file;

import com.fr.base.FRContext;
import com.fr.stable.file.XMLFileManagerProvider;

public abstract class XMLFileManager implements XMLFileManagerProvider {

    public abstract String fileName();

    public void readXMLFile() {
        FRContext.getCurrentEnv().readResource(this);
    }

    public boolean writeResource() throws Exception {
        return FRContext.getCurrentEnv().writeResource(this);
    }
}
