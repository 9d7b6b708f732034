/*
 * Parses the chat login response into credential fields, and reads the error code from a failed
 * response.
 */
package com.alsavan.fanspick.data.messaging;

import org.json.JSONException;
import org.json.JSONObject;

public class JabberCredentials {
    public String chatUrl;
    public String xmppUN;
    public String xmppPS;
    public String screenName;
    public String userName;
    public String token;

    /**
     * Expects response.chatUrl, response.user with xmppUN, xmppPS, screenName and userName, and
     * response.token.token. Any missing key throws JSONException, so partly filled credentials are
     * never built.
     */
    public JabberCredentials(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        JSONObject responseObject = jsonObject.getJSONObject("response");

        chatUrl = responseObject.getString("chatUrl");

        JSONObject userObject = responseObject.getJSONObject("user");

        xmppUN = userObject.getString("xmppUN");
        xmppPS = userObject.getString("xmppPS");
        screenName = userObject.getString("screenName");
        userName = userObject.getString("userName");

        token = responseObject.getJSONObject("token").getString("token");

    }

    /**
     * Reads error.code, and throws JSONException if the body has no error object.
     */
    public static int errorCode(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int errorCode = jsonObject.getJSONObject("error").getInt("code");

        return errorCode;
    }

}
