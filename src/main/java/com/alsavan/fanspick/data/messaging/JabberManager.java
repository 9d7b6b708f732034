/*
 * Holds one shared manager that fronts the chat. Chat calls go to a JabberChat connection, REST
 * calls for registration, friends and groups go to JabberAPI, and parsing is exposed through its
 * JabberParser. It also caches search results, the friend list and UI state such as the current
 * chat room, and derives filtered views from them. Friend and group lookups read the local
 * database, keyed by the current user id from DataModel, so a user must be set there before those
 * calls return that user's rows. logout clears the caches, so the next getFriendList reloads from
 * the database.
 */
package com.alsavan.fanspick.data.messaging;

import android.content.Context;
import android.util.Log;

import com.alsavan.fanspick.ApplicationController;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.objects.Conversation;
import com.alsavan.fanspick.objects.FriendRequest;
import com.alsavan.fanspick.objects.Friends;
import com.alsavan.fanspick.objects.GroupChat;
import com.alsavan.fanspick.objects.Person;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.fanspick.observers.chat.ChatRegisterObserver;
import com.alsavan.fanspick.observers.chat.ConversationObserver;
import com.alsavan.fanspick.observers.chat.GroupsObserver;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;

/**
 * Manager to handle the chat
 */
public class JabberManager {

    /**
     * Shared instance, set lazily by getInstance; the public constructor can still make others.
     */
    public static JabberManager mInstance = null;
    private final String TAG = getClass().getSimpleName();
    private JabberChat mJabberChat = null;
    private JabberAPI httpJabberAPI;
    private JabberParser mParser;
    public String  mCurrentChatRoomId;
    private List<Person> mSearchList;
    /**
     * Cached friends. Null means not loaded, and getFriendList then fills it from the database.
     */
    private List<Friends> mFriendList;
    private List<FriendRequest> mRequestList;
    private List<GroupChat> mGroupList;
    private String chatFragment;
    private boolean isChatFragment = false;

    /**
     * The context is handed to JabberAPI and JabberParser and is not kept.
     */
    public JabberManager(Context context) {
        Context mContext = context;
        httpJabberAPI = new JabberAPI(context);
        mParser = new JabberParser(mContext);
        mJabberChat = new JabberChat();

    }

    /**
     * Builds the instance from the application context on the first call and returns the same one
     * afterwards.
     */
    public static JabberManager getInstance() {
        if (mInstance == null) {
            Context context = ApplicationController.getContext();
            mInstance = new JabberManager(context);
        }

        return mInstance;
    }

    public JabberParser getParser() {
        return mParser;
    }

    public void setUserDetails(String username, String jToken) {
        httpJabberAPI.setUserName(username);
        httpJabberAPI.setToken(jToken);
    }

    /**
     * The order is: remove stored user data, stop the polling timer, disconnect, then null the
     * four cached lists.
     */
    public void logout() {
        if (mJabberChat != null) {
            DataModel.getInstance().removeUserData();
            PollingChat.stopTimer();
            mJabberChat.disconnect(false);
            mSearchList = null;
            mRequestList = null;
            mFriendList = null;
            mGroupList = null;
        }
    }

    public void deleteAccount() {
        if (mJabberChat != null) {
            mJabberChat.deleteUser();
        }
    }

    /**
     * Only logs when already connected, and skips a second login while one is in progress.
     */
    public void login(String username, String password) {
        if (mJabberChat.isConnected()) {
            Log.v(TAG, "already registered");
        } else if (!mJabberChat.loggingIn()) {
            mJabberChat.doLogin(username, password);
        }
    }

    /**
     * Reports JabberChat's in-progress login state, which login checks before starting another.
     */
    public Boolean loggingIn() {
        return mJabberChat.loggingIn();
    }

    public void register(String username, String password, String name, ChatRegisterObserver observer) {
        httpJabberAPI.register(username, password, name, observer);
    }

    public void getFriends(String username, ApiObserver observer) {
        httpJabberAPI.getFriends(username, observer);
    }

    public void addFriend(String username, String usernameJID) {
        httpJabberAPI.addFriend(username, usernameJID);
    }

