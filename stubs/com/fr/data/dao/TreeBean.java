/* Stand-in for the report server's tree bean: what a tree node shows. */
package com.fr.data.dao;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

public interface TreeBean {

    String getId();

    String getText();

    JSONObject createJSONConfig() throws JSONException;

    boolean equals4Properties(Object other);
}
