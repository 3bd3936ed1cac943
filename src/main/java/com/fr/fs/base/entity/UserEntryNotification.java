package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A notice to a user about an entry.
 */
public class UserEntryNotification extends DAOBean {

    private String username;
    private String entryid;
}
