/* Stand-in for the report server's network helper: reads request parameters. */
package com.fr.data;

import javax.servlet.http.HttpServletRequest;

public class NetworkHelper {

    public static String getHTTPRequestParameter(HttpServletRequest request, String name) {
        return request.getParameter(name);
    }
}
