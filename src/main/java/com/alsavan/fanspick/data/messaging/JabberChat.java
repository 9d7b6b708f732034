package com.alsavan.fanspick.data.messaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Log;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.objects.Conversation;
import com.alsavan.fanspick.objects.GroupChat;
import com.alsavan.fanspick.objects.UserData;
import com.alsavan.fanspick.observers.chat.ChatRegisterObserver;
import com.alsavan.fanspick.observers.chat.ConversationObserver;
import com.alsavan.fanspick.observers.chat.GroupsObserver;
import com.alsavan.fanspick.ui.ConversationActivity;
import com.alsavan.library.tools.DateFormats;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.RoomInfo;

// all of the interaction with XMPP server
public class JabberChat {
    public static final int XMPP_TIMEOUT = 15000;
    public static int MAX_MESSAGES = 100;
    private static final int MAX_LOGINATTEMPTS = 3;
    private XMPPTCPConnection mConnection;
    private MultiUserChat mMultiGroupRoom;
    private MultiUserChat mConversationRoom;
    private MessageListener mConversationListener;
    private List<Message> mOfflineMessages;
    private String TAG = "JabberChat";
    private boolean connected = false;
    private OnMessageReceivedListener mOnMessageReceivedListener = null;
    private Context mContext;
    private Boolean packetListenerAvailable = true;
    private boolean busy = true;
    private Boolean iteratingMessages = false;
    private Boolean loggingIn = false;
    private String user = null;

    public JabberChat() {
    }

    private boolean attemptLogin(String usr, String pwd) {
        int count = 0;
        boolean success = false;
        while (count < MAX_LOGINATTEMPTS && !success) {
            try {
                if (!mConnection.isConnected()) {
                    mConnection.connect();
                }
                mConnection.login(usr, pwd);
                success = true;
            } catch (XMPPException e) {
                // if chat user isn't registered it will prompt and fail
                if (e.getMessage().contains("not-authorized")) {
                    Log.d(TAG, "XMPPException " + e.toString());
                    count = MAX_LOGINATTEMPTS;

                    ChatRegisterObserver observer = new ChatRegisterObserver() {
                        @Override
                        public void onSuccess(String username) {
                            com.alsavan.library.tools.Log.d(TAG, "chat register successful");
                            JabberManager.getInstance().login("" + DataModel.getInstance().getUserData().getUserId(),
                                    DataModel.getInstance().getPassword());
                        }

                        @Override
                        public void onError(int errorCode, String errorString) {
                            com.alsavan.library.tools.Log.d(TAG, "chat register error " + errorString);
                        }
                    };
                    Log.d(TAG, "not authorized, have to register");
                    // This attempt is over: the login after the registration needs a new stream.
                    mConnection.disconnect();
                    loggingIn = false;
                    JabberManager.getInstance().register("" + DataModel.getInstance().getUserData().getUserId(),
                            DataModel.getInstance().getPassword(), DataModel.getInstance().getUserData().getName(),
                            observer);
                } else {
                    count++;
                }
                Log.d(TAG, e.toString());
            } catch (SmackException e) {
                // if connection not started
                Log.d(TAG, "client is not connected");
                count = MAX_LOGINATTEMPTS;
                disconnect(true);
            } catch (IOException e) {
                Log.d(TAG, "IOE " + e.toString());
                count++;
                e.printStackTrace();
            }
        }
        busy = false;
        return success;
    }

