/*
 * Stores a group chat for the Sugar ORM: its name, picture, owner, description, members and
 * messages, plus a count of unread notifications. The member and message lists are marked @Ignore,
 * so each is also kept as a Gson JSON string. The getters rebuild a list from its string the first
 * time it is asked for after loading, making one S3 lookup per member or message. getUserId and
 * getUsername translate between member names and ids, falling back to the signed-in user held by
 * DataModel.
 */
package com.alsavan.fanspick.objects;

import com.alsavan.fanspick.data.DataModel;
import com.alsavan.library.tools.Log;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupChat extends SugarRecord<GroupChat> {

    Boolean mNewMessages = false;

    String userId, groupId, mGroupPic, mGroupName, mGroupOwner, mGroupDescription, mDate;


    /**
     * Set by checkProfile from the owner's picture, not from mGroupPic.
     */
    Boolean mHasGroupPic;

    @Ignore
    List<Friends> mMembersList;
    /**
     * JSON copy of the members list, rewritten by the constructor and setMembersList; it is what
     * survives a save and reload.
     */
    String mMembersString;

    @Ignore List<Conversation> mConversationList;
    String mConversationString;


    int mMessageNotifications;


    private Gson mGson = new GsonBuilder().create();

    public GroupChat() {
    }

    public GroupChat(String userId, String groupId, String groupPic, String groupName, String groupOwner, String groupDescription, String date, List<Friends> membersList) {


        this.userId = userId;
        this.groupId = groupId;
        mGroupPic = groupPic;
        mGroupName = groupName;
        mGroupOwner = groupOwner;
        mGroupDescription = groupDescription;
        mDate = date;
        mMembersList = membersList;
        mMembersString = mGson.toJson(mMembersList);

        // Looks up the owner's picture, keyed by mGroupOwner plus ".jpg", so it needs the owner
        // set first.
        checkProfile();
    }

    public void checkProfile() {

        try {

            AmazonS3Client client = DataModel.getInstance().getAmazonS3Client();

            S3Object object = client.getObject("fanspickusers", mGroupOwner + ".jpg");
            object.getObjectMetadata();
            object.close();

            mHasGroupPic = true;
        } catch (Exception e) {
            mHasGroupPic = false;
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public void setMembersList(List<Friends> membersList) {
        mMembersList = membersList;
        mMembersString = mGson.toJson(membersList);

    }

    public void setConversationList(List<Conversation> conversationList){

        mConversationList = conversationList;

        // A null or empty list updates only the in-memory list and keeps the previous JSON string.
        if(mConversationList!=null && mConversationList.size()!=0) {
            if(mConversationString!=null){
                mConversationString = null;
            }
            mConversationString = mGson.toJson(mConversationList);
        }
    }

    public String getGroupPic() {
        return mGroupPic;
    }

    public String getGroupName() {
        return mGroupName;
    }


    public String getGroupOwner() {

        // Strips "@kodkod" when the owner holds an "@" and writes the result back to mGroupOwner,
        // so later calls and a later save see the shorter id; for example, "7@kodkod" becomes "7".
        if(mGroupOwner.contains("@")) {
            String userId = mGroupOwner.replace("@kodkod", "");
            mGroupOwner = userId;
        }

        return mGroupOwner;
    }

    public void setGroupPic(String pic) {
        mGroupPic = pic;
    }

    public void setGroupName(String name) {
        mGroupName = name;
    }

    public void setGroupDescription(String description) {
        mGroupDescription = description;
    }


    public String getGroupDescription() {
        return mGroupDescription;
    }

    public String getDate() {
        return mDate;
    }


    public List<Friends> getMembersList() {
        // The list is null after a reload because it is not stored, so it is rebuilt from
        // mMembersString using Gson's field names as keys.
        if (mMembersList == null) {

            AmazonS3Client amazonS3Client = DataModel.getInstance().getAmazonS3Client();

            List<Friends> membersList = new ArrayList<>();
            try {
                JSONArray membersArray = new JSONArray(mMembersString);
                for (int i = 0; i < membersArray.length(); i++) {
                    JSONObject friendsObject = membersArray.getJSONObject(i);
                    // Each member's picture is replaced by the S3 resource URL for userId plus
                    // ".jpg", and each new Friends runs its own S3 picture check.
                    String userPic = amazonS3Client.getResourceUrl("fanspickusers", friendsObject.optString("userId") + ".jpg");
                    Friends friends = new Friends("" + DataModel.getInstance().getUserId(), friendsObject.optString("userId"), friendsObject.optString("JId"), friendsObject.optString("name"), userPic, friendsObject.optBoolean("confirmedFriend"), null);
                    membersList.add(friends);
                }


            } catch (Exception e) {
                // Any failure, such as a malformed or missing string, is only logged; members
                // parsed before it are kept, and the partial or empty list is cached.
                Log.d("GroupChat", "exception error " + e.toString());
            }

            mMembersList = membersList;
        }
        return mMembersList;
    }

    public List<Conversation> getConversationList() {

        if(mConversationList==null) {

            Log.d("GroupChat", "conversation json " +mConversationString);

            List<Conversation> conversationList = new ArrayList<>();

            try {
                JSONArray conversationArray = new JSONArray(mConversationString);

                for (int i = 0; i < conversationArray.length(); i++) {

                    JSONObject conversationObject = conversationArray.getJSONObject(i);
                    String userId =conversationObject.optString("mUserId");

                    AmazonS3Client amazonS3Client = DataModel.getInstance().getAmazonS3Client();
                    String userProfilePic = amazonS3Client.getResourceUrl("fanspickusers", userId + ".jpg");


                    // The date is passed as null and filled from its text on the next line; if
                    // that text does not parse, the message keeps a null date.
                    Conversation conversation = new Conversation(conversationObject.optString("mId"), conversationObject.optString("mUserId"), userProfilePic, conversationObject.optString("mUser"), conversationObject.optBoolean("mIsUser"), conversationObject.optString("mMessage"), null);

                    conversation.setDate(conversationObject.optString("mDate"));

                    conversationList.add(conversation);
                }

            } catch (Exception e) {
                Log.d("GroupChat", "exception error " + e.toString());
            }

            mConversationList = conversationList;
        }

        return mConversationList;
    }

    public String getUserId(String username){

        String userId = null;

        // Matches by substring, so "Sam" finds a member named "Samuel", and the first match in
        // list order wins. Only when no member matches is the signed-in user's name compared, this
        // time exactly.
        for(Friends f : getMembersList()){
            if(f.getFriendName().contains(username)){
                userId=f.getFriendUserId();
                break;
            }
        }

        if(userId == null && username.equals(DataModel.getInstance().getUserData().getName())) {
            userId = DataModel.getInstance().getUserId()+"";
        }

        return userId;
    }


    /**
     * Tries, in order, a member whose id equals user, a member whose name contains user, the
     * signed-in user's exact name, then the signed-in user's id; it returns null if none match.
     */
    public String getUsername(String user) {

        String userName = null;

        for (Friends f : getMembersList()) {
            if (f.getFriendUserId().equals(user)) {
                userName = f.getFriendName();
                break;
            }
        }

        if(userName == null) {
            for (Friends f : getMembersList()) {
                if (f.getFriendName().contains(user)) {
                    userName = f.getFriendName();
                    break;
                }
            }
        }

        if(userName == null && user.equals(DataModel.getInstance().getUserData().getName())) {
            userName = DataModel.getInstance().getUserData().getName();
        }

        if(userName == null && user.equals(DataModel.getInstance().getUserId()+"")) {
            userName = DataModel.getInstance().getUserData().getName();
        }

        return userName;
    }

    public Boolean getNewMessage() {
        return mNewMessages;
    }

    public void setNewMessages(Boolean newMessages){
        mNewMessages = newMessages;
    }

    public int getMessageNotification() {
        return mMessageNotifications;
    }


    /**
     * With delete, the count replaces the stored total; otherwise it is added, so 3 stored plus 2
     * gives 5, and from 0 the result is just the count.
     */
    public void setMessageNotification(int count, boolean delete) {
        if (delete) {
            mMessageNotifications = count;
        } else {
            if (mMessageNotifications != 0)
                mMessageNotifications = mMessageNotifications + count;
            else
                mMessageNotifications = count;
        }
    }

    public void increaseMessageNotification(){
        mMessageNotifications++;
    }

    public boolean hasGroupPic() {
        return mHasGroupPic;
    }


}
