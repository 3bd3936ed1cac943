/*
 * Stand-in for the report server's environment: a folder whose resources/ holds the settings
 * files, each read into and written from its XMLFileManager.
 */
package com.fr.base;

import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Env {
    private final String path;

    public Env(String path) {
        this.path = new File(path).getAbsolutePath();
    }

    public String getPath() {
        return path;
    }

    private File getResourceFile(String fileName) {
        return new File(new File(path, "resources"), fileName);
    }

    /**
     * Reads the manager's file into it; a missing file leaves the manager as it is.
     */
    public void readResource(XMLFileManagerProvider manager) {
        File file = getResourceFile(manager.fileName());
        if (!file.isFile()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                XMLableReader reader = XMLableReader.create(in);
                reader.readXMLObject(manager);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Writes the manager to its file, through a temporary file moved into place at once, so a
     * failed write leaves the old one and a reader meanwhile sees the old or the new one.
     */
    public boolean writeResource(XMLFileManagerProvider manager) throws Exception {
        File file = getResourceFile(manager.fileName());
        file.getParentFile().mkdirs();
        File tmp = File.createTempFile(manager.fileName(), ".tmp", file.getParentFile());
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            XMLPrintWriter writer = XMLPrintWriter.create(out);
            manager.writeXML(writer);
            writer.close();
        } finally {
            out.close();
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        return true;
    }
}
