/* Stand-in for the report server's JSON error (a checked exception), raised for org.json's errors. */
package com.fr.json;

public class JSONException extends Exception {

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
