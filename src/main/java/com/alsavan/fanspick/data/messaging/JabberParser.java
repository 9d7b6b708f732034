/*
 * Turns chat server JSON for rosters, incoming friend requests and chat rooms into model objects,
 * saving new entries to the local database for the current user. The server sends a list field
 * either as an array or, for one entry, as a bare object, so each parser tries the array form
 * first and falls back to the object form. Every entry gets a picture URL from the S3 client for
 * key userId + ".jpg", where userId is the address with "@kodkod" removed. Room parsing calls
 * JabberManager to mark which members are confirmed friends, so that manager's friend cache
 * affects the result.
 */
package com.alsavan.fanspick.data.messaging;

import android.content.Context;

import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.objects.FriendRequest;
import com.alsavan.fanspick.objects.Friends;
import com.alsavan.fanspick.objects.GroupChat;
import com.alsavan.library.tools.Log;
import com.amazonaws.services.s3.AmazonS3Client;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JabberParser {

	private String TAG = "JabberParser";

	/**
	 * The context is not used.
	 */
	public JabberParser(Context context){

	}

	/**
	 * Returns only roster items without a received invite. For example, jid "42@kodkod" gives user
	 * id "42" and picture key "42.jpg".
	 */
	public List<Friends> parseFriends(String response) throws JSONException{
		List<Friends> friendList = new ArrayList<Friends>();
		JSONObject friendsObject = new JSONObject(response);
		JSONArray friendsArray = null;
		JSONObject friendObject = null;
		try {
			// getJSONArray throws when rosterItem is a single object, which sends control to the
			// catch block. An exception inside the loop also lands there, where getJSONObject then
			// throws and the error reaches the caller.
			friendsArray = friendsObject.getJSONArray("rosterItem");
			for(int i = 0; i < friendsArray.length(); i++) {
				friendObject = friendsArray.getJSONObject(i);

				String Jid = friendObject.optString("jid");
				String userId = Jid.replace("@kodkod", "");
				String userName = friendObject.optString("name");

				Boolean confirmedFriend = false;
				Boolean requestFriend = false;

				String subscriptionType = friendObject.optString("subscriptionType");
				// Only subscriptionType "3" marks a confirmed friend; any other value or a missing
				// key leaves it false.
				if(subscriptionType.equals("3")){
					confirmedFriend = true;
				}
				String receivedInvite =  friendObject.optString("receivedInvite");
				if(receivedInvite.equals("1")){
					requestFriend = true;
				}

				AmazonS3Client s3Client =  DataModel.getInstance().getAmazonS3Client();
				String url = s3Client.getResourceUrl("fanspickusers", userId + ".jpg");

				// Entries with receivedInvite "1" are left out of the result and are not saved.
				if(!requestFriend){
					Friends newPerson = new Friends("" + DataModel.getInstance().getUserId(), userId, Jid, userName, url, confirmedFriend, requestFriend);
					// Saves only if the current user has no row for this friend id. The list still
					// gets the new unsaved object, so an existing row's fields are not refreshed.
					List<Friends> friendsList = Friends.find(Friends.class, "main_user_id = ? and user_id = ?", "" + DataModel.getInstance().getUserId(), ""+ userId);
					if(friendsList.size()==0){
						Log.d(TAG, "friend saved " + newPerson.getFriendName());
						newPerson.save();
					}
					friendList.add(newPerson);
				}
			}
		} catch (JSONException e){
			// a single roster item comes as an object instead of an array
			friendObject = friendsObject.getJSONObject("rosterItem");

			String Jid = friendObject.optString("jid");
			String userId = Jid.replace("@kodkod", "");
			String userName = friendObject.optString("name");

			Boolean confirmedFriend = false;
			Boolean requestFriend = false;

			String subscriptionType = friendObject.optString("subscriptionType");
			if(subscriptionType.equals("3")){
				confirmedFriend = true;
			}
			String receivedInvite =  friendObject.optString("receivedInvite");
			if(receivedInvite.equals("1")){
				requestFriend = true;
			}

			AmazonS3Client s3Client =  DataModel.getInstance().getAmazonS3Client();
			String url = s3Client.getResourceUrl("fanspickusers", userId + ".jpg");

			if(!requestFriend) {
				Friends newPerson = new Friends("" + DataModel.getInstance().getUserId(), userId, Jid, userName, url, confirmedFriend, requestFriend);
				List<Friends> friendsList = Friends.find(Friends.class, "main_user_id = ? and user_id = ?", "" + DataModel.getInstance().getUserId(), "" + userId);
				if(friendsList.size() == 0){
					Log.d(TAG, "friend saved " + newPerson.getFriendName());
					newPerson.save();
				}
				friendList.add(newPerson);
			}
		}

		return friendList;
	}

	/**
	 * Builds a request for every rosterItem, with no filtering on subscription or invite fields. A
	 * request is saved only when no row has the same jid for this user, and the list gets the new
	 * object either way.
	 */
	public List<FriendRequest> parseFriendsRequest(String response) throws JSONException{
		List<FriendRequest> friendsRequest = new ArrayList<>();
		JSONObject friendsObject = new JSONObject(response);
		JSONArray friendsArray = null;
		JSONObject friendObject = null;

		try {
			friendsArray = friendsObject.getJSONArray("rosterItem");
			for(int i = 0; i < friendsArray.length(); i++) {
				friendObject = friendsArray.getJSONObject(i);


				String Jid = friendObject.optString("jid");
				String userId = Jid.replace("@kodkod", "");
				String userName = friendObject.optString("name");

				AmazonS3Client s3Client =  DataModel.getInstance().getAmazonS3Client();
				String url = s3Client.getResourceUrl("fanspickusers", userId + ".jpg");

				int userNo = DataModel.getInstance().getUserId();
				FriendRequest request = new FriendRequest("" + userNo, Jid, userName, url);

				List<FriendRequest> requestList = FriendRequest.find(FriendRequest.class, "request_user_jID = ? and user_id = ?" , ""+ Jid, ""+ userNo);
				if(requestList.size() == 0){
					request.save();
				}
				friendsRequest.add(request);
			}
		} catch (JSONException e){
			// Single-object form; a missing rosterItem throws JSONException to the caller.
			friendObject = friendsObject.getJSONObject("rosterItem");

			String Jid = friendObject.optString("jid");
			String userId = Jid.replace("@kodkod", "");
			String userName = friendObject.optString("name");

			AmazonS3Client s3Client =  DataModel.getInstance().getAmazonS3Client();
			String url = s3Client.getResourceUrl("fanspickusers", userId + ".jpg");

			int userNo = DataModel.getInstance().getUserId();
			FriendRequest request = new FriendRequest("" + userNo, Jid, userName, url);

			List<FriendRequest> requestList = FriendRequest.find(FriendRequest.class, "request_user_jID = ? and user_id = ?" , ""+ Jid, ""+ userNo);
			if(requestList.size() == 0){
				request.save();
			}
			friendsRequest.add(request);
		}

		return friendsRequest;
	}

	public List<GroupChat> parseGroupList(String response) throws JSONException {
		List<GroupChat> chatIntroList = new ArrayList<GroupChat>();
		GroupChat newChat =  null;
		JSONObject responseObject = new JSONObject(response);
		JSONArray chatArray = null;
		JSONObject chatRoomObject = null;
		try{
			// optJSONArray gives null for an object or a missing key, so length() throws and the
			// catch handles that case.
			chatArray = responseObject.optJSONArray("chatRoom");
			for(int i = 0; i < chatArray.length(); i++){
				chatRoomObject =  chatArray.optJSONObject(i);
				newChat =  parseChatRoom(chatRoomObject);
				if(newChat != null) {
					chatIntroList.add(newChat);
				}
			}
		}catch(Exception e){
			// a single room comes as an object; no rooms, or a list that failed, give none
			chatRoomObject = responseObject.optJSONObject("chatRoom");
			newChat = chatRoomObject == null ? null : parseChatRoom(chatRoomObject);
			if(newChat != null) {
				chatIntroList.add(newChat);
			}
		}
		return chatIntroList;
	}

	/**
	 * Returns null for a skipped room; otherwise returns the saved or updated GroupChat for the
	 * current user.
	 */
	public GroupChat parseChatRoom(JSONObject chatRoomObject){
		AmazonS3Client s3Client =  DataModel.getInstance().getAmazonS3Client();
		String roomId = chatRoomObject.optString("roomName");
		String roomName = chatRoomObject.optString("naturalName");
		String roomDescription = chatRoomObject.optString("description");
		String date = chatRoomObject.optString("modificationDate");

		// Natural names over 25 characters are hidden when equal to the description and shown as
		// "Chat" otherwise. For example, a 30-character name with a different description becomes
		// "Chat".
		if(roomName.length() > 25){
			if(roomName.equals(roomDescription)){
				return null;
			} else{ roomName = "Chat";}
		}

		// Takes one owner address from owners.owner; its picture URL also becomes the room's
		// picture.
		JSONObject ownersArray = chatRoomObject.optJSONObject("owners");
  		String  owner = ownersArray.optString("owner");
		String ownerId = owner.replace("@kodkod", "");
		String url = s3Client.getResourceUrl("fanspickusers", ownerId + ".jpg");

		ArrayList<Friends> membersList = new ArrayList<Friends>();
		JSONObject memberObject = chatRoomObject.optJSONObject("members");
		// member may be one string or an array. The owner is appended as the last member, but only
		// when a members object exists.
		if(memberObject != null){
			JSONArray membersArray = memberObject.optJSONArray("member");
			if(membersArray == null){
				String jId = memberObject.optString("member");
				String userId = jId.replace("@kodkod", "");
				String userUrl = s3Client.getResourceUrl("fanspickusers", userId + ".jpg");
				// Members get no display name and a null request flag. The confirmed flag comes
				// from JabberManager's confirmed friends, which stay empty until its friend list
				// is loaded.
				Friends newPerson = new Friends(""+ DataModel.getInstance().getUserId(), ""+userId, userId + "@kodkod", null, userUrl, JabberManager.getInstance().isPersonFriend("" + userId), null);
				membersList.add(newPerson);
			}else if(membersArray != null){
				for(int j = 0; j < membersArray.length(); j++){
					String jId = membersArray.optString(j);
					String userId = jId.replace("@kodkod", "");
					String userUrl = s3Client.getResourceUrl("fanspickusers", userId + ".jpg");
					Friends newPerson = new Friends(""+ DataModel.getInstance().getUserId(), ""+userId, userId + "@kodkod", null, userUrl, JabberManager.getInstance().isPersonFriend("" + userId), null);
					membersList.add(newPerson);
				}
			}

			Friends ownerFriend = new Friends(""+ DataModel.getInstance().getUserId(), ownerId, ownerId + "@kodkod", null, url, JabberManager.getInstance().isPersonFriend("" + ownerId), null);
			membersList.add(ownerFriend);
		}

		int userId =  DataModel.getInstance().getUserId();


		GroupChat groupChat = new GroupChat("" + userId, roomId, url , roomName, ownerId, roomDescription, date, membersList);
		// These flags are set only on the new object. When a row already exists, that row is
		// returned instead and keeps its stored flags.
		groupChat.setNewMessages(false);
		groupChat.setMessageNotification(0, true);
		// An existing row for this room and user gets only its name, description and members
		// updated.
		List<GroupChat> groupList = GroupChat.find(GroupChat.class, "group_id = ? and user_id = ?", "" + roomId, "" +userId);
		if(groupList.size() ==0 ) {
			groupChat.save();
		}else{
			GroupChat groupChatData = groupList.get(0);
			groupChatData.setGroupName(roomName);
			groupChatData.setGroupDescription(roomDescription);
			groupChatData.setMembersList(membersList);
			groupChatData.save();
			groupChat = groupChatData;
		}
		return groupChat;
	}

}
