/*
 * Wraps a chat server's REST endpoints for registration, friends, friend requests and group chats,
 * and also drives an older listener-based request path. Each observer-based public method starts
 * its own Thread. The thread builds a URL with JabberDirectory and often a JSON body, then sends
 * it through connectionCall, which picks the HTTP verb, adds headers from getHeaderParams and
 * wraps the raw reply in APIResponse. Results go to the caller's observer, to JabberManager's
 * shared lists, to stored records through find, delete and save, or to PollingChat. In the
 * listener path, getJabberRequest builds a JabberRequest whose completion callback sets the shared
 * statusCode field and then dispatches by request type to a process method, which reports through
 * OnJabberClassListener.
 */
package com.alsavan.fanspick.data.messaging;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.objects.FriendRequest;
import com.alsavan.fanspick.objects.Friends;
import com.alsavan.fanspick.objects.GroupChat;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.fanspick.observers.chat.ChatRegisterObserver;
import com.alsavan.fanspick.observers.chat.GroupsObserver;
import com.alsavan.library.data.APIResponse;
import com.alsavan.library.data.ExceptionCodes;
import com.alsavan.library.data.URLConnection;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-instance state that only the listener path uses: credentials, registration state, the
 * last status code and error text, and the screen name that list handlers use to filter out the
 * user's own entry.
 */
public class JabberAPI {

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    private JabberParser mParser;
    private URLConnection mConnection;
    /**
     * Set by the login, register and is-registered handlers once a reply parses. The list and
     * block requests read credentials.token, so one of those replies must have been handled before
     * they are called, or the field is still null.
     */
    private JabberCredentials credentials;
    private OnJabberClassListener mOnJabberClassListener = null;
    /**
     * Starts as UNKNOWN. processIsRegistered sets YES on status 200 and NO on 400, and any other
     * status leaves it unchanged.
     */
    private Registration reg_State = Registration.UNKNOWN;
    /**
     * errorStr keeps its default until a handler overwrites it, and nothing resets it afterwards,
     * so throwError reports whatever text was set last.
     */
    private String screenName, errorStr = "Unknown error occurred.";
    /**
     * Holds -1 until a completed request yields a code. The completion callback sets it back to -1
     * before each dispatch.
     */
    private int statusCode = -1;

    /**
     * The context is kept for the parser and for string resources. One URLConnection is created
     * here and reused by every REST call on this instance.
     */
    public JabberAPI(Context context){
        mContext = context;
        mConnection = new URLConnection();
        mParser = new JabberParser(mContext);
    }

