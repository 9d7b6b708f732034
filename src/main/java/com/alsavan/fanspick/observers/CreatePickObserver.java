/*
 * Callback for creating a pick: an int percentage on success, or an error code and message.
 */
package com.alsavan.fanspick.observers;

public interface CreatePickObserver {
    void onSuccess(int percentage);

    void onError(int errorCode, String errorString);
}
