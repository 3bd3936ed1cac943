/* Stand-in for the report server's file tree node: a template or folder of the environment, by its path. */
package com.fr.file.filetree;

public class FileNode {

    private final String envPath;
    private final boolean directory;

    /** envPath: the path in the environment, e.g. "reportlets/sales/a.cpt". */
    public FileNode(String envPath, boolean directory) {
        this.envPath = envPath;
        this.directory = directory;
    }

    public String getEnvPath() {
        return envPath;
    }

    public boolean isDirectory() {
        return directory;
    }
}
