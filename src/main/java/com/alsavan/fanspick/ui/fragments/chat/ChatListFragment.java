/*
 * Shows the signed-in user's group chats, read synchronously from stored GroupChat records, in a
 * list that the fragment builds in onCreateView while a progress dialog is up. Tapping a row opens
 * its conversation and long-pressing opens group info. The floating button opens group creation
 * only when JabberManager has confirmed friends, and otherwise shows an error dialog. Each of
 * these navigations starts the next screen and then finishes the hosting activity. When the page
 * becomes visible, it reports its name to JabberManager.
 */
package com.alsavan.fanspick.ui.fragments.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.objects.GroupChat;
import com.alsavan.fanspick.ui.ConversationActivity;
import com.alsavan.fanspick.ui.CreateGroupChatActivity;
import com.alsavan.fanspick.ui.InfoGroupActivity;
import com.alsavan.fanspick.ui.adapters.chat.ChatAdapter;
import com.alsavan.library.tools.Log;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class ChatListFragment extends BaseChatFragment {

    private String TAG = "ChatListFragment";
    private ListView mChatList;
    private ChatAdapter mAdapter;
    private MaterialDialog mLoadingDialog;
    private List<GroupChat> mChatIntroList = new ArrayList<>();

    /**
     * Return new instance.
     */
    public static ChatListFragment newInstance(Context context) {
        // The context goes into the static mContext, so every instance shares the latest one
        // passed here; it is later handed to the ChatAdapter.
        mContext = context;
        ChatListFragment f = new ChatListFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.chat_list, container, false);

        // The dialog cannot be cancelled by the user, so the dismiss at the end of onCreateView is
        // what closes it.
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(getActivity())
                .title(R.string.groups_dialog)
                .content(R.string.plesae_wait)
                .cancelable(false)
                .progress(true, 0)
                .progressIndeterminateStyle(false);
        mLoadingDialog = mBuilder.show();

        mChatList = (ListView) rootView.findViewById(R.id.chat_list);

        // Selects only rows whose user_id column equals the current user id, passed as a string
        // argument to the query.
        mChatIntroList = GroupChat.find(GroupChat.class, "user_id = ?", "" + DataModel.getInstance().getUserId());

        // With a null result, no adapter or row listeners are set, but the new-group button below
        // is still wired.
        if(mChatIntroList != null) {
            Log.d(TAG, "onSuccess group size " + mChatIntroList.size());
            mAdapter = new ChatAdapter(mChatIntroList, mContext);
            mChatList.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            // Forces the rows to redraw right after the adapter is attached.
            mChatList.invalidateViews();
            mChatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(getActivity(), ConversationActivity.class);
                    // The group id of the tapped row, from the list that the adapter shows.
                    i.putExtra("chatroom", mChatIntroList.get(position).getGroupId());
                    startActivity(i);
                    getActivity().finish();
                }
            });

            mChatList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(getActivity(), InfoGroupActivity.class);
                    // This extra holds the row position as an int, while the tap handler puts the
                    // group id under the same key.
                    i.putExtra("chatroom", position);
                    startActivity(i);
                    getActivity().finish();
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }

        FloatingActionButton newGroupChat = (FloatingActionButton) rootView.findViewById(R.id.new_group_chat);
        newGroupChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With zero confirmed friends, an OK dialog is shown instead and no screen
                // changes.
                if(JabberManager.getInstance().getConfirmedFriends().size()!=0) {
                    Intent i = new Intent(getActivity(), CreateGroupChatActivity.class);
                    startActivity(i);
                    getActivity().finish();
                } else {
                    MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(getActivity())
                            .title(R.string.group_title_error)
                            .content(R.string.group_error)
                            .positiveText(getActivity().getString(R.string.ok));
                    mBuilder.show();
                }
            }
        });
        // The load above finishes before this line, so the progress dialog opens and closes within
        // this one call.
        mLoadingDialog.dismiss();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only a true visibility hint reports the name; becoming hidden leaves the last
            // reported value in place.
            JabberManager.getInstance().setChatFragment("ChatListFragment");
        }
    }
}
