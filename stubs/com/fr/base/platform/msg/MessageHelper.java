/* Stand-in for the report server's message helper: no message data access objects are installed. */
package com.fr.base.platform.msg;

public class MessageHelper {

    public static int getMessageDataAccessObjectCount() {
        return 0;
    }
}
