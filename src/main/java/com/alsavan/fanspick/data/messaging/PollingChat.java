package com.alsavan.fanspick.data.messaging;

import com.alsavan.fanspick.data.DataModel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * While the user is signed in to the chat, asks the chat directory every minute for new
 * friend requests and new group chats; new rooms are joined as they appear.
 */
public class PollingChat {

    /**
     * 60 000 ms. The first poll also waits one full period.
     */
    private static final long PERIOD = 60 * 1000;
    private static Timer mTimer;

    /**
     * Creating a poller cancels the previous timer first. The daemon flag keeps the timer thread
     * from holding the process open.
     */
    public PollingChat() {
        stopTimer();
        mTimer = new Timer("PollingChat", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread.
                String userId = DataModel.getInstance().getUserData().getUserId();
                JabberManager.getInstance().getFriendRequests(userId);
                JabberManager.getInstance().getGroupChats(userId, null);
            }
        }, PERIOD, PERIOD);
    }

    public static synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /** Adds the new requests to the friends counter (screen 1). */
    public static void newFriendRequests(int count) {
        // 1 is the index of the friends counter.
        DataModel.getInstance().addMultipleChatNotification(count, 1);
    }

    /** Joins a room the user was added to; joinNewGroups loops a Looper, so it gets its own thread. */
    public static void newChatRoom(final String groupId) {
        new Thread() {
            @Override
            public void run() {
                JabberManager.getInstance().joinNewGroups(groupId);
            }
        }.start();
    }
}
