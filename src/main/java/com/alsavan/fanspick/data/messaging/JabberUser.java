package com.alsavan.fanspick.data.messaging;

import org.json.JSONObject;

/**
 * One user of a chat directory list.
 */
public class JabberUser {
    public String screenName;

    public JabberUser(JSONObject userObject) {
        // optString gives "" when screenName is missing, never null.
        screenName = userObject.optString("screenName");
    }
}
