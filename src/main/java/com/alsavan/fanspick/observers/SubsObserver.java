/*
 * Callback with an int count of subs left, or an error code and message.
 */
package com.alsavan.fanspick.observers;

public interface SubsObserver {
    void onSuccess(int subsLeft);

    void onError(int errorCode, String errorString);
}
