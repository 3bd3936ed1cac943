/* Stand-in for the report server's servlet life cycle: the server tells the listeners when it stops. */
package com.fr.stable.web;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServletContext {

    private static final List<ServletContextAdapter> LISTENERS = new CopyOnWriteArrayList<ServletContextAdapter>();

    public static void addServletContextListener(ServletContextAdapter listener) {
        LISTENERS.add(listener);
    }

    public static void fireServletStop() {
        for (ServletContextAdapter listener : LISTENERS) {
            listener.onServletStop();
        }
    }
}
