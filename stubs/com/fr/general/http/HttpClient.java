/* Stand-in for the report server's HTTP client: one GET over HttpURLConnection. */
package com.fr.general.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

    private final String url;
    private HttpURLConnection connection;

    public HttpClient(String url) {
        this.url = url;
    }

    public int getResponseCode() throws IOException {
        if (connection == null) {
            connection = (HttpURLConnection) new URL(url).openConnection();
        }
        return connection.getResponseCode();
    }

    public String getResponseText() throws IOException {
        getResponseCode();
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public void release() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
