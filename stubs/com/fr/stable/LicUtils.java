/* Stand-in for the report server's licence decoder: there is no key, so nothing is decoded. */
package com.fr.stable;

import java.io.OutputStream;

public class LicUtils {

    public static void decode(byte[] bytes, OutputStream out) throws Exception {
        throw new Exception("No licence can be decoded.");
    }
}
