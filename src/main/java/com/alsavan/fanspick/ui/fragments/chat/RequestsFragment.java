/*
 * Shows the pending friend requests from JabberManager in a list. newInstance stores the context
 * in the static field shared by the chat tabs, and onCreateView gives that context and the current
 * request list to a RequestsAdapter.
 */
package com.alsavan.fanspick.ui.fragments.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.ui.adapters.chat.RequestsAdapter;

/**
 * The friend requests waiting for the user's answer; the tab exists only while there are some.
 */
public class RequestsFragment extends BaseChatFragment {

    public static RequestsFragment newInstance(Context context) {
        // The field is static, so the latest newInstance call sets the context for every
        // BaseChatFragment subclass.
        mContext = context;
        return new RequestsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.requests_list, container, false);
        mChatList = (ListView) rootView.findViewById(R.id.requests_list);
        mChatList.setAdapter(new RequestsAdapter(JabberManager.getInstance().getFriendRequest(), mContext));
        return rootView;
    }
}
