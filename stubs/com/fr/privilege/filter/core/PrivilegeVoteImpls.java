/* Stand-in for the report server's privilege votes: the one that permits and the refusals. */
package com.fr.privilege.filter.core;

import com.fr.privilege.base.PrivilegeVote;

public enum PrivilegeVoteImpls implements PrivilegeVote {

    SUCCESS(true),
    MP_AUTH_ERROR(false),
    MP_AUTH_TIMEOUT(false),
    MP_ROLE_ERROR(false);

    private final boolean permitted;

    PrivilegeVoteImpls(boolean permitted) {
        this.permitted = permitted;
    }

    public boolean isPermitted() {
        return permitted;
    }
}
