/* Stand-in for the report server's web utilities: request parameters and the response writer. */
package com.fr.web.utils;

import com.fr.data.NetworkHelper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebUtils {

    public static String getHTTPRequestParameter(HttpServletRequest request, String name) {
        return NetworkHelper.getHTTPRequestParameter(request, name);
    }

    public static PrintWriter createPrintWriter(HttpServletResponse response) throws IOException {
        if (response.getContentType() == null) {
            response.setContentType("text/html");
        }
        response.setCharacterEncoding("UTF-8");
        return response.getWriter();
    }
}
