/* Stand-in for the report server's privilege filter: votes on each template request, kept in the privilege settings. */
package com.fr.privilege.base;

import com.fr.stable.xml.XMLable;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public interface PrivilegeFilter extends XMLable, Serializable {

    /** Called once when the filter is registered with the server. */
    void init4Server();

    PrivilegeVote filter(HttpServletRequest request);

    int getID();
}
