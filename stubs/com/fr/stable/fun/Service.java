/* Stand-in for the report server's service: answers the requests whose op is actionOP(). */
package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Service {

    String actionOP();

    void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception;
}
