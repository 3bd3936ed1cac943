/* Stand-in for the report server's privilege vote: a privilege filter's answer to a template request. */
package com.fr.privilege.base;

public interface PrivilegeVote {

    boolean isPermitted();
}
