/*
 * Wraps a raw JSON reply string and decides whether it reports an error. A top-level object with a
 * "code" key or a "success" value of "false" counts as an error, and so does any such element of a
 * top-level array. For an object, the error code and message are stored, so their getters mean
 * something only after errorOccurred has run.
 */
package com.alsavan.library.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse {

    private String mResponse;
    private String mErrorMessage;
    private int mErrorCode;

    public APIResponse(String response) {
        mResponse = response;
    }
    
    public Boolean errorOccurred() throws JSONException {

        Boolean errorOccurred = false;

        try {
            JSONObject responseObject = new JSONObject(mResponse);
            //a "code" field or success=false means an error was returned
            if (responseObject.has("code") || responseObject.optString("success").equals("false")) {
                // optInt gives 0 when only success=false marked the error. "reason" wins over
                // "message", and with neither the message stays null.
                mErrorCode = responseObject.optInt("code");
                if (responseObject.has("reason")) {
                    mErrorMessage = responseObject.optString("reason");
                } else if (responseObject.has("message")) {
                    mErrorMessage = responseObject.optString("message");
                }
                errorOccurred = true;
            }
        } catch (JSONException e) {
            //Response is not an object, so check each element of the array for errors
            JSONArray responseArray = new JSONArray(mResponse);
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject object = responseArray.getJSONObject(i);
                if (object.has("code") || object.optString("success").equals("false")) {
                    errorOccurred = true;
                }
            }
            
        }

        return errorOccurred;
    }

    public void setResponse(String response){
        mResponse = response;
    }
    
    public String getResponse() {
        return mResponse;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

}