    /**
     * Returns at once. The outcome reaches the observer on the worker thread, as onSuccess with
     * the username or as onError. The observer is called without a null check, so it must be
     * non-null.
     */
    public void register(final String username, final String password, final String name, final ChatRegisterObserver pObserver)
    {
        final ChatRegisterObserver mObserver = pObserver;
        final String mUsername = username;
        final String mPassword = password;
        final String mName = name;

        Thread thread =  new Thread() {
            @Override
            public void run() {
                try {
                    // The register endpoint URL takes no arguments. The three credentials travel
                    // only in the JSON body.
                    String url = JabberDirectory.register();
                    JSONObject registerObject = new JSONObject();
                    registerObject.put("password", mPassword);
                    registerObject.put("username", mUsername);
                    registerObject.put("name", mName);
                    // The last argument is true because a JSON body is sent, so the Content-Type
                    // header is added along with Authorization.
                    APIResponse response = connectionCall(url, connectionTypes.POST, registerObject, true);
                    // The server answers a successful registration with an empty body. A non-empty
                    // body reports 401 when APIResponse flags no error, and the error otherwise.
                    if(response.getResponse().equals("")){
                        mObserver.onSuccess(mUsername);
                    } else {
                        if(!response.errorOccurred()){
                            mObserver.onError(401, "error");
                        } else {
                            mObserver.onError(response.getErrorCode(), response.getErrorMessage());
                        }
                    }
                } catch (JSONException e) {
                    // A failure while building the body is reported with the JSON exception code
                    // and the exception text, so the observer always hears back.
                    mObserver.onError(ExceptionCodes.JSON_CODE, e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    // A network failure from connectionCall is reported the same way, under the
                    // I/O code.
                    mObserver.onError(ExceptionCodes.IOE_CODE, e.toString());
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Fetches the user's friends. On success the parsed list replaces JabberManager's list and the
     * observer, which may be null, is notified. On an error or an empty body the manager's list is
     * set to null and the observer is not called. Exceptions are only printed and never reach the
     * observer.
     */
    public void getFriends(final String pUserId, final ApiObserver pObserver){
        final ApiObserver mObserver = pObserver;
        final String mUserId = pUserId;

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    String URL = JabberDirectory.getFriends(mUserId);
                    APIResponse resposne = connectionCall(URL, connectionTypes.GET, null, true);
                    Log.d(TAG, "get friends response " + resposne.getResponse());
                    // Both conditions are needed: no error flagged and a non-empty body. An empty
                    // body counts as failure here, even though it means success for the POST and
                    // DELETE calls.
                    if(resposne.errorOccurred() == false && !resposne.getResponse().equals("")){
                        List<Friends> oldList = mParser.parseFriends(resposne.getResponse());
                        Log.d(TAG, "friends list size - " + oldList.size());
                        // Queries stored Friends rows by DataModel's current user id rather than
                        // pUserId. Its size is logged next to the parsed list's size.
                        List<Friends> mNewList = Friends.find(Friends.class, "main_user_id = ?", "" + DataModel.getInstance().getUserId());
                        Log.d(TAG, "database friends list " + mNewList.size());
                        // The parsed server list becomes the shared list; the stored rows queried
                        // above do not feed into it.
                        JabberManager.getInstance().setFriendList(oldList);
                        // The null check is on mObserver but the call goes through pObserver. Both
                        // refer to the same object, so a null observer is skipped.
                        if(mObserver != null)
                            pObserver.onSuccess();
                    } else {
                        // Clearing to null rather than an empty list tells later readers that the
                        // fetch failed or returned nothing.
                        JabberManager.getInstance().setFriendList(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Polls for pending friend requests and tells PollingChat how many are new. It takes no
     * observer, and failures are only printed.
     */
    public void getFriendRequests(final String pUserId){
        final String mUserId = pUserId;

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    String URL = JabberDirectory.friendRequests(mUserId);


                    // The manager's current requests are read before the network call, so their
                    // count reflects the state before this poll.
                    List<FriendRequest> oldList = JabberManager.getInstance().getFriendRequest();
                    // This is a GET with no body, so false leaves out the Content-Type header.
                    APIResponse resposne = connectionCall(URL, connectionTypes.GET, null, false);
                    Log.d(TAG, "get friend request response " + resposne.getResponse());
                    if(resposne.errorOccurred() == false){
                        // A body of "{}" means no pending requests, and nothing is reported.
                        if(resposne.getResponse().equals("{}")) {
                        } else {
                            Log.d(TAG, "get friend request response " + resposne.getResponse());
                            List<FriendRequest> mNewList = mParser.parseFriendsRequest(resposne.getResponse());
                            // If getNotification(1) is non-zero, only the growth is reported: 2
                            // stored and 5 parsed gives newFriendRequests(3), while 5 parsed
                            // against 5 or more stored reports nothing. If it is zero, every
                            // parsed request counts as new: 4 parsed gives newFriendRequests(4).
                            if(DataModel.getInstance().getNotification(1) != 0){
                                int oldSize = oldList.size();
                                int newSize = mNewList.size();
                                if(newSize > oldSize){
                                    PollingChat.newFriendRequests(newSize - oldSize);
                                }
                            } else {
                                PollingChat.newFriendRequests(mNewList.size());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Posts the user's decision on a friend request. The decision goes in the URL and the friend's
     * jid in the body. If the server answers with an empty body, the friends list is refreshed,
     * and after the refresh succeeds the stored request is removed and the current activity is
     * recreated. Failures are only logged or printed.
     */
    public void setFriendDecisionRequest(final String pUserId, final String friendId, final String decision){
        final String mUserId = pUserId;

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    String URL = JabberDirectory.setFriendRequest(mUserId, decision);
                    JSONObject decideRequest = new JSONObject();
                    decideRequest.put("jid", friendId);
                    // As in register, an empty reply body is read as acceptance.
                    APIResponse resposne = connectionCall(URL, connectionTypes.POST, decideRequest, true);
                    if(resposne.getResponse().equals("")){
                        Log.d(TAG, "friend request " + decision);
                        JabberManager.getInstance().getFriendRequest();
                        // This callback runs only after JabberManager's friend refresh succeeds,
                        // so the screen is rebuilt with the updated friends.
                        ApiObserver observer = new ApiObserver() {
                            @Override
                            public void onSuccess() {
                                // Matches stored requests by the current user from DataModel and
                                // the friend's jid. Only the first match is deleted, so any
                                // duplicate rows stay.
                                List<FriendRequest> friendList = FriendRequest.find(FriendRequest.class, "user_id = ? and request_user_jID = ?", "" + DataModel.getInstance().getUserId(), "" + friendId);
                                if(friendList.size() != 0){
                                    friendList.get(0).delete();
                                    // Queried again after the delete so the log shows the
                                    // remaining count.
                                    List<FriendRequest> newList = FriendRequest.find(FriendRequest.class, "user_id = ? and request_user_jID = ?", "" + DataModel.getInstance().getUserId(), "" + friendId);
                                    Log.d(TAG, "friend removed: new size " + newList.size());
                                }
                                // A current activity must be set in DataModel before this runs,
                                // because it is dereferenced without a check.
                                final Activity currentActivity = DataModel.getInstance().getCurrentActivity();
                                // Passes index 1, the same index getFriendRequests reads through
                                // getNotification(1), so accepting or rejecting lowers that
                                // notification.
                                DataModel.getInstance().removeChatNotification(1, 1);
                                // recreate is posted to the activity's UI thread because this
                                // callback can run on a background thread.
                                currentActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        currentActivity.recreate();
                                    }
                                });
                            }
                            // A failed refresh is ignored: the stored request stays and the screen
                            // is not rebuilt.
                            @Override
                            public void onError(int errorType, String message) {

                            }
                        };
                        // The refresh is only requested after the server has accepted the
                        // decision.
                        JabberManager.getInstance().getFriends(mUserId, observer);
                    } else {
                        Log.d(TAG, "unable to do friend request");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Sends a friend invitation for the given jid. There is no observer; an empty reply means
     * success and the outcome is only logged.
     */
    public void addFriend(final String pUserId, final String friendsjId){
        final String mUserId = pUserId;
        final String mfriendJid = friendsjId;

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    String URL = JabberDirectory.addFriend(mUserId);
                    JSONObject addFriend = new JSONObject();
                    addFriend.put("jid", mfriendJid);
                    APIResponse response = connectionCall(URL, connectionTypes.POST, addFriend, true);
                    if(response.getResponse().equals("")){
                        Log.d(TAG, "friend added");
                    } else {
                        Log.d(TAG, "unable to add friend - " + response.getResponse());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Deletes a friendship on the server, with the friend's jid in the URL. When the reply is
     * empty, the first stored Friends row for this user and friend is removed before onSuccess.
     * Otherwise onError carries APIResponse's code and message. The observer must be non-null.
     */
    public void removeFriend(final ApiObserver pObserver, final String pUserId, final String friendUserId, final String friendsjId){
        final ApiObserver mObserver = pObserver;
        final String mUserId = pUserId;
        final String mfriendJid = friendsjId;
        final String mFriendUserId = friendUserId;

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    String URL = JabberDirectory.removeFriend(mUserId, mfriendJid);
                    Log.d(TAG, "remove friend url " + URL);
                    // A DELETE carries no body, yet true still adds the JSON Content-Type header.
                    APIResponse response = connectionCall(URL, connectionTypes.DELETE, null, true);
                    if(response.getResponse().equals("")){
                        // Filters by the mUserId argument, unlike getFriends, which reads the id
                        // from DataModel.
                        List<Friends> friendList = Friends.find(Friends.class, "main_user_id = ? and user_id = ?", mUserId, mFriendUserId);
                        if(friendList.size() != 0){
                            Log.d(TAG, "friend deleted database");
                            friendList.get(0).delete();
                        }
                        Log.d(TAG, "friend removed");
                        mObserver.onSuccess();
                    } else {
                        mObserver.onError(response.getErrorCode(), response.getErrorMessage());
                        Log.d(TAG, "unable to remove friend");
                    }
                } catch (IOException e) {
                    // No JSON is built here, so IOException is the only checked failure. It is
                    // printed and the observer is not told.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Creates a members-only, persistent room named by the given UUID. When the server answers
     * with an empty body, a GroupChat record is saved locally before the observer is notified.
     * pMembersList must be non-null because it is iterated without a check.
     */
    public void createGroupChat(final String UUID, final String pUserId, final String pGroupName,
                               final String pGroupDescription, final List<Friends> pMembersList, final ApiObserver pObserver){

        final String mUUID = UUID;
        final String mUserId = pUserId;
        final String mGroupName = pGroupName;
        final String mGroupDescription = pGroupDescription;
        final List<Friends> mMembersList = pMembersList;
        final ApiObserver mObserver = pObserver;

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    String URL = JabberDirectory.createGroupChat();
                    JSONObject createGroup = new JSONObject();
                    // The UUID becomes the room name and later serves as the stored group's id.
                    // The display name goes in naturalName.
                    createGroup.put("roomName", mUUID);
                    createGroup.put("naturalName", pGroupName);
                    createGroup.put("description", pGroupDescription);
                    // The three room flags are sent as the string "true", not as JSON booleans.
                    createGroup.put("canAnyoneDiscoverJID", "true");
                    createGroup.put("membersOnly", "true");
                    createGroup.put("persistent", "true");
                    JSONObject owner = new JSONObject();
                    // The owner's JID is the user id followed by a fixed domain suffix.
                    owner.put("owner", pUserId + "@kodkod");
                    // Owners and members are each wrapped in an object with a singular key, giving
                    // {"owners":{"owner":"…"},"members":{"member":[…]}}.
                    createGroup.put("owners", owner);
                    JSONObject member = new JSONObject();
                    JSONArray membersList = new JSONArray();
                    // Each member contributes its friend JID. An empty list sends an empty array,
                    // so the owner is the only member.
                    for (Friends m : pMembersList){
                        membersList.put(m.getFriendJid());
                    }
                    member.put("member", membersList);
                    createGroup.put("members", member);

                    APIResponse response = connectionCall(URL, connectionTypes.POST, createGroup, true);
                    if(response.getResponse().equals("")){
                        // The group image is the creator's profile picture: getResourceUrl builds
                        // the object URL from the user id plus ".jpg" without a network call.
                        AmazonS3Client amazonClient = DataModel.getInstance().getAmazonS3Client();
                        String imageUrl = amazonClient.getResourceUrl("fanspickusers", pUserId + ".jpg");
                        GroupChat groupChat = new GroupChat(mUserId, mUUID, imageUrl, mGroupName, pUserId, mGroupDescription, null, pMembersList);
                        // The new group starts with no unread messages and with notification slot
                        // 0 set to true, then is saved.
                        groupChat.setNewMessages(false);
                        groupChat.setMessageNotification(0, true);
                        // The record is saved before onSuccess so that an observer reading stored
                        // groups will find it.
                        groupChat.save();
                        mObserver.onSuccess();
                        Log.d(TAG, "group request created");
                    } else {
                        // A rejected create is reported with the server's answer.
                        Log.d(TAG, "unable to group request");
                        mObserver.onError(response.getErrorCode(), response.getResponse());
                    }
                } catch (JSONException e) {
                    // The ExceptionCodes for JSON and I/O failures are negative, so they cannot
                    // clash with HTTP status codes.
                    mObserver.onError(ExceptionCodes.JSON_CODE, e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    // The same I/O code is used by every method that reports network failures.
                    mObserver.onError(ExceptionCodes.IOE_CODE, e.toString());
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Syncs the user's group chats with the server. The observer may be null, which is the polling
     * case, and then new groups are handed to PollingChat instead.
     */
    public void getGroups(final String pUserId, final GroupsObserver pObserver){
        final GroupsObserver mObserver = pObserver;
        final String mUserId = pUserId;

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    Log.d(TAG, "getGroups - start");
                    String URL = JabberDirectory.getGroupList(mUserId);
                    Log.d(TAG, "group URL " + URL);
                    // The stored groups are read before the request. The variable is final so the
                    // inner observer can compare against this snapshot.
                    final List<GroupChat> oldGroupList = GroupChat.find(GroupChat.class, "user_id = ?", "" + DataModel.getInstance().getUserId());
                    // A GET, so no Content-Type header is sent.
                    APIResponse response = connectionCall(URL, connectionTypes.GET, null, false);
                    // Any error message from APIResponse stops processing and goes to the observer.
                    if(response.getErrorMessage() != null){
                        Log.d(TAG, "unable to group list " + response.getErrorMessage());
                        if(mObserver != null){
                            mObserver.onError(response.getErrorCode(), response.getErrorMessage());
                        }
                    } else {
                        // "{}" means the server has no groups for this user. Stored groups are
                        // removed together with their notifications. Either way the manager's list
                        // is cleared and the observer is notified with (null, null).
                        if(response.getResponse().equals("{}")){
                            if(oldGroupList.size() != 0){
                                for(GroupChat d : oldGroupList){
                                    // The notification is removed before the row is deleted,
                                    // because its slot is read from the record.
                                    DataModel.getInstance().removeChatNotification(d.getMessageNotification(), 3);
                                    d.delete();
                                }
                                // Setting the list to null signals that the user has no groups.
                                JabberManager.getInstance().setGroupList(null);
                                if(mObserver != null){
                                    mObserver.onSuccess(null, null);
                                }
                            } else {
                                Log.d(TAG, "chat list size none");
                                JabberManager.getInstance().setGroupList(null);
                                for(GroupChat o : oldGroupList){
                                    o.delete();
                                }
                                if(mObserver != null){
                                    mObserver.onSuccess(null, null);
                                }
                            }
                        } else {
                            Log.d(TAG, "group response " + response.getResponse());
                            // The parsed list goes through getChatListNames, which calls
                            // groupsObserver with the list it resolves.
                            List<GroupChat> chatList = mParser.parseGroupList(response.getResponse());
                            Log.d(TAG, "chat list size " + chatList.size());
                            // Compares the stored groups with the server list to drop removed groups or detect new ones
                            GroupsObserver groupsObserver = new GroupsObserver() {
                                @Override
                                public void onSuccess(List<GroupChat> groupList, List<GroupChat> newGroupList) {
                                    List<GroupChat> newGroups = new ArrayList<GroupChat>();
                                    if(oldGroupList.size() > groupList.size()){
                                        List<GroupChat> deleteGroups = new ArrayList<>();
                                        for(GroupChat n : oldGroupList){
                                            Boolean hasGroup = false;
                                            for(GroupChat g : groupList){
                                                // If any name on either side is null, the callback
                                                // returns at once and neither the observer nor
                                                // PollingChat is told.
                                                if(n.getGroupName() == null || g.getGroupName() == null)
                                                    return;
                                                if(n.getGroupName().equals(g.getGroupName()))
                                                    hasGroup = true;
                                            }
                                            if(hasGroup == false)
                                                deleteGroups.add(n);
                                        }
                                        // Deletes happen after the scan, so the stored snapshot is
                                        // not changed while it is being iterated.
                                        for(GroupChat d : deleteGroups){
                                            DataModel.getInstance().removeChatNotification(d.getMessageNotification(), 3);
                                            d.delete();
                                        }
                                    } else {
                                        for (GroupChat n : groupList) {
                                            Boolean hasGroup = false;
                                            if(oldGroupList == null || groupList == null)
                                                return;
                                            Log.d(TAG, "old group list " + oldGroupList.size() + ", group list " + groupList.size());
                                            for (GroupChat g : oldGroupList) {
                                                // A null entry also ends the callback silently. A
                                                // non-null entry whose name is null would throw in
                                                // the next line.
                                                if(n == null || g == null)
                                                    return;
                                                if(n.getGroupName().equals(g.getGroupName()))
                                                    hasGroup = true;
                                            }
                                            if (hasGroup == false) {
                                                newGroups.add(n);
                                            }
                                        }
                                    }

                                    // With an observer, it gets the full resolved list and the new
                                    // subset. Without one, each new group's id goes to
                                    // PollingChat.newChatRoom so the room can be joined.
                                    if(mObserver != null) {
                                        Log.d(TAG, "getGroups - finish");
                                        mObserver.onSuccess(groupList, newGroups);
                                    } else {
                                        if(newGroups != null){
                                            Log.d(TAG, "new group join group " + newGroups.size());
                                            for(GroupChat g : newGroups){
                                                Log.d(TAG, "new group " + g.getGroupName());
                                                PollingChat.newChatRoom(g.getGroupId());
                                            }
                                        }

                                    }
                                }
                                @Override
                                public void onError(int errorCode, String errorString) {
                                    Log.d(TAG, "group list onError");
                                    if(mObserver != null){
                                        mObserver.onError(errorCode, errorString);
                                    }
                                }
                            };
                            DataModel.getInstance().getApiCalls().getChatListNames(chatList, groupsObserver);
                        }
                    }
                } catch (IOException e) {
                    if(mObserver != null){
                        mObserver.onError(ExceptionCodes.IOE_CODE, e.toString());
                    }
                    e.printStackTrace();
                } catch (JSONException e) {
                    if(mObserver != null){
                        mObserver.onError(ExceptionCodes.JSON_CODE, e.toString());
                    }
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Deletes a room on the server and then its stored GroupChat row. Success is judged by
     * APIResponse having no error message, not by an empty body. Errors are reported with -1 as
     * the code. The observer must be non-null.
     */
    public void deleteGroup(final String roomName, final ApiObserver observer){

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    String URL = JabberDirectory.deleteGroupChat(roomName);
                    APIResponse response = connectionCall(URL, connectionTypes.DELETE, null, false);
                    if(response.getErrorMessage() != null){
                        observer.onError(-1, response.getErrorMessage());
                    } else {
                        Log.d(TAG, "room deleted");
                        // Matches by the current user from DataModel and by the room name, which
                        // is the group id createGroupChat stores. Only the first match is removed.
                        List<GroupChat> groupList = GroupChat.find(GroupChat.class, "user_id = ? and group_id = ?", "" + DataModel.getInstance().getUserId(), roomName);
                        if(groupList.size() != 0){
                            groupList.get(0).delete();
                        }
                        observer.onSuccess();
                    }
                } catch (IOException e) {
                    observer.onError(ExceptionCodes.IOE_CODE, e.toString());
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Removes the given user from a room on the server, then deletes the local record of that
     * group for the current user. The checks and error codes are the same as in deleteGroup.
     */
    public void removeSelfFromGroup(final String roomName, final String userId, final ApiObserver observer){
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    String URL = JabberDirectory.removeGroupChat(roomName, userId);
                    APIResponse response = connectionCall(URL, connectionTypes.DELETE, null, false);
                    if(response.getErrorMessage() != null){
                        observer.onError(-1, response.getErrorMessage());
                    } else {
                        // The row is keyed by DataModel's current user rather than the userId
                        // argument, so the stored group disappears for whoever is logged in.
                        List<GroupChat> groupList = GroupChat.find(GroupChat.class, "user_id = ? and group_id = ?", "" + DataModel.getInstance().getUserId(), roomName);
                        if(groupList.size() != 0){
                            Log.d(TAG, "group deleted");
                            groupList.get(0).delete();
                        }
                        Log.d(TAG, "removed from group");
                        observer.onSuccess();
                    }
                } catch (IOException e) {
                    observer.onError(ExceptionCodes.IOE_CODE, e.toString());
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Adds a user to a room. Room and user go in the URL and no body is sent, so false drops the
     * Content-Type header. Nothing changes locally; only the observer is told.
     */
    public void addMemberGroup(final String roomName, final String friendUserId, final ApiObserver observer){

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    String URL = JabberDirectory.addMemberGroup(roomName, friendUserId);
                    APIResponse response = connectionCall(URL, connectionTypes.POST, null, false);
                    if(response.getErrorMessage() != null){
                        observer.onError(-1, response.getErrorMessage());
                    } else {
                        Log.d(TAG, "added member group");
                        observer.onSuccess();
                    }
                } catch (IOException e) {
                    observer.onError(ExceptionCodes.IOE_CODE, e.toString());
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    public void setUserName(String user) {
    }

    public void setToken(String token) {
    }

    /**
     * Extracts the status code from a raw reply through JabberCredentials.errorCode. It throws
     * JSONException when the reply cannot be read.
     */
    private int getJabberErrorCode(String response) throws JSONException {
        return JabberCredentials.errorCode(response);
    }

    /**
     * Reports the current statusCode and errorStr, so callers set errorStr first. Does nothing
     * when no listener is set.
     */
    private void throwError() {
        if (this.mOnJabberClassListener != null)
            mOnJabberClassListener.onError(statusCode, errorStr);
    }

    /**
     * Parses credentials first. A JSON failure is reported through throwError, while a
     * NullPointerException is only printed and returns silently. After that, statuses 400, 401 and
     * 404 only set localized error text, and onLogin is still called with the parsed credentials
     * for every status.
     */
    private void processLoginResponse(String response) {
        try {
            credentials =  new JabberCredentials(response);
        }
        catch(JSONException e)
        {
            throwError();

            e.printStackTrace();

            return;
        }catch (NullPointerException e)
        {
            e.printStackTrace();

            return;
        }

        switch(statusCode) {
            case 400:
                errorStr = mContext.getResources().getString(R.string.jabber_nouser);
                break;
            case 401:
                errorStr = mContext.getResources().getString(R.string.jabber_noverify);
                break;
            case 404:
                errorStr = mContext.getResources().getString(R.string.jabber_noserver);
                break;
        }

        if (mOnJabberClassListener != null)
            mOnJabberClassListener.onLogin(credentials);
    }

    /**
     * Reports the credentials of this response; a JSON failure goes through throwError().
     */
    private void processRegisterResponse(String response) {
        try {
            credentials = new JabberCredentials(response);
        } catch (JSONException e) {
            throwError();
            return;
        }
        // The register result is passed on even if its status signals an error; the listener has
        // to inspect the credentials.
        if (mOnJabberClassListener != null)
            mOnJabberClassListener.onRegister(credentials);
    }

    /**
     * Only 200 and 400 lead to a callback. 200 parses credentials and reports YES, 400 reports NO
     * with null credentials, and any other status reports nothing.
     */
    private void processIsRegistered(String response) {
        Log.v("BF","is registered");
        switch (statusCode) {
            case 200:
                try
                {
                    credentials =  new JabberCredentials(response);
                    reg_State = Registration.YES;

                    if(mOnJabberClassListener != null)
                        mOnJabberClassListener.onCheckRegistered(credentials, reg_State);
                }catch(JSONException e){
                    throwError();

                    e.printStackTrace();
                }
                break;
            case 400:
                reg_State = Registration.NO;

                if( mOnJabberClassListener != null)
                    mOnJabberClassListener.onCheckRegistered(null, reg_State);

                break;
        }
    }

    /**
     * A 200 reply is expected to look like {"response":{"users":[…]}}. Entries matching this
     * user's screen name are left out. The list is created lazily, so when no other users remain
     * the listener receives null rather than an empty list.
     */
    private void processOnlineUsers(String response) {
        switch(statusCode) {
            case 200:
                try
                {
                    JSONObject object = new JSONObject(response);

                    JSONArray array = object.getJSONObject("response").getJSONArray("users");

                    ArrayList<JabberUser> users = null;

                    for(int idx=0;idx<array.length();idx++)
                    {
                        JabberUser user = new JabberUser(array.getJSONObject(idx));

                        // screenName must have been set through setScreenName before a non-empty
                        // list arrives, or this comparison fails on null.
                        if(!getScreenName().equals(user.screenName))
                        {
                            if(users==null)
                                users =  new ArrayList<JabberUser>();

                            users.add(user);
                        }
                    }

                    if(mOnJabberClassListener!=null)
                        mOnJabberClassListener.onGotList(users, JabberRequest.Type.GETONLINEUSERS);

                }catch(JSONException e){
                    throwError();

                    e.printStackTrace();
                }
                break;

            // Status 500 and 400 get fixed error texts; any other status passes a null list to
            // onGotList.
            case 500:
                errorStr = "No response from the chat server";
                throwError();
                break;
            case 400:
                errorStr = "Invalid authorisation token";
                throwError();
                break;
            default:

                if(mOnJabberClassListener!=null)
                    mOnJabberClassListener.onGotList(null, JabberRequest.Type.GETONLINEUSERS);


        }
    }

    /**
     * Parses and filters exactly as processOnlineUsers does, but reports under GETBLOCKEDUSERS.
     */
    private void processBlockedUsers(String response) {
        switch(statusCode) {
            case 200:
                try
                {
                    Log.v("BF", "processBlockedUsers: response = " + response);

                    JSONObject object = new JSONObject(response);

                    JSONArray array = object.getJSONObject("response").getJSONArray("users");

                    ArrayList<JabberUser> users = null;

                    for(int idx=0;idx<array.length();idx++)
                    {
                        JabberUser user = new JabberUser(array.getJSONObject(idx));

                        if(!getScreenName().equals(user.screenName))
                        {
                            if(users==null)
                                users =  new ArrayList<JabberUser>();

                            users.add(user);
                        }
                    }

                    if(mOnJabberClassListener!=null)
                        mOnJabberClassListener.onGotList(users, JabberRequest.Type.GETBLOCKEDUSERS);

                }catch(JSONException e){
                    throwError();

                    e.printStackTrace();
                }
                break;

            case 500:
                errorStr = "No response from the chat server";
                throwError();
                break;
            case 400:
                errorStr = "Invalid authorisation token";
                throwError();
                break;
            default:

                if(mOnJabberClassListener!=null)
                    mOnJabberClassListener.onGotList(null, JabberRequest.Type.GETBLOCKEDUSERS);


        }
    }

    /**
     * Same parsing, screen-name filtering and status handling as the other list handlers. The list
     * is reported under the same type tag as processBlockedUsers.
     */
    private void processFriendRequests(String response) {
        switch(statusCode) {
            case 200:
                try
                {
                    Log.v("BF", "processBlockedUsers: response = " + response);

                    JSONObject object = new JSONObject(response);

                    JSONArray array = object.getJSONObject("response").getJSONArray("users");

                    ArrayList<JabberUser> users = null;

                    for(int idx=0;idx<array.length();idx++)
                    {
                        JabberUser user = new JabberUser(array.getJSONObject(idx));

                        if(!getScreenName().equals(user.screenName))
                        {
                            if(users==null)
                                users =  new ArrayList<JabberUser>();

                            users.add(user);
                        }
                    }

                    if(mOnJabberClassListener!=null)
                        mOnJabberClassListener.onGotList(users, JabberRequest.Type.GETBLOCKEDUSERS);

                }catch(JSONException e){
                    throwError();

                    e.printStackTrace();
                }
                break;

            case 500:
                errorStr = "No response from the chat server";
                throwError();
                break;
            case 400:
                errorStr = "Invalid authorisation token";
                throwError();
                break;
            default:

                if(mOnJabberClassListener!=null)
                    mOnJabberClassListener.onGotList(null, JabberRequest.Type.GETBLOCKEDUSERS);


        }
    }

    /**
     * A 200 reply is only checked for valid JSON, and success produces no listener call. Only a
     * parse failure or status 500 or 400 reaches the listener, through throwError.
     */
    private void processBlockUser(String response) {
        switch(statusCode) {
            case 200:
                try
                {
                    JSONObject object = new JSONObject(response);

                }catch(JSONException e){
                    throwError();

                    e.printStackTrace();
                }
                break;

            case 500:
                errorStr = "No response from the chat server";
                throwError();
                break;
            case 400:
                errorStr = "Invalid authorisation token";
                throwError();
                break;
        }
    }

    /**
     * Handled like processBlockUser: success is silent, while a parse failure or status 500 or 400
     * goes through throwError.
     */
    private void processUnBlockUser(String response) {
        switch(statusCode) {
            case 200:
                try
                {
                    JSONObject object = new JSONObject(response);

                }catch(JSONException e){
                    throwError();

                    e.printStackTrace();
                }
                break;

            case 500:
                errorStr = "No response from the chat server";
                throwError();
                break;
            case 400:
                errorStr = "Invalid authorisation token";
                throwError();
                break;
        }
    }

    /**
     * Parses and filters like the other list handlers. Here 401 maps to the authorisation text and
     * 400 to the no-response text, and any other non-200 status sends a null list.
     */
    private void processAllUsers(String response) {
        switch(statusCode) {
            case 200:

                try
                {
                    JSONObject object = new JSONObject(response);

                    JSONArray array = object.getJSONObject("response").getJSONArray("users");

                    ArrayList<JabberUser> users = null;

                    for(int idx=0;idx<array.length();idx++)
                    {
                        JabberUser user = new JabberUser(array.getJSONObject(idx));

                        if(!getScreenName().equals(user.screenName))
                        {
                            if(users==null)
                                users =  new ArrayList<JabberUser>();

                            users.add(user);
                        }
                    }

                    if(mOnJabberClassListener!=null)
                        mOnJabberClassListener.onGotList(users, JabberRequest.Type.GETALLUSERS);

                }catch(JSONException e){
                    throwError();

                    e.printStackTrace();
                }
                break;

            case 401:
                errorStr = "Invalid authorisation token";
                throwError();
                break;
            case 400:
                errorStr = "No response from the chat server";
                throwError();
                break;
            default:

                if(mOnJabberClassListener!=null)
                    mOnJabberClassListener.onGotList(null, JabberRequest.Type.GETALLUSERS);


        }
    }

    /**
     * Builds a request for the URL and type and attaches a completion callback. The callback
     * derives statusCode from a non-empty reply and then routes the reply to the handler for its
     * type. Each handler reads the shared statusCode, so it must be set before dispatch.
     */
    private JabberRequest getJabberRequest(final String url, JabberRequest.Type type) {
        JabberRequest jabber = new JabberRequest();

        jabber.setUrl(url);
        jabber.setRequestType(type);

        jabber.setOnJabberRequestCompleteListener(new JabberRequest.OnJabberRequestCompleteListener() {

            @Override
            public void onJabberRequestComplete(JabberRequest request) {
                // Reset for every completion, so a null or empty reply reaches its handler with -1
                // and falls to the default or unmatched case.
                statusCode = -1;

                JabberRequest.Type type = request.getRequestType();
                String response = request.getJabberResponse();

                if(response!=null && !response.equals(""))
                {
                    Log.v("BF","on req. completed = " + response);

                    try {
                        // If no code can be read, the error is reported and dispatch is skipped,
                        // so the handler never sees the reply.
                        statusCode = getJabberErrorCode(response);
                    } catch (JSONException e) {
                        throwError();
                        e.printStackTrace();
                        return;
                    }
                }

                switch(type) {
                    case LOGIN:
                        processLoginResponse(response);
                        break;
                    case REGISTER:
                        processRegisterResponse(response);
                        break;
                    case ISREGISTERED:
                        processIsRegistered(response);
                        break;
                    case GETONLINEUSERS:
                        Log.v("BF","RESPONSE: " + response);
                        processOnlineUsers(response);
                        break;
                    case GETALLUSERS:
                        processAllUsers(response);
                        break;
                    case BLOCKUSER:
                        processBlockUser(response);
                        break;
                    case REMOVEBLOCK:
                        processUnBlockUser(response);
                        break;
                    case GETBLOCKEDUSERS:
                        processBlockedUsers(response);
                        break;
                    case FRIENDREQUESTS:
                        processFriendRequests(response);
                        break;

                }
            }

        });

        return jabber;
    }

    public void login() {
    }

    /**
     * Listener-path registration. It sends the same three fields as the threaded register, passing
     * the body as a JSON string. The result comes back through processRegisterResponse and
     * onRegister, not through a return value.
     */
    public void register(String username, String password, String name){
        JabberRequest jabber;
        JSONObject registerObject = new JSONObject();
        String url;
        try {
            registerObject.put("password", password);
            registerObject.put("username", username);
            registerObject.put("name", name);
            url = JabberDirectory.register();
            jabber = getJabberRequest(url, JabberRequest.Type.REGISTER);
            jabber.run(registerObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for online users through the listener path. The result arrives through
     * processOnlineUsers as onGotList with GETONLINEUSERS. credentials must already be set.
     */
    public void getOnlineUsers() {
        String.format("getOnlineUsers/%s", credentials.token);
        String url = "dfgfdghrthfh";
        JabberRequest jabber = getJabberRequest(url, JabberRequest.Type.GETONLINEUSERS);
        jabber.run(null);
    }

    /**
     * Same pattern as getOnlineUsers; the result is handled by processBlockedUsers.
     */
    public void getBlockedUsers() {
        String.format("getBlockedUsers/%s", credentials.token);
        String url = "dfgfdghrthfh";
        JabberRequest jabber = getJabberRequest(url, JabberRequest.Type.GETBLOCKEDUSERS);
        jabber.run(null);
    }

    /**
     * Same pattern; processAllUsers handles the reply and reports GETALLUSERS.
     */
    public void getAllUsers() {
        String.format("getAllUsers/%s", credentials.token);
        String url = "dfgfdghrthfh";
        JabberRequest jabber = getJabberRequest(url, JabberRequest.Type.GETALLUSERS);
        jabber.run(null);
    }

    /**
     * Sends the block request without a body. processBlockUser reports failures only.
     */
    public void blockUser(String userName) {
        String.format("blockUser/%s/%s", credentials.token, userName);
        String url = "dfgfdghrthfh";
        JabberRequest jabber = getJabberRequest(url, JabberRequest.Type.BLOCKUSER);
        jabber.run(null);
    }

    /**
     * The unblock counterpart, handled by processUnBlockUser, which reports failures only.
     */
    public void unBlockUser(String userName) {
        String.format("removeBlock/%s/%s", credentials.token, userName);
        String url = "dfgfdghrthfh";
        JabberRequest jabber = getJabberRequest(url, JabberRequest.Type.REMOVEBLOCK);
        jabber.run(null);
    }

    /**
     * Callbacks for the listener path. They are called from whatever thread completes the
     * JabberRequest.
     */
    public interface OnJabberClassListener
    {
        public void onLogin(JabberCredentials credentials);
        public void onRegister(JabberCredentials credentials);
        public void onError(int statusCode, String errorString);
        public void onCheckRegistered(JabberCredentials credentials, Registration reg_State);
        /**
         * object is an ArrayList of JabberUser with this user's entry removed, or null when the
         * list is empty or the status is not handled.
         */
        public void onGotList(Object object, JabberRequest.Type type);
    }

    public OnJabberClassListener getOnJabberClassListener() {
        return mOnJabberClassListener;
    }

    /**
     * Passing null turns off reporting, since every call site checks the listener before using it.
     */
    public void setOnJabberClassListener(OnJabberClassListener mOnJabberClassListener) {
        this.mOnJabberClassListener = mOnJabberClassListener;
    }

    public Registration getReg_State() {
        return reg_State;
    }

    public void setReg_State(Registration reg_State) {
        this.reg_State = reg_State;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Tri-state result of the registration check; UNKNOWN until a 200 or 400 is handled.
     */
    public enum Registration
    {
        YES, NO, UNKNOWN
    }

    /**
     * Chooses which URLConnection method connectionCall uses.
     */
    public enum connectionTypes {POST, PUT, DELETE, GET}

    /**
     * Sends the request with the verb named by type. Only POST and PUT pass the body; GET and
     * DELETE ignore postBody, so null is fine for them. IOException propagates to the calling
     * thread's handler.
     */
    private APIResponse connectionCall(String URL, connectionTypes type, JSONObject postBody, Boolean contentTypeAvail) throws IOException {
        String response = null;
        APIResponse apiResponse;
        switch (type){
            case POST:
                response = mConnection.post(URL, postBody, getHeaderParams(contentTypeAvail));
                break;
            case PUT:
                response = mConnection.put(URL, postBody, getHeaderParams(contentTypeAvail));
                break;
            case GET:
                response = mConnection.get(URL, getHeaderParams(contentTypeAvail));
                break;
            case DELETE:
                response = mConnection.delete(URL, getHeaderParams(contentTypeAvail));
                break;
        }
        // The raw reply string is wrapped as is. Deciding whether it is an error, and which code
        // it carries, is left to APIResponse.
        apiResponse = new APIResponse(response);
        return apiResponse;
    }

    /**
     * Builds a new header list for each call. Content-Type is added only when the flag is true,
     * and Authorization is always sent with the fixed chat API token from Values.
     */
    private List<NameValuePair> getHeaderParams(Boolean contentTypeAvail){
        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        if(contentTypeAvail){
            headerParams.add(new BasicNameValuePair("Content-Type", "application/json"));
        }

        headerParams.add(new BasicNameValuePair("Authorization", Values.CHAT_API_TOKEN));
        return headerParams;
    }

}
