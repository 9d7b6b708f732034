/*
 * Screen for one group chat. onCreate looks up the group by the "chatroom" extra, clears its
 * unread count, and connects to it with an observer. Each time the observer is called, it appends
 * history and the new message to one list and rebuilds the list view on the UI thread. Sending
 * happens on a worker thread. Back always returns to the chat section of the menu.
 */
package com.alsavan.fanspick.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.objects.Conversation;
import com.alsavan.fanspick.objects.GroupChat;
import com.alsavan.fanspick.observers.chat.ConversationObserver;
import com.alsavan.fanspick.ui.adapters.chat.ConversationAdapter;
import com.alsavan.library.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One group chat: its history when it opens, then each new message, and a box to send one.
 */
public class ConversationActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();
    /**
     * Grows for the life of the screen. Every observer call appends to it, so whatever history a
     * call passes is added on top of the earlier entries.
     */
    private final List<Conversation> mConversation = new ArrayList<Conversation>();
    private ListView mConversationList;
    private EditText mMessage;
    private GroupChat mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_ui);

        // The intent must carry a room id that JabberManager knows, because the calls below use
        // the returned group without a null check.
        String groupId = getIntent().getStringExtra("chatroom");
        mGroup = JabberManager.getInstance().getGroup(groupId);
        // sendMessage below is given only the text, and this call is the only place where this
        // screen names the room to JabberManager.
        JabberManager.getInstance().setChatRoomId(groupId);
        setupMessageActionBar(mGroup.getGroupName(), mGroup.getGroupDescription());

        // Opening the conversation reads its unread messages.
        DataModel.getInstance().removeChatNotification(mGroup.getMessageNotification(), 3);
        // The count is zeroed only after its old value has been subtracted above. If the two steps
        // were swapped, the counter would drop by 0. save then keeps the reset.
        mGroup.setMessageNotification(0, true);
        mGroup.save();

        mConversationList = (ListView) findViewById(R.id.conversation_list);
        mMessage = (EditText) findViewById(R.id.message_edittext);
        Button send = (Button) findViewById(R.id.send_button);
        send.setOnClickListener(sendListener);

        JabberManager.getInstance().connectGroup(mGroup, new ConversationObserver() {
            @Override
            public void onSuccess(final List<Conversation> history, final Conversation newMessage) {
                // The list view may only be touched on the UI thread, and the observer's calls may
                // come from elsewhere.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (history != null) {
                            mConversation.addAll(history);
                        }
                        if (newMessage != null) {
                            mConversation.add(newMessage);
                        }
                        // A new adapter is set on every call, and the list then jumps to the last
                        // entry so the newest message is in view.
                        mConversationList.setAdapter(new ConversationAdapter(mConversation, ConversationActivity.this));
                        mConversationList.setSelection(mConversation.size() - 1);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorString) {
                Log.d(TAG, "conversation error " + errorCode);
            }
        });
    }

    private final View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String message = mMessage.getText().toString();
            // Blank or whitespace-only input is ignored. Other text is cleared from the box before
            // sending, so it is gone even if the send then fails.
            if (message.trim().equals("")) {
                return;
            }
            mMessage.setText("");
            // Sent off the UI thread because it goes over the network. Any exception is reported
            // as no connection, and noInternetDialog posts the dialog to the UI thread itself.
            new Thread() {
                @Override
                public void run() {
                    try {
                        JabberManager.getInstance().sendMessage(message);
                    } catch (Exception e) {
                        noInternetDialog(ConversationActivity.this);
                    }
                }
            }.start();
        }
    };

    @Override
    public void onBackPressed() {
        // Back always opens the menu on section 1, the chat section, and closes this screen,
        // whatever screen was below it.
        Intent i = new Intent(this, MenuActivity.class);
        i.putExtra(Values.MENU_TAB, 1);
        startActivity(i);
        finish();
    }
}
