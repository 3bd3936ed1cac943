/* Stand-in for the report server's settings file type that a cluster may serve remotely. */
package com.fr.stable.file;

public interface RemoteXMLFileManagerProvider extends XMLFileManagerProvider {
}