    public void getFriendRequests(String username) {
        httpJabberAPI.getFriendRequests(username);
    }

    public void setFriendDecisionRequest(String usernameJID, String jIDs, String status) {
        httpJabberAPI.setFriendDecisionRequest(usernameJID, jIDs, status);
    }

    public void createGroupChat(String roomName, String naturalName, String description, String username, List<Friends> user, ApiObserver observer) {
        httpJabberAPI.createGroupChat(roomName, naturalName, description, username, user, observer);
    }

    public void getGroupChats(String username, GroupsObserver observer) {
        Log.d(TAG, "getGroupChats");
        httpJabberAPI.getGroups(username, observer);
    }

    public void joinNewGroups(String groupId) {
        mJabberChat.joinNewGroups(groupId);
    }

    public void connectGroup(GroupChat groupChat, ConversationObserver conversationObserver) {
        mJabberChat.getGroup(groupChat, conversationObserver);
    }

    public void loadMoreMessages(ConversationObserver conversationObserver, List<Conversation> conversationList) {
    }

    public void removeFriend(ApiObserver observer, String username, String friendUsername, String friendUsernameJID) {
        httpJabberAPI.removeFriend(observer, username, friendUsername, friendUsernameJID);
    }

    public void deleteGroup(String groupId, ApiObserver observer) {
        httpJabberAPI.deleteGroup(groupId, observer);
    }

    public void removeFromGroup(String groupId, String memberId, ApiObserver observer) {
        httpJabberAPI.removeSelfFromGroup(groupId, memberId, observer);
    }

    //Conversation


    //send
    public void sendMessage(String message) throws SmackException.NotConnectedException, InterruptedException {
        if(mJabberChat !=null){
            mJabberChat.sendMessage(message);
        }
    }

    public void setChatRoomId(String chatRoomId) {
        this.mCurrentChatRoomId = chatRoomId;
    }

    public String getChatRoomId() {return  mCurrentChatRoomId;}

    /**
     * Stores the list as given; getSearchRequest filters it on read.
     */
    public void setSearchRequests(List<Person> searchList) {
        this.mSearchList = searchList;
    }

    /**
     * Returns the search results minus anyone already in the friend list, matched by user id. For
     * example, search [7, 9] with friend 9 gives [7]. If getFriendList returns null, the raw
     * search list itself is returned, not a copy.
     */
    public List<Person> getSearchRequest() {
        List<Person> filter = new ArrayList<>();
        if (getFriendList() != null) {
            for (Person s : mSearchList) {
                Boolean match = false;
                for (Friends f : getFriendList()) {
                    if (s.getUserId().equals(f.getFriendUserId())) {
                        match = true;
                        break;
                    }
                }
                if (match == false) {
                    filter.add(s);
                }
            }
        } else {
            filter = mSearchList;
        }
        return filter;
    }

    public List<FriendRequest> getFriendRequest() {
        // Reads the current user's friend requests from the database on every call; nothing is
        // cached.
        List<FriendRequest> friendRequest = FriendRequest.find(FriendRequest.class, "user_id = ?", "" + DataModel.getInstance().getUserId());
        return friendRequest;
    }

    public void setFriendList(List<Friends> friendList) {
        this.mFriendList = friendList;
    }

    /**
     * Loads from the database only when the cache is null. Otherwise the database is queried just
     * to log its count, and the cached list is returned even if it differs.
     */
    public List<Friends> getFriendList() {
        if (mFriendList == null) {
            mFriendList = Friends.find(Friends.class, "main_user_id = ?", "" + DataModel.getInstance().getUserId());
            Log.d(TAG, "database friends list "+ mFriendList.size());
        } else {
            List<Friends> friends = Friends.find(Friends.class, "main_user_id = ?", "" + DataModel.getInstance().getUserId());
            Log.d(TAG, "database friends list "+ friends.size());
        }
        return this.mFriendList;
    }

