/*
 * Lists the user's friends, requested through JabberManager with the current user id and shown
 * once the request succeeds. Long-pressing a row opens a yes/no dialog, and "yes" asks
 * JabberManager to remove that friend. On success, the same index is removed from JabberManager's
 * friend list and a new adapter is built from it. Both success callbacks do nothing once the
 * fragment is detached, and they post their list updates to the UI thread. Errors from either
 * request are ignored and leave the list as it was.
 */
package com.alsavan.fanspick.ui.fragments.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.objects.Friends;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.fanspick.ui.adapters.chat.FriendsAdapter;
import com.alsavan.library.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends BaseChatFragment {

    private String TAG = "FriendsFragment";
    private List<Friends> mFriendsList = new ArrayList<>();
    /**
     * Because this is static, the context from the latest newInstance call is shared by every
     * instance and passed to each FriendsAdapter.
     */
    private static Context mContext;


    /**
     * Return new instance.
     */
    public static FriendsFragment newInstance(Context context) {
        mContext = context;
        FriendsFragment f = new FriendsFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.friends_list, container, false);

        mChatList = (ListView) rootView.findViewById(R.id.friends_list);
        // The long-press listener is attached before any data arrives, so it acts on whatever
        // adapter is later set.
        mChatList.setOnItemLongClickListener(friendsListListener);

        ApiObserver observer = new ApiObserver() {
            @Override
            public void onSuccess() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each success builds a new adapter from the list that
                            // removeRequestFriends returns, rather than updating an existing one.
                            FriendsAdapter adapter = new FriendsAdapter(JabberManager.getInstance().removeRequestFriends(), true, mContext);
                            mChatList.setAdapter(adapter);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorString) {

            }
        };
        // The user id is turned into a string by concatenation before it is sent.
        JabberManager.getInstance().getFriends("" + DataModel.getInstance().getUserId(), observer);

        return rootView;
    }

    //friends list listener
    private AdapterView.OnItemLongClickListener friendsListListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(R.string.remove_friend_title_dialog)
                    .setMessage(R.string.remove_friend_desc_dialog)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeFriend(position);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
            // The long press is reported as not consumed.
            return false;
        }
    };

    /**
     * The friend at this index in JabberManager's friend list is looked up, and its user id and
     * jid are sent with the current user id for removal. The list is changed only after the server
     * side reports success.
     */
    private void removeFriend(final int position) {
        ApiObserver observer = new ApiObserver() {
            @Override
            public void onSuccess() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The index removed here is the one captured when the dialog was
                            // opened, not a fresh lookup of the friend.
                            JabberManager.getInstance().getFriendList().remove(position);
                            FriendsAdapter adapter = new FriendsAdapter(JabberManager.getInstance().getFriendList(), true, mContext);
                            mChatList.setAdapter(adapter);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorString) {

            }
        };
        // The entry is read before the request, so its ids are taken from the list as it stands at
        // this moment.
        Friends remove = JabberManager.getInstance().getFriendList().get(position);
        JabberManager.getInstance().removeFriend(observer, "" + DataModel.getInstance().getUserId(),remove.getFriendUserId(), remove.getFriendJid());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.d(TAG, "friends fragment visible");
            // Only a true visibility hint records this page's name in JabberManager.
            JabberManager.getInstance().setChatFragment("FriendsFragment");
        }
    }
}
