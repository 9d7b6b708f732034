/*
 * Callback with a history list and one new message. ConversationActivity accepts either of the two
 * as null.
 */
package com.alsavan.fanspick.observers.chat;

import com.alsavan.fanspick.objects.Conversation;

import java.util.List;

public interface ConversationObserver {
    void onSuccess(List<Conversation> history, Conversation newMessage);

    void onError(int errorCode, String errorString);
}
