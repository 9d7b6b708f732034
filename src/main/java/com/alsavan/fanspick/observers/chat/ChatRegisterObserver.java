/*
 * Callback with a username on success, or an error code and message.
 */
package com.alsavan.fanspick.observers.chat;

public interface ChatRegisterObserver {
    void onSuccess(String username);

    void onError(int errorCode, String errorString);
}
