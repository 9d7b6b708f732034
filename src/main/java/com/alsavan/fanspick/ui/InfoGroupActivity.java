/*
 * Shows one group chat's name, description and participants, and lets the user change membership.
 * The group is picked by its position in JabberManager's group list; the owner can add friends who
 * are not yet members and delete the group, while other users can only leave it. The activity is
 * itself the ApiObserver for delete and leave: on success it reloads the user's group chats,
 * starts polling any new rooms that reload reports, and returns to the menu; on failure it only
 * dismisses the progress dialog.
 */
package com.alsavan.fanspick.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.data.messaging.PollingChat;
import com.alsavan.fanspick.objects.Friends;
import com.alsavan.fanspick.objects.GroupChat;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.fanspick.observers.chat.GroupsObserver;
import com.alsavan.fanspick.ui.adapters.chat.ParticipantsAdapter;
import com.alsavan.library.tools.Log;
import com.alsavan.library.ui.TextUI.CustomButton;
import com.alsavan.library.ui.TextUI.CustomTextView;

import java.util.List;

public class InfoGroupActivity extends BaseActivity implements ApiObserver {
        private final String TAG = getClass().getSimpleName();

        /**
         * Group shown on this screen; a successful add appends to its member list directly.
         */
        private GroupChat mChatIntro;

        private ListView mParticipants;
        /**
         * Shown by the exit button and dismissed by whichever callback ends the delete or leave
         * request.
         */
        private MaterialDialog mLoadingDialog;

