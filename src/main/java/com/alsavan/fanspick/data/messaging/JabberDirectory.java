/*
 * Builds the REST URLs for the chat server's user, roster and chat room endpoints by joining a
 * fixed base with path segments and user or room names. It also holds header names and values,
 * plus format strings for other calls. Every URL method starts from HOST, which is the server host
 * from Values on port 9090 under the plugin API path. Names are joined as given, with no encoding.
 */
package com.alsavan.fanspick.data.messaging;

import com.alsavan.fanspick.data.Values;

public class JabberDirectory {

    private static final String HOST = "http://" + Values.SERVER_HOST + ":9090/plugins/restapi/v1/";
    private static final String TYPE = "http://";
    public static String ALLUSERS;
    public static String ISREGISTERED;
    public static String BLOCK;
    public static String UNBLOCK;
    public static String ALLBLOCKED;
    public static String ONLINE;
    public static String LOGIN;
    public static String REGISTER;
    /**
     * The segments below are joined after HOST and a username. For username u1, addFriend gives
     * HOST + "users/u1/roster/".
     */
    public static String USERS = "users/";
    public static String ADDFRIEND = "/roster/";
    public static String GETFRIENDS = "/roster/";
    public static String FRIENDREQUESTS = "/roster/friendrequests";
    public static String SETFRIENDREQUEST = "/roster/handleinvite/";
    public static String REMOVEFRIEND = "/roster/";
    //Extras
    public static final String DOMAIN = "kodkod";
    public static final String Header_OS = "platform";
    public static final String Value_OS = "Android";
    public static final String Header_Version = "version";
    public static final String Value_Version = "1.0";
    //Chat
    public static String CREATEGROUPCHAT = "chatrooms/";
    public static String REMOVESELFGROUPCHAT;
    public static String GETGROUPS = "chatrooms/roomslist/";
    public static String MEMBERS = "/members/";
    public static String ADDFRIENDSGROUPCHAT;
    //url formats
    public static final String allUsers_Url = "getAllUsers/%s";
    public static final String block_Url = "blockUser/%s/%s";
    public static final String blockedUsers_Url = "getBlockedUsers/%s";
    public static final String isRegistered_Url = "isRegistered/%s";
    public static final String login_Url = "login/%s/%s";
    public static final String online_Url = "getOnlineUsers/%s";
    public static final String unblock_Url = "removeBlock/%s/%s";
    //urls

    public static String register() {
        return HOST + USERS;
    }

    /**
     * Gives the same URL as getFriends for the same username.
     */
    public static String addFriend(String username) {
        return HOST + USERS + username + ADDFRIEND;
    }

    public static String getFriends(String username) {
        return HOST + USERS + username + GETFRIENDS;
    }

    public static String removeFriend(String username, String usernameJID) {
        return HOST + USERS + username + REMOVEFRIEND + usernameJID;
    }

    public static String friendRequests(String username) {
        return HOST + USERS + username + FRIENDREQUESTS;
    }

    public static String setFriendRequest(String username, String jids) {
        return HOST + USERS + username + SETFRIENDREQUEST + jids;
    }

    /**
     * Gives the same URL as setFriendRequest for the same arguments.
     */
    public static String removeFriendRequest(String username, String jID) {
        return HOST + USERS + username + SETFRIENDREQUEST + jID;
    }

    public static String createGroupChat() {
        return HOST + CREATEGROUPCHAT;
    }

    /**
     * For room r1, this gives HOST + "chatrooms/r1".
     */
    public static String deleteGroupChat(String roomName) {
        return HOST + CREATEGROUPCHAT + roomName;
    }

    /**
     * Gives the same URL as addMemberGroup for the same arguments, e.g. HOST +
     * "chatrooms/r1/members/u1".
     */
    public static String removeGroupChat(String roomName, String username) {
        return HOST + CREATEGROUPCHAT + roomName + MEMBERS + username;
    }

    public static String addMemberGroup(String roomName, String username) {
        return HOST + CREATEGROUPCHAT + roomName + MEMBERS + username;
    }

    public static String getGroupList(String username) {
        return HOST + GETGROUPS + username;
    }

}
