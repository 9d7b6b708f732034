package com.alsavan.fanspick.ui.fragments.chat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ListView;

/**
 * Parent of the chat tabs: each shows one list.
 */
public class BaseChatFragment extends Fragment {

    /**
     * Static, so every chat tab shares it and the last context set wins.
     */
    protected static Context mContext;

    protected ListView mChatList;
}
