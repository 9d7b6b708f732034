package com.alsavan.fanspick.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsavan.fanspick.data.DataModel;

/**
 * Woken by DataModel.setAlarm when the game is due to change state: reloads the game data.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The intent's contents are ignored: any alarm delivered here reloads the game data.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DataModel.getInstance().reloadGameData();
    }
}
