/*
 * Callback with a list of leagues plus a single league on success, or an error code and message.
 */
package com.alsavan.fanspick.observers;

import com.alsavan.fanspick.objects.Leagues;

import java.util.List;

public interface LeagueTeamObserver {
    void onSuccess(List<Leagues> leagues, Leagues league);

    void onError(int errorCode, String errorString);
}
