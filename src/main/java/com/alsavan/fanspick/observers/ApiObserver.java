/*
 * Callback for a call with no result data: success, or an error code and message.
 */
package com.alsavan.fanspick.observers;

public interface ApiObserver {
    void onSuccess();

    void onError(int errorCode, String errorString);
}
