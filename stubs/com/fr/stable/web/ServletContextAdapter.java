/* Stand-in for the report server's servlet life-cycle listener: override what to do when the server stops. */
package com.fr.stable.web;

public class ServletContextAdapter {

    public void onServletStop() {
    }
}
