/*
 * Sends one HTTP call to the chat directory on a fresh thread. Callers set the URL, the type and
 * the listener, then call run. The reply and the type are read back through getters from the
 * listener.
 */
package com.alsavan.fanspick.data.messaging;

import com.alsavan.fanspick.data.Values;
import com.alsavan.library.data.URLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One chat directory request on its own thread: a POST of the body given to run, or a GET
 * without one. The listener gets the request back with the reply body, or null on failure.
 */
public class JabberRequest {

    public enum Type {
        LOGIN, REGISTER, ISREGISTERED, GETONLINEUSERS, GETALLUSERS, BLOCKUSER, REMOVEBLOCK,
        GETBLOCKEDUSERS, FRIENDREQUESTS
    }

    public interface OnJabberRequestCompleteListener {
        void onJabberRequestComplete(JabberRequest request);
    }

    private String mUrl;
    private Type mRequestType;
    private String mJabberResponse;
    private OnJabberRequestCompleteListener mListener;

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setRequestType(Type type) {
        mRequestType = type;
    }

    public Type getRequestType() {
        return mRequestType;
    }

    public String getJabberResponse() {
        return mJabberResponse;
    }

    public void setOnJabberRequestCompleteListener(OnJabberRequestCompleteListener listener) {
        mListener = listener;
    }

    /**
     * Each call starts a new thread, so run returns at once and the listener fires later on that
     * worker thread, not the UI thread. The URL must be set before run, because the thread reads
     * mUrl when it starts.
     */
    public void run(final String body) {
        new Thread() {
            @Override
            public void run() {
                // Every call carries the shared CHAT_API_TOKEN from Values as its Authorization
                // header; only a POST adds a Content-Type as well.
                List<NameValuePair> headers = new ArrayList<NameValuePair>();
                headers.add(new BasicNameValuePair("Authorization", Values.CHAT_API_TOKEN));
                URLConnection connection = new URLConnection();
                try {
                    // The body must be the text of a JSON object. Text that does not parse throws
                    // JSONException, which leaves the response null just as a network failure
                    // does.
                    if (body != null) {
                        headers.add(new BasicNameValuePair("Content-Type", "application/json"));
                        mJabberResponse = connection.post(mUrl, new JSONObject(body), headers);
                    } else {
                        mJabberResponse = connection.get(mUrl, headers);
                    }
                } catch (IOException | JSONException e) {
                    mJabberResponse = null;
                }
                // The listener is read only when the call ends, and it is still told on failure,
                // so it must handle a null response.
                if (mListener != null) {
                    mListener.onJabberRequestComplete(JabberRequest.this);
                }
            }
        }.start();
    }
}