        //data
        private Boolean groupOwner;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.info_group_ui);
            final Intent i = getIntent();
            // The chatroom extra must be an index into JabberManager's current group list; when it
            // is missing, -1 reaches List.get, which throws.
            int chatRoomPosition = i.getIntExtra("chatroom", -1);
            final List<GroupChat> mChatIntroList = JabberManager.getInstance().getGroupList();
            mChatIntro = mChatIntroList.get(chatRoomPosition);
            setupActionBar("Group Info");

            final MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(this)
                    .title(R.string.delete_group_dialog)
                    .content(R.string.plesae_wait)
                    .cancelable(false)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false);

            TextView groupName = (TextView) findViewById(R.id.group_chat_name);
            groupName.setText(mChatIntro.getGroupName());

            mParticipants = (ListView) findViewById(R.id.group_participants);

            final TextView mGroupDescription = (TextView) findViewById(R.id.group_description);
            mGroupDescription.setText(mChatIntro.getGroupDescription());

            final CustomTextView addMember = (CustomTextView) findViewById(R.id.add_member);
            addMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Computed on each opening, from the members at that moment.
                    final String[] friendsNotGroup = JabberManager.getInstance().getFriendsArrayGroup(mChatIntro.getMembersList());
                    final MaterialDialog.Builder friendsDialog = new MaterialDialog.Builder(InfoGroupActivity.this);
                    friendsDialog.title(R.string.chat_new_member);
                    // Only friends outside the group are listed, so which indexes friendsNotGroup
                    // directly.
                    friendsDialog.items(friendsNotGroup);
                    friendsDialog.itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // The chosen name is mapped back to a Friends object through
                            // JabberManager.
                            final Friends newMember = JabberManager.getInstance().getFriend(friendsNotGroup[which]);
                            ApiObserver observer = new ApiObserver() {
                                @Override
                                public void onSuccess() {
                                    // The new member is added both to the group held by this
                                    // screen and to the stored GroupChat row for this group and
                                    // the current user; if no such row exists, only the in-memory
                                    // list changes.
                                    mChatIntro.getMembersList().add(newMember);
                                    List<GroupChat> groupList = GroupChat.find(GroupChat.class, "group_id = ? and user_id = ?",
                                            mChatIntro.getGroupId()+"", DataModel.getInstance().getUserId()+"");
                                    if (groupList.size() != 0) {
                                        // Only the first matching row is updated and saved.
                                        GroupChat updatedGroup = groupList.get(0);
                                        List<Friends> members = updatedGroup.getMembersList();
                                        members.add(newMember);
                                        updatedGroup.setMembersList(members);
                                        updatedGroup.save();
                                    }

                                    // The participant list is rebuilt on the UI thread because the
                                    // server callback may arrive on another thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ParticipantsAdapter adapter = new ParticipantsAdapter(mChatIntro.getMembersList(), getBaseContext());
                                            mParticipants.setAdapter(adapter);
                                        }
                                    });
                                }
                                // A failed add leaves both the in-memory and the stored member
                                // lists unchanged, with no message to the user.
                                @Override
                                public void onError(int errorCode, String errorString) {
                                }
                            };
                            JabberManager.getInstance().addMemberGroup(mChatIntro.getGroupId(), newMember.getFriendUserId(), observer);
                        }
                    });
                    friendsDialog.show();
                }
            });

            final CustomButton exitGroup = (CustomButton) findViewById(R.id.group_exit);
            exitGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLoadingDialog = mBuilder.show();
                    // groupOwner is set at the end of onCreate, before any click can arrive;
                    // owners delete the whole group, others remove only their own user id.
                    if(groupOwner) {
                        JabberManager.getInstance().deleteGroup(mChatIntro.getGroupId(), InfoGroupActivity.this);
                    }
                    else {
                        JabberManager.getInstance().removeFromGroup(mChatIntro.getGroupId(), DataModel.getInstance().getUserId()+"", InfoGroupActivity.this);
                    }
                }
            });

            Log.d(TAG, "userId " + DataModel.getInstance().getUserId() + ", chrat userId " + mChatIntro.getGroupOwner());
            // Ownership is a string comparison of the current user id with the group's owner
            // field; non-owners also lose the add-member control.
            if((DataModel.getInstance().getUserId()+"").equals(mChatIntro.getGroupOwner())) {
                groupOwner = true;
                exitGroup.setText(getString(R.string.delete_group));
            }
            else {
                groupOwner = false;
                exitGroup.setText(getString(R.string.exit_group));
                addMember.setVisibility(View.GONE);
            }

            final ParticipantsAdapter adapter = new ParticipantsAdapter(mChatIntro.getMembersList(), getBaseContext());
            mParticipants.setAdapter(adapter);
        }

    @Override
    public void onSuccess() {
        // Reached after a delete or leave succeeds; the group list is reloaded before the screen
        // navigates away.
        GroupsObserver observer = new GroupsObserver() {
            @Override
            public void onSuccess(List<GroupChat> groupList, List<GroupChat> newGroupList) {
                if (newGroupList != null) {
                    for (GroupChat g : newGroupList) {
                        // Each group the reload reports as new gets a polling entry through
                        // PollingChat.
                        PollingChat.newChatRoom(g.getGroupId());
                    }
                }
                mLoadingDialog.dismiss();
                Intent i = new Intent(InfoGroupActivity.this, MenuActivity.class);
                i.putExtra(Values.MENU_TAB, 1);
                startActivity(i);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorString) {
                // If the reload fails the screen stays open, even though the delete or leave
                // itself succeeded.
                mLoadingDialog.dismiss();
            }
        };
        JabberManager.getInstance().getGroupChats(DataModel.getInstance().getUserId() + "", observer);
    }

    @Override
    public void onError(int errorCode, String errorString) {
        // A failed delete or leave only closes the progress dialog; the user stays on this screen.
        mLoadingDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Like the up-button path below, back explicitly reopens MenuActivity with Values.MENU_TAB
        // set to 1 and finishes this screen.
        super.onBackPressed();
        Intent i = new Intent(InfoGroupActivity.this, MenuActivity.class);
        i.putExtra(Values.MENU_TAB, 1);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                Intent i = new Intent(InfoGroupActivity.this, MenuActivity.class);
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
