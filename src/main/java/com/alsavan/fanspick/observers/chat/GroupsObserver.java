/*
 * Callback with two group lists, all the groups and the new ones, or an error code and message.
 */
package com.alsavan.fanspick.observers.chat;

import com.alsavan.fanspick.objects.GroupChat;

import java.util.List;

public interface GroupsObserver {
    void onSuccess(List<GroupChat> groups, List<GroupChat> newGroups);

    void onError(int errorCode, String errorString);
}