    //removes friend requests from friends list
    public List<Friends> removeRequestFriends() {
        List<Friends> filter = new ArrayList<>();
        if (mRequestList != null) {
            for (Friends f : mFriendList) {
                Boolean match = false;
                for (FriendRequest p : mRequestList) {
                    if (p.getUserName().equals(f.getFriendName())) {
                        match = true;
                        break;
                    }
                }
                if (match == false) {
                    filter.add(f);
                }
            }
        } else {
            filter = mFriendList;
        }
        return filter;
    }

    //for viewing
    public List<Friends> getConfirmedFriends() {
        List<Friends> removeRequestFriendsList = new ArrayList<>();
        if (mFriendList != null) {
            for (Friends f : mFriendList) {
                if( f.isConfirmedFriend()){
                    removeRequestFriendsList.add(f);
                }
            }

        }
        return removeRequestFriendsList;
    }

    //for viewing
    public String[] getConfirmedFriendsArray() {
        List<Friends> removeRequestFriends = getConfirmedFriends();
        String[] friendsArray = new String[removeRequestFriends.size()];

        for (int i = 0; i < removeRequestFriends.size(); i++) {
            friendsArray[i] = removeRequestFriends.get(i).getFriendName();
        }

        return friendsArray;
    }

    /**
     * Returns the first confirmed friend with this exact name, or null.
     */
    public Friends getFriend(String name) {
        Friends name1 = null;
        for (Friends f : getConfirmedFriends()) {
            if (f.getFriendName().equals(name)) {
             name1 = f;
                break;
            }
        }
        return name1;
    }
    //for checking
    public Boolean isPersonFriend(String userId){
        Boolean isMatch = false;
        for (Friends f : getConfirmedFriends()) {
            if (f.getFriendUserId().equals(userId)) {
                isMatch = true;
                break;
            }
        }
        return isMatch;
    }
    //returns names of confirmed friends who are not yet members
    public String[] getFriendsArrayGroup(List<Friends> currentMembers) {
        List<Friends> removeRequestFriends = getConfirmedFriends();
        List<Friends> notMemberList = new ArrayList<>();

        // Compares by user id. With confirmed friends 3 and 5 and member 5, the result holds only
        // friend 3's name.
        for (int i = 0; i < removeRequestFriends.size(); i++) {
            Boolean match = false;
            for (Friends m : currentMembers) {
                if (removeRequestFriends.get(i).getFriendUserId().equals(m.getFriendUserId())) {
                    match = true;
                    break;
                }
            }
            if (match == false) {
                notMemberList.add(removeRequestFriends.get(i));
            }
        }
        String[] friendsArray = new String[notMemberList.size()];

        for (int i = 0; i < notMemberList.size(); i++) {
            friendsArray[i] = notMemberList.get(i).getFriendName();
        }

        return friendsArray;
    }

    public void addMemberGroup(String groupId, String memberId, ApiObserver observer) {
        httpJabberAPI.addMemberGroup(groupId, memberId, observer);
    }

    public List<GroupChat> getGroupList() {
        // Reads groups from the database on each call rather than from mGroupList.
        List<GroupChat> groupList = GroupChat.find(GroupChat.class, "user_id = ?", "" + DataModel.getInstance().getUserId());
        return groupList;
    }

    /**
     * Does a linear search over a fresh database read, and returns null when no group has this id.
     */
    public GroupChat getGroup(String id){
        Log.d(TAG,"groupId " + id );
        GroupChat gameName = null;
        for ( GroupChat c : getGroupList()){
            if(c.getGroupId().equals(id) ){
                gameName = c;
                break;
            }
        }
        return gameName;
    }


    public void setGroupList(List<GroupChat> groupList) {
        this.mGroupList = groupList;
    }

    public void setChatFragment(String chatFragment) {
        this.chatFragment = chatFragment;
    }

    public String getChatFragment() {return chatFragment;}

    /**
     * Flag for whether the chat screen is showing, read through isChatFragmentVisible.
     */
    public void setIsChatFragment(Boolean isChatFragment) {
        this.isChatFragment = isChatFragment;
    }

    public Boolean isChatFragmentVisible() {return isChatFragment;}


}