    public void doLogin(String userId, final String password) {
        if (null != userId && null != password && (mConnection == null || !mConnection.isConnected())) {
            loggingIn = true;
            if(!userId.contains("@")){
                // Smack takes the local part as the user name; the service name adds the domain.
                user = userId.replace(" ","_");
            }
            Log.d(TAG, "logging in as " + user);

            new Thread() {
                @Override
                public void run() {
                    // open connection
                    XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                            .setUsernameAndPassword(user,password)
                            .setServiceName(JabberDirectory.DOMAIN)
                            .setHost(Values.SERVER_HOST)
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                            .setPort(5222)
                            .setDebuggerEnabled(false).build();

                    SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
                    SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
                    mConnection = new XMPPTCPConnection(config);
                    addConnectionListener();

                    try {
                        mConnection.connect();
                        // enable message listening
                        listeningForMessages();
                        // attempt to login to account
                        // boolean - if user has an account
                        Boolean successful = attemptLogin(user, password);

                        connected = successful;

                        // at this point they have an account on jabber
                        if (successful) {
                            new PollingChat();

                            // need to set-up jabber_id
                            DataModel.getInstance().getUserData().setJId(userId + "@kodkod");

                            // load both lists of friends
                            JabberManager.getInstance().getFriends(DataModel.getInstance().getUserData().getUserId(), null);
                            JabberManager.getInstance().getFriendRequests(DataModel.getInstance().getUserData().getUserId());

                            // once user has logged in then get group chats (jabber work around)
                            GroupsObserver observer = new GroupsObserver() {
                                @Override
                                public void onSuccess(List<GroupChat> groupList, List<GroupChat> newGroupList) {
                                    if (null != groupList) {
                                        Log.d(TAG, "onSuccess");
                                        // out of android main-thread now - into xmpp thread
                                        JabberManager.getInstance().setGroupList(groupList);
                                        joinGroups();
                                    } else {
                                        Log.d(TAG, "no group lists");
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorString) {
                                    Log.d(TAG, "onError " + errorString);
                                }
                            };
                            JabberManager.getInstance().getGroupChats(DataModel.getInstance().getUserData().getUserId(), observer);
                        }
                    } catch (SmackException | XMPPException | IOException e) {
                        connected = false;
                        loggingIn = false;
                    }
                }
            }.start();
        }
    }

    public Boolean loggingIn() {
        return loggingIn;
    }

    public void addConnectionListener() {
        mConnection.addConnectionListener(new ConnectionListener() {
            @Override
            public void connected(XMPPConnection connection) {
                Log.d(TAG, "connected");
            }

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                Log.d(TAG, "authenticated");
            }

            @Override
            public void connectionClosed() {
                Log.d(TAG, "connectionClosed");
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                Log.d(TAG, "connectionClosedOnError " + e.toString());
            }

            @Override
            public void reconnectionSuccessful() {
                Log.d(TAG, "reconnectionSuccessful");
            }

            @Override
            public void reconnectingIn(int seconds) {
                Log.d(TAG, "reconnectingIn " + seconds);
            }

            @Override
            public void reconnectionFailed(Exception e) {
                Log.d(TAG, "reconnectionFailed " + e.toString());
            }
        });
    }

