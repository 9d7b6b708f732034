/*
 * Callback with a list of players on success, or an error code and message.
 */
package com.alsavan.fanspick.observers;

import com.alsavan.fanspick.objects.Players;

import java.util.List;

public interface PlayersObserver {
    void onSuccess(List<Players> players);

    void onError(int errorCode, String errorString);
}
