/* Stand-in for the report server's plug-in template privilege filter: its vote on a request. */
package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;

public interface TemplateControlFilterProcessor {
    Object filter(HttpServletRequest request);
}