    public void listeningForMessages() {
        if (mConnection != null) {
            mConnection.addPacketListener(new PacketListener() {
                // handle the group chats
                @Override
                public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                    if (packet instanceof Message) {
                        if (packetListenerAvailable) {
                            Message msg = (Message) packet;
                            Log.d(TAG, "packet");
                            String[] groupNameSplit = msg.getFrom().split("@");
                            // i.e. 100@joe/nicknames {100, joe/nicknames}

                            GroupChat groupChat = JabberManager.getInstance().getGroup(groupNameSplit[0]);
                            groupChat.setNewMessages(true);

                            if (JabberManager.getInstance().isChatFragmentVisible() && JabberManager.getInstance().getChatFragment().equals("ChatListFragment")) {
                                final Activity currentActivity = DataModel.getInstance().getCurrentActivity();
                                currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        currentActivity.recreate();
                                    }
                                });
                            }

                            // ignore new messages if current activity currently displayed - i.e. conversation of same group
                            if (!groupChat.getGroupId().equals(JabberManager.getInstance().getChatRoomId()) || !DataModel.getInstance().getCurrentClass().getSimpleName().equals(ConversationActivity.class.getSimpleName())) {
                                List<GroupChat> groupList = GroupChat.find(GroupChat.class, "group_id = ?", "" + groupChat.getGroupId());
                                if (groupList.size() != 0) {
                                    GroupChat group = groupList.get(0);
                                    group.setNewMessages(true);
                                    group.increaseMessageNotification();
                                    group.save();
                                }
                                SnackbarManager.show(
                                        Snackbar.with(DataModel.getInstance().getCurrentActivity())
                                                .type(SnackbarType.MULTI_LINE)
                                                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                                .text("new message in " + groupChat.getGroupName())
                                                .textColor(Color.WHITE)
                                                .textTypeface(Typeface.createFromAsset(DataModel.getInstance().getCurrentActivity().getBaseContext().getAssets(), DataModel.getInstance().getCurrentActivity().getString(R.string.font)))
                                                .color(DataModel.getInstance().getCurrentActivity().getResources().getColor(R.color.message_not))
                                                .swipeToDismiss(true), DataModel.getInstance().getCurrentActivity());

                                DataModel.getInstance().increaseChatNotification(3);
                            }

                        }
                    }
                }
            }, new PacketTypeFilter(Message.class));
        }
    }

    public void joinNewGroups(String groupId) {
        Looper.prepare();
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // keeps running like packetListener will add 12 msgs each group
                packetListenerAvailable = false;
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinished countdown");
                packetListenerAvailable = true;
            }
        }.start();
        // and shouldn't because its the joinGroup already
        packetListenerAvailable = false;
        MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(mConnection);
        try {
            mMultiGroupRoom = manager.getMultiUserChat(groupId + "@conference.kodkod");

            DiscussionHistory history = new DiscussionHistory();
            Calendar c = Calendar.getInstance();

            if (DataModel.getInstance().getUserData().getLastLoggedIn() != null) {
                String lastLoggedIn = DataModel.getInstance().getUserData().getLastLoggedIn();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");
                Date date = dateFormat.parse(lastLoggedIn);

                // now set the history listener to this amount of time
                c.setTime(date);
                c.add(Calendar.HOUR, -12);
                history.setSince(c.getTime());
            }

            // can add since.
            if (!mConnection.isConnected()) {
                mConnection.connect();
            }

            mMultiGroupRoom.join("" + DataModel.getInstance().getUserData().getName(), DataModel.getInstance().getPassword(), history, mConnection.getPacketReplyTimeout());

            int newMessages = 0;
            for (int i = 0; i < 100; i++) {
                // guess need to pages at 50
                Message lastMessage = mMultiGroupRoom.nextMessage(100);
                // > 12 hrs break
                if (lastMessage == null)
                    break;

                newMessages += 1;
            }

            List<GroupChat> groupList = GroupChat.find(GroupChat.class, "group_id = ?", "" + groupId);
            if (groupList.size() != 0) {
                GroupChat group = groupList.get(0);
                group.setNewMessages(true);
                group.setMessageNotification(newMessages, false);
                group.save();
            }
            Log.d(TAG, "messgae notifications " + newMessages);

            DataModel.getInstance().addMultipleChatNotification(newMessages, 3);

        } catch (SmackException.NotConnectedException e) {
            Log.d(TAG, "Join group not connected");
            e.printStackTrace();
        } catch (XMPPException e) {
            Log.d(TAG, "Join group XMPPException");
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            Log.d(TAG, "Join group NoResponseException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "Join group IOException");
            e.printStackTrace();
        } catch (SmackException e) {
            Log.d(TAG, "Join group SmackException");
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (DataModel.getInstance().getNotification(3) > 0) {
            SnackbarManager.show(
                    Snackbar.with(DataModel.getInstance().getCurrentActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                            .text("You have " + DataModel.getInstance().getNotification(3) + " unread messages")
                            .textColor(Color.WHITE)
                            .textTypeface(Typeface.createFromAsset(DataModel.getInstance().getCurrentActivity().getBaseContext().getAssets(), DataModel.getInstance().getCurrentActivity().getString(R.string.font)))
                            .color(DataModel.getInstance().getCurrentActivity().getResources().getColor(R.color.message_not))
                            .swipeToDismiss(true), DataModel.getInstance().getCurrentActivity());
        }

        Looper.loop();
    }

    public void joinGroups() {
        // need to set a timer on packet listener
        Looper.prepare();
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // keeps running like packetListener will add 12 msgs each group
                // mimic messages being received
                packetListenerAvailable = false;
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinished countdown");
                packetListenerAvailable = true;
            }
        }.start();
        // and shouldn't because its the joinGroup already
        packetListenerAvailable = false;
        Log.d(TAG, "start countdown");

        for (GroupChat g : JabberManager.getInstance().getGroupList()) {
            MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(mConnection);
            try {
                mMultiGroupRoom = manager.getMultiUserChat(g.getGroupId() + "@conference.kodkod");

                DiscussionHistory history = new DiscussionHistory();
                Calendar c = Calendar.getInstance();
                Date logOutDate=null;

                if (DataModel.getInstance().getUserData().getLastLoggedIn() != null) {
                    // the way to limit how long the history is for the user to sync
                    String lastLoggedIn = DataModel.getInstance().getUserData().getLastLoggedIn();
                    Log.d(TAG, "last logged in " + lastLoggedIn);
                    // convert string to date from last lgoged in
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");
                    logOutDate = dateFormat.parse(lastLoggedIn);

                    // now set the history listener to this amount of time
                    c.setTime(logOutDate);
                    c.add(Calendar.HOUR, -12);
                    history.setSince(c.getTime());
                }

                // can add since.
                if (!mConnection.isConnected()) {
                    mConnection.connect();
                }

                mMultiGroupRoom.join("" + DataModel.getInstance().getUserData().getName(), DataModel.getInstance().getPassword(), history, mConnection.getPacketReplyTimeout());

                if (null != DataModel.getInstance().getUserData().getLastLoggedIn() && (!DataModel.getInstance().getUserData().getLastLoggedIn().equals(""))) {
                    int newMessages = 0;
                    for (int i = 0; i < 100; i++) {
                        // guess need to pages at 50
                        Message lastMessage = mMultiGroupRoom.nextMessage(100);
                        // > 12 hrs break
                        if (lastMessage == null)
                            break;

                        String fromUser = lastMessage.getFrom().replace(g.getGroupId() + "@conference.kodkod/", "");
                        String username = "" + DataModel.getInstance().getUserData().getName();

                        DelayInformation inf = (DelayInformation) lastMessage.getExtension("delay", "urn:xmpp:delay");
                        // The room's subject comes after the history, with no body: not a message.
                        if (lastMessage.getBody() == null)
                            continue;
                        // A live message has no delay: it came now.
                        Date date = inf == null ? new Date() : inf.getStamp();

                        boolean afterDate = DateFormats.compareTwoDates(date, logOutDate);

                        // our own message ignore
                        if (!fromUser.equals(username) && afterDate) {

                            newMessages += 1;
                        }
                    }

                    List<GroupChat> groupList = GroupChat.find(GroupChat.class, "group_id = ?", "" + g.getGroupId());
                    if (groupList.size() != 0) {
                        GroupChat group = groupList.get(0);
                        Log.d(TAG, "get group message notifications " + group.getMessageNotification());
                        group.setNewMessages(true);
                        group.setMessageNotification(newMessages, false);
                        group.save();
                    }

                    DataModel.getInstance().addMultipleChatNotification(newMessages, 3);
                }else{
                    Log.d(TAG, "no last logged in");
                }
            } catch (SmackException.NotConnectedException e) {
                Log.d(TAG, "Join group not connected");
                e.printStackTrace();
            } catch (XMPPException e) {
                Log.d(TAG, "Join group XMPPException");
                e.printStackTrace();
            } catch (SmackException.NoResponseException e) {
                Log.d(TAG, "Join group NoResponseException");
                e.printStackTrace();
            } catch (IOException e) {
                Log.d(TAG, "Join group IOException");
                e.printStackTrace();
            } catch (SmackException e) {
                Log.d(TAG, "Join group SmackException");
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (DataModel.getInstance().getNotification(3) > 0) {
            // need to pull sotred notification amoutn;
            SnackbarManager.show(
                    Snackbar.with(DataModel.getInstance().getCurrentActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                            .text("You have " + DataModel.getInstance().getNotification(3) + " unread messages")
                            .textColor(Color.WHITE)
                            .textTypeface(Typeface.createFromAsset(DataModel.getInstance().getCurrentActivity().getBaseContext().getAssets(), DataModel.getInstance().getCurrentActivity().getString(R.string.font)))
                            .color(DataModel.getInstance().getCurrentActivity().getResources().getColor(R.color.message_not))
                            .swipeToDismiss(true), DataModel.getInstance().getCurrentActivity());
        }
        // update logged in timestamp
        List<UserData> userDataList = UserData.find(UserData.class, "user_id = ?", "" + user.replace("@kodkod",""));
        if (userDataList.size() != 0) {
            UserData user = userDataList.get(0);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");
            String currentTimeStamp = dateFormat.format(new Date());
            user.setLastLoggedIn(currentTimeStamp);
            user.save();
            DataModel.getInstance().getUserData().setLastLoggedIn(currentTimeStamp);
        }
        Looper.loop();
    }

    public void deleteUser() {
        AccountManager mAccountManager = AccountManager.getInstance(mConnection);
        try {
            mAccountManager.deleteAccount();
        } catch (SmackException.NoResponseException e) {
            Log.d(TAG, "deleteUser - NoResponse " + e.toString());
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            Log.d(TAG, "deleteUser - XMPPErrorException " + e.toString());
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            Log.d(TAG, "deleteUser - NotConnectedException " + e.toString());
            e.printStackTrace();
        }
    }

    public void disconnect(Boolean reconnect) {
        // only if the connection exists // null's a lot
        if (mConnection != null) {
            try {
                // checks if was connected and then authenticated
                if (mConnection.isConnected()) {
                    mConnection.disconnect();
                    // update logged in timestamp
                    List<UserData> userDataList = UserData.find(UserData.class, "user_id = ?", "" + user.replace("@kodkod",""));
                    if (userDataList.size() != 0) {
                        UserData user = userDataList.get(0);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");
                        String currentTimeStamp = dateFormat.format(new Date());
                        com.alsavan.library.tools.Log.d(TAG, "disconnect logged in " + currentTimeStamp);
                        user.setLastLoggedIn(currentTimeStamp);
                        user.save();
                    }
                    loggingIn = false;
                }

            } catch (Exception e) {
                Log.d(TAG, "disconnect error " + e.toString());
            }
            if (reconnect) {
                mConnection = null;
                doLogin(DataModel.getInstance().getUserData().getUserId(), DataModel.getInstance().getPassword());
            }
        }
    }

    public void getGroup(final GroupChat chat, final ConversationObserver observer) {
        // move any of this connection access to a separate thread
        Thread thread = new Thread() {
            @Override
            public void run() {
                // so calling activity not blocked
                MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(mConnection);
                DiscussionHistory history = new DiscussionHistory();

                try {
                    // needs to know who it is talking to
                    mMultiGroupRoom = manager.getMultiUserChat(chat.getGroupId() + "@conference.kodkod");
                    if (!mConnection.isConnected()) {
                        mConnection.connect();
                    }
                    mMultiGroupRoom.join("" + DataModel.getInstance().getUserData().getName(), DataModel.getInstance().getPassword(), history, 10000L);

                    RoomInfo roomInfo = manager.getRoomInfo(chat.getGroupId() + "@conference.kodkod");
                    String roomName = mMultiGroupRoom.getRoom().replace("@conference.kodkod","");

                    Log.d(TAG, "room info - desccription " + roomInfo.getDescription());
                    Log.d(TAG, "room info - name " + roomName);

                    // jabber description remains same no matter what name is changed to;
                    if(roomInfo.getDescription().length() > 25 && (roomName.equals(roomInfo.getDescription()))){
                        // name and description match - user disconnected before name update happened
                        observer.onError(-10, roomName) ;
                    }

                    // this is off the main thread - So the user can do something else
                    List<Conversation> conversationList = iterateMessages(chat);

                    // The listener of the conversation opened before goes, so each message comes once.
                    if (mConversationListener != null) {
                        mConversationRoom.removeMessageListener(mConversationListener);
                    }
                    mConversationRoom = mMultiGroupRoom;
                    mMultiGroupRoom.addMessageListener(mConversationListener = new MessageListener() {
                        @Override
                        public void processMessage(Message message) {
                            Log.d(TAG, "new message " + message.getBody());
                            if (!iteratingMessages) {
                                Conversation newCon = new Conversation();
                                newCon.setId(message.getStanzaId());
                                newCon.setMessage(message.getBody());
                                newCon.setDate(new Date());
                                Log.d(TAG, "new message from  " + message.getFrom());
                                String fromUser = message.getFrom().replace(chat.getGroupId() + "@conference.kodkod/", "");
                                String username = "" + DataModel.getInstance().getUserData().getName();
                                String userId = DataModel.getInstance().getUserData().getUserId();
                                if (fromUser.equals(username) || fromUser.equals(userId)) {
                                    newCon.setIsUser(true);
                                } else {
                                    newCon.setIsUser(false);
                                }
                                newCon.setUser(chat.getUsername(fromUser));
                                newCon.setUserId(chat.getUserId(fromUser));
                                observer.onSuccess(null, newCon);
                            }
                        }
                    });
                    // finished iterating messages
                    iteratingMessages = false;

                    observer.onSuccess(conversationList,null);

                } catch (XMPPException.XMPPErrorException e) {
                    iteratingMessages = false;
                    observer.onError(-1, null);
                    e.printStackTrace();
                } catch (SmackException.NoResponseException e) {
                    iteratingMessages = false;
                    observer.onError(-1, null);
                    e.printStackTrace();
                } catch (SmackException e) {
                    iteratingMessages = false;
                    observer.onError(-1, null);
                    e.printStackTrace();
                } catch (XMPPException e) {
                    iteratingMessages = false;
                    observer.onError(-1, null);
                    e.printStackTrace();
                } catch (IOException e) {
                    iteratingMessages = false;
                    observer.onError(-1, null);
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        iteratingMessages = false;
    }

    private List<Conversation> iterateMessages(GroupChat chat) {
        int count = 0;
        boolean success = false;
        List<Conversation> conversationList = new ArrayList<Conversation>();
        while (count < MAX_LOGINATTEMPTS && !success) {
            try {
                if (!mConnection.isConnected()) {
                    mConnection.connect();
                }
                // guess need to pages at 50?
                for (int i = 0; i < MAX_MESSAGES; i++) {
                    iteratingMessages = true;
                    Message lastMessage = mMultiGroupRoom.nextMessage(100);
                    // > 12 hrs break
                    if (lastMessage == null)
                        break;
                    // The room's subject follows the history: it has no body and is no message.
                    if (lastMessage.getBody() == null)
                        continue;

                    Conversation newCon = new Conversation();
                    newCon.setMessage(lastMessage.getBody());
                    newCon.setId(lastMessage.getStanzaId());

                    DelayInformation inf = (DelayInformation) lastMessage.getExtension("delay", "urn:xmpp:delay");
                    if (inf != null) {
                        Date date = inf.getStamp();
                        newCon.setDate(date);
                        Log.d(TAG, "message date - " + date.toString());
                    }

                    String fromUser = lastMessage.getFrom().replace(chat.getGroupId() + "@conference.kodkod/", "");
                    String username = "" + DataModel.getInstance().getUserData().getName();
                    String userId = "" + DataModel.getInstance().getUserId();

                    if (fromUser.equals(username) || fromUser.equals(userId)) {
                        newCon.setIsUser(true);
                    } else {
                        newCon.setIsUser(false);
                    }
                    newCon.setUser(chat.getUsername(fromUser));
                    newCon.setUserId(chat.getUserId(fromUser));

                    conversationList.add(newCon);
                }
                iteratingMessages = false;
                success = true;
            } catch (XMPPException e) {
                count++;
                Log.d(TAG, e.toString());
            } catch (SmackException e) {
                Log.d(TAG, e.toString());
                count++;
                e.printStackTrace();
            } catch (IOException e) {
                Log.d(TAG, e.toString());
                count++;
                e.printStackTrace();
            }
        }
        return conversationList;
    }

    public void sendMessage(String message) throws SmackException.NotConnectedException, InterruptedException {
        // The open conversation's room, not the last one joined.
        MultiUserChatManager.getInstanceFor(mConnection)
                .getMultiUserChat(JabberManager.getInstance().getChatRoomId() + "@conference.kodkod").sendMessage(message);
    }

    private void notifyApp(Message msg) {
        if (getOnMessageReceivedListener() != null) {
            getOnMessageReceivedListener().OnMessageReceived(msg.getFrom(), msg.getBody());
        }
    }

    public OnMessageReceivedListener getOnMessageReceivedListener() {
        return mOnMessageReceivedListener;
    }

    public void setOnMessageReceivedListener(OnMessageReceivedListener mOnMessageReceivedListener) {
        this.mOnMessageReceivedListener = mOnMessageReceivedListener;
    }

    public boolean isConnected() {
        // doing a check to see if connection dropped
        Boolean isConnected = false;
        if (mConnection != null) {
            if (mConnection.isConnected()) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }


    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public interface OnMessageReceivedListener {

        void OnError();

        void OnLogin();

        void OnMessageReceived(String from, String message);

        void OnMessageSent(String from, String message);
    }


}
