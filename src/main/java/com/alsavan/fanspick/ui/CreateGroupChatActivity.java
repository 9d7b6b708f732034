/*
 * Collects a group chat name, description and member list, then asks JabberManager to create the
 * room and opens it in ConversationActivity. Members are typed into an autocomplete fed with
 * confirmed friend names, resolved to Friends objects by addMemberListener and stored in
 * mAddMembersGroup, which memberListListener shrinks after a confirmation dialog. Both listeners
 * rebuild a FriendsAdapter from that same list rather than notifying an existing adapter.
 * createGroupListener validates all three inputs, shows a non-cancelable progress dialog held in
 * mLoadingDialog, and relies on the ApiObserver callbacks to dismiss it and either open the new
 * room or report the failure.
 */
package com.alsavan.fanspick.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.objects.Friends;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.fanspick.ui.adapters.chat.FriendsAdapter;
import com.alsavan.library.tools.GenerateUUID;
import com.alsavan.library.tools.Log;
import com.alsavan.library.ui.Dialogs.TwoChoiceAlertDialogFragment;
import com.alsavan.library.ui.Dialogs.TwoChoiceDialogObserver;
import com.balysv.materialripple.MaterialRippleLayout;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupChatActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();

    //UI
    private MaterialEditText mChatName;
    private MaterialEditText mChatDescription;
    private MaterialRippleLayout mCreateGroupChat;
    private MaterialAutoCompleteTextView mFriendsAutoComplete;
    private SwipeMenuListView mMembersList;

    //data
    private List<Friends> mAddMembersGroup;
    /**
     * Progress dialog for the create request; assigned only when validation passes and dismissed
     * by whichever create callback fires.
     */
    private MaterialDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group_chat_ui);
        setupActionBar("New Group Chat");

        mChatName = (MaterialEditText) findViewById(R.id.new_chat_name);
        mChatDescription = (MaterialEditText) findViewById(R.id.new_chat_description);
        mCreateGroupChat = (MaterialRippleLayout) findViewById(R.id.create_button);
        mCreateGroupChat.setOnClickListener(createGroupListener);
        mCreateGroupChat.setBackgroundColor(getResources().getColor(R.color.secondary_color));

        TextView addMember = (TextView) findViewById(R.id.add_member);
        addMember.setOnClickListener(addMemberListener);

        mMembersList = (SwipeMenuListView) findViewById(R.id.members_group_list);
        mMembersList.setOnMenuItemClickListener(memberListListener);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // delete
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setWidth(70);
                deleteItem.setIcon(R.drawable.ic_action_remove);
                // Each row gets this one swipe item, so its index is 0, the only case
                // memberListListener handles.
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mMembersList.setMenuCreator(creator);

        mFriendsAutoComplete = (MaterialAutoCompleteTextView) findViewById(R.id.chat_add_members_auto);
        // Suggestions are a snapshot of confirmed friend names taken when the screen opens;
        // friends confirmed later are not offered until the activity is recreated.
        String[] friends = new String[JabberManager.getInstance().getConfirmedFriends().size()];
        for(int i=0; i<JabberManager.getInstance().getConfirmedFriends().size(); i++) {
            friends[i] = JabberManager.getInstance().getConfirmedFriends().get(i).getFriendName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, friends);
        mFriendsAutoComplete.setAdapter(adapter);
    }

    private SwipeMenuListView.OnMenuItemClickListener memberListListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            // Index 0 is the single delete item; removal waits for the user to confirm in the
            // two-choice dialog.
            switch (index) {
                case 0:
                    TwoChoiceDialogObserver observer = new TwoChoiceDialogObserver() {
                        @Override
                        public void onPositiveClicked() {
                            // position was captured when the row was swiped, so it indexes the
                            // list as it stood then; the adapter is rebuilt so the removed row
                            // disappears.
                            mAddMembersGroup.remove(position);
                            FriendsAdapter adapter = new FriendsAdapter(mAddMembersGroup, false, getBaseContext());
                            mMembersList.setAdapter(adapter);
                        }

                        @Override
                        public void onNegativeClicked() {

                        }
                    };
                    TwoChoiceAlertDialogFragment dialogFragment = TwoChoiceAlertDialogFragment.newInstance(
                            getResources().getString(R.string.chat_remove_member_title_dialog),
                            getResources().getString(R.string.chat_remove_member_desc_dialog),
                            getResources().getString(R.string.chat_remove_member_pos_dialog),
                            getResources().getString(R.string.chat_remove_member_neg_dialog), CreateGroupChatActivity.this, observer);
                    dialogFragment.show(getFragmentManager(), "removeFriendDialog");
                    break;
            }
            // false : close the menu; true : not close the menu
            return false;
        }
    };

    private View.OnClickListener addMemberListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Blank input is ignored and no error is shown.
            if(!mFriendsAutoComplete.getText().toString().equals("")) {
                // The member list is created on the first add attempt and stays null until then,
                // which createGroupListener checks for.
                if(mAddMembersGroup == null) {
                    mAddMembersGroup = new ArrayList<Friends>();
                }
                // The typed name is matched exactly against getFriendList, a different source from
                // the confirmed-friend suggestions built in onCreate.
                List<Friends> friendsList = JabberManager.getInstance().getFriendList();
                // The two flags separate three outcomes: a new member (hasFriendName), a duplicate
                // (alreadyAdded, its error set inside the loop), or no friend by that name (both
                // false, add_member_error); typing a name that matches no Friends entry leaves
                // both false.
                Boolean hasFriendName = false;
                Boolean alreadyAdded = false;
                for(Friends f: friendsList) {
                    if(f.getFriendName().equals(mFriendsAutoComplete.getText().toString())) {
                        // Duplicate detection relies on List.contains, so it depends on how
                        // Friends defines equality.
                        if(mAddMembersGroup.contains(f)) {
                            alreadyAdded = true;
                            mFriendsAutoComplete.setError(getResources().getString(R.string.already_member_error));
                        }
                        else {
                            mAddMembersGroup.add(f);
                            hasFriendName = true;
                        }
                        // Stops at the first friend whose name matches, so if two friends share a
                        // name only the first is ever considered.
                        break;
                    }
                }
                if(hasFriendName) {
                    FriendsAdapter adapter = new FriendsAdapter(mAddMembersGroup, false, getBaseContext());
                    mMembersList.setAdapter(adapter);
                    // Clearing the field and restoring the hint readies it for the next name.
                    mFriendsAutoComplete.setText("");
                    mFriendsAutoComplete.setHint(getResources().getString(R.string.new_chat_members));
                    Log.d(TAG, "new member added");
                }
                else {
                    if(!alreadyAdded) {
                        mFriendsAutoComplete.setError(getResources().getString(R.string.add_member_error));
                    }
                }
            }
        }
    };

    private View.OnClickListener createGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(CreateGroupChatActivity.this)
                    .title(R.string.creating_group_dialog)
                    .content(R.string.plesae_wait)
                    .cancelable(false)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false);

            // Generated on each click, even when validation then fails; with hyphens stripped, the
            // same value is both the room id sent to createGroupChat and the chatroom extra for
            // ConversationActivity.
            final String UUID = GenerateUUID.generateUUID().replace("-", "");
            // Blocks repeat clicks while a request may be in flight; it is re-enabled on
            // validation failure or in onError, while success finishes the activity.
            mCreateGroupChat.setClickable(false);

            final ApiObserver createObserver = new ApiObserver() {
                @Override
                public void onSuccess() {
                    // Refreshes the cached group list with no observer before opening the new
                    // room, so the result of that refresh is not awaited.
                    JabberManager.getInstance().getGroupChats(DataModel.getInstance().getUserId()+"", null);
                    Intent i = new Intent(CreateGroupChatActivity.this, ConversationActivity.class);
                    i.putExtra("chatroom", UUID);
                    startActivity(i);
                    mLoadingDialog.dismiss();
                    finish();
                }
                @Override
                public void onError(int errorCode, String errorString) {
                    // The callback comes on a worker thread; the dialogs go on the UI thread.
                    runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    mLoadingDialog.dismiss();
                    AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(CreateGroupChatActivity.this)
                            .setTitle(R.string.create_group_error)
                            .setMessage(R.string.create_error)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Tapping OK closes this screen, discarding the entered name,
                                    // description and members.
                                    finish();
                                }
                            });
                    builder.show();
                    mCreateGroupChat.setClickable(true);
                    }
                    });
                }
            };

            // Creation needs a non-empty name, a non-empty description and at least one member;
            // for example, a name and description with no members added falls to the else branch
            // and marks only the autocomplete field.
            if(!mChatName.getText().toString().equals("") && !mChatDescription.getText().toString().equals("") &&
                    mAddMembersGroup != null && mAddMembersGroup.size() != 0) {
                mLoadingDialog = mBuilder.show();
                JabberManager.getInstance().createGroupChat(UUID, DataModel.getInstance().getUserData().getUserId(), mChatName.getText().
                        toString(), mChatDescription.getText().toString(), mAddMembersGroup, createObserver);
            }
            else {
                // Each missing input gets its own error, so several can show at once.
                if(mChatName.getText().toString().equals("")) {
                    mChatName.setError(getResources().getString(R.string.chat_name_error));
                }
                if(mChatDescription.getText().toString().equals("")) {
                    mChatDescription.setError(getResources().getString(R.string.chat_desc_error));
                }
                if(mAddMembersGroup == null || mAddMembersGroup.size() == 0) {
                    mFriendsAutoComplete.setError(getResources().getString(R.string.chat_members_error));
                }
                mCreateGroupChat.setClickable(true);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // After the default back handling, MenuActivity is started explicitly with Values.MENU_TAB
        // set to 1, the same route the up button takes in onOptionsItemSelected.
        super.onBackPressed();
        Intent i = new Intent(CreateGroupChatActivity.this, MenuActivity.class);
        i.putExtra(Values.MENU_TAB, 1);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // The action-bar up button takes the back route without calling super.onBackPressed;
            // other items go to the base class.
            case android.R.id.home: {
                Intent i = new Intent(CreateGroupChatActivity.this, MenuActivity.class);
                i.putExtra(Values.MENU_TAB, 1);
                startActivity(i);
                finish();
                break;
            }
            default:
                retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }
}
