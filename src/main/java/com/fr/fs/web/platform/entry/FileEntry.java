/*
 * A directory entry for a file. Its JSON config is the base entry's config plus a path key, and
 * its table mapper comes from the shared entity constants.
 */
package com.fr.fs.web.platform.entry;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * An entry for a file at path.
 */
public class FileEntry extends Entry {

    public static final ObjectTableMapper TABLE_MAPPER = EntityDAOConstants.FILEENTRY.TABLE_MAPPER;

    private String path;

    public JSONObject createJSONConfig() throws JSONException {
        return super.createJSONConfig().put("path", path);
    }
}
