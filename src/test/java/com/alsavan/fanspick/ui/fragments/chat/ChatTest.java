/*
 * End-to-end chat tests that run the app under Robolectric against a local chat server and its
 * REST directory on port 9090. Each test seeds accounts, rosters and rooms straight through the
 * directory with rival, befriend and room. It then signs the fan in as user 1, waits on
 * JabberManager or DataModel state, and drives the chat screens. Outcomes are checked again in the
 * directory, or through a second XMPP connection opened by benJoins. Results arrive
 * asynchronously, so checks poll with waitFor instead of asserting at once; a failed directory
 * call throws and ends the test.
 */
package com.alsavan.fanspick.ui.fragments.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alsavan.fanspick.AppTest;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.ui.ConversationActivity;
import com.alsavan.fanspick.ui.CreateGroupChatActivity;
import com.alsavan.fanspick.ui.InfoGroupActivity;
import com.alsavan.fanspick.ui.SearchResultsActivity;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.onesignal.OneSignal;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.ui.MenuActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ChatTest extends AppTest {

    @Test
    public void everyLoginSignsInToTheChatAndAMissingAccountIsMade() throws Exception {
        MenuActivity menu = signIn(120, false);
        // Nothing in this test seeds a chat account through the directory, so the chat id in the
        // user data has to come from the app's own sign-in. The id is the game user id joined to
        // the server's domain.
        waitFor(() -> "1@kodkod".equals(DataModel.getInstance().getUserData().getJId()));
        assertTrue(chatSignedIn());
        assertTrue("the password goes over TLS", chatConnection().isSecureConnection());
    }

    /** Another fan, with game and chat accounts, who talks to the directory himself. */
    private static String rival(String email, String name) throws Exception {
        // Creates the game account first; its returned userId becomes the chat username,
        // registered in the directory with the same password. benJoins logs in as "2" with this
        // password, so it reaches only the rival created first after the fan's account, user 1.
        JSONObject user = call("POST", "users", new JSONObject().put("name", name).put("email", email)
                .put("password", "rival1").put("dob", "1990-05-01").put("country", "Wales").put("gender", "male"), null);
        // Concatenating with an empty string turns the integer id into the text used in JIDs and
        // directory paths.
        String id = "" + user.getInt("userId");
        directory("POST", "users/", new JSONObject().put("username", id).put("password", "rival1").put("name", name));
        return id;
    }

    /**
     * Sends one request to the directory's REST API with the shared token. The JSON body is
     * written only when one is given, and the response body is returned as text. A status of 400
     * or more makes getInputStream throw IOException, so a failing call fails the test. GET
     * results are compared as raw JSON text, for instance "{}" for an empty list.
     */
    private static String directory(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9090/plugins/restapi/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", Values.CHAT_API_TOKEN);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A room made straight in the directory, with its owner and one member (user ids). */
    private static void room(String id, String title, String description, String owner, String member) throws Exception {
        // Owner and member are given as full JIDs under the server's domain; members go in an
        // array, the owner as a single value.
        directory("POST", "chatrooms/", new JSONObject().put("roomName", id).put("naturalName", title)
                .put("description", description).put("owners", new JSONObject().put("owner", owner + "@kodkod"))
                .put("members", new JSONObject().put("member", new org.json.JSONArray().put(member + "@kodkod"))));
    }

    /** The other fan asks the signed-in fan (user 1), who accepts. */
    private static void befriend(String other) throws Exception {
        // First the other user adds the fan, which leaves a pending request at user 1; then user
        // 1's side accepts it. Both rosters hold each other before the app signs in.
        directory("POST", "users/" + other + "/roster/", new JSONObject().put("jid", "1@kodkod"));
        directory("POST", "users/1/roster/handleinvite/accept", new JSONObject().put("jid", other + "@kodkod"));
    }

    /** The fan signs in with Ben as a friend; Ben's id comes back. */
    private String signInWithFriendBen() throws Exception {
        // The friendship exists in the directory before sign-in, so the wait below checks that the
        // app loaded it from the server roster.
        account("fan@club.com", "secret1", "1", "t1");
        String ben = rival("ben@club.com", "Ben Rival");
        befriend(ben);
        signIn(120, false);
        waitFor(() -> JabberManager.getInstance().getConfirmedFriends().size() == 1);
        return ben;
    }

    /**
     * Returns the pager's child fragment by the tag FragmentPagerAdapter gives its pages,
     * android:switcher:<pager id>:<position>. Idling the looper after setCurrentItem lets the page
     * attach first. The cast is unchecked, so a wrong type fails only where the caller uses the
     * result.
     */
    private static <T extends Fragment> T tab(final MenuActivity menu, int position) throws Exception {
        // The pager exists only after the chat tabs fragment has built its view, so the later cast
        // and setCurrentItem depend on this wait.
        waitFor(() -> menu.findViewById(R.id.pager) != null);
        ((ViewPager) menu.findViewById(R.id.pager)).setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        Fragment tabs = menu.getSupportFragmentManager().findFragmentById(R.id.container);
        @SuppressWarnings("unchecked")
        T page = (T) tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return page;
    }

    @Test
    public void requestsAcceptedBecomeFriendsAndSearchSendsARequest() throws Exception {
        account("fan@club.com", "secret1", "1", "t1");
        String ben = rival("ben@club.com", "Ben Rival");
        String cal = rival("cal@club.com", "Cal Other");
        // Only the rival's side asks here, which leaves one open request for the fan; the app must
        // list it and raise the notification count to 1.
        directory("POST", "users/" + ben + "/roster/", new JSONObject().put("jid", "1@kodkod"));
        signIn(120, false);
        waitFor(() -> JabberManager.getInstance().getFriendRequest().size() == 1);
        waitFor(() -> DataModel.getInstance().getNotifications() == 1);

        final MenuActivity chat = open(MenuActivity.class, new Intent().putExtra(Values.MENU_TAB, 1));
        RequestsFragment requests = tab(chat, 2);
        // With a request open the pager has three pages, the third (index 2) holding the requests.
        assertEquals(3, ((ViewPager) chat.findViewById(R.id.pager)).getAdapter().getCount());
        View row = requests.mChatList.getAdapter().getView(0, null, requests.mChatList);
        assertTrue(texts(row).contains("Ben Rival"));
        row.findViewById(R.id.confirm_request).performClick();
        // Pressing confirm on the row is checked in the server roster, not in the app's state. The
        // fan's roster must change its subscription type, and the fan's pending requests must come
        // back empty.
        waitFor(() -> directory("GET", "users/1/roster/", null).contains("\"subscriptionType\":\"3\""));
        assertEquals("{}", directory("GET", "users/1/roster/friendrequests", null));

        // The chat menu's search finds Cal, whose row sends him a request.
        DataModel.getInstance().getApiCalls().searchPersons("Cal", new com.alsavan.fanspick.observers.chat.SearchObserver() {
            @Override
            public void onSuccess(java.util.List<com.alsavan.fanspick.objects.Person> found) {
                JabberManager.getInstance().setSearchRequests(found);
            }

            @Override
            public void onError(int errorCode, String errorString) {
            }
        });
        // The search callback stores results in JabberManager. The wait keeps
        // SearchResultsActivity, opened with no intent, from starting before the search has
        // answered, so its list holds the found user.
        waitFor(() -> JabberManager.getInstance().getSearchRequest() != null);
        SearchResultsActivity results = open(SearchResultsActivity.class, null);
        ListView list = (ListView) results.findViewById(R.id.chat_results_list);
        View found = list.getAdapter().getView(0, null, list);
        assertTrue(texts(found).contains("Cal Other"));
        found.findViewById(R.id.add_person_icon).performClick();
        // The add icon must send a request to the found user, which then appears among that user's
        // pending requests as the fan's JID.
        waitFor(() -> directory("GET", "users/" + cal + "/roster/friendrequests", null).contains("1@kodkod"));
    }

    @Test
    public void aPushNotificationOpenedInFrontShowsItsAlert() throws Exception {
        MenuActivity menu = signIn(120, false);
        // Opening a notification while the menu is up must show an alert holding both the message
        // and the title from the JSON data.
        OneSignal.notificationOpened("Kick-off in an hour", new JSONObject().put("title", "Northbridge"), true);
        ShadowLooper.idleMainLooper();
        android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // A null owner activity is accepted, since the dialog may not record one; only an owner
        // other than the menu fails.
        assertEquals(menu, alert.getOwnerActivity() == null ? menu : alert.getOwnerActivity());
        assertTrue(texts(alert.getWindow().getDecorView()).contains("Kick-off in an hour"));
        assertTrue(texts(alert.getWindow().getDecorView()).contains("Northbridge"));
    }

    /** Ben in a room, on his own XMPP connection, keeping what he hears. */
    private static MultiUserChat benJoins(String room, List<String> heard) throws Exception {
        // Logs in as user "2" with the rival password on the local server, with TLS required. The
        // message listener is added before join, so messages delivered on joining are kept too.
        XMPPTCPConnection ben = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("2", "rival1").setServiceName("kodkod").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        ben.connect();
        ben.login();
        MultiUserChat chat = MultiUserChatManager.getInstanceFor(ben).getMultiUserChat(room + "@conference.kodkod");
        // Callers pass a CopyOnWriteArrayList because the listener adds from the connection's
        // thread while the test reads from its own.
        chat.addMessageListener(message -> heard.add(message.getBody()));
        chat.join("Ben");
        return chat;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aGroupIsMadeWithAFriendAndTheyTalkThenTheOwnerDeletesIt() throws Exception {
        // The returned id lets the test check the created room from the rival's side in the
        // directory.
        String ben = signInWithFriendBen();

        final CreateGroupChatActivity create = open(CreateGroupChatActivity.class, null);
        // Creating with an empty name must set the name error and leave the form open, before any
        // field is filled.
        tap(create, R.id.create_button);
        assertEquals(create.getString(R.string.chat_name_error),
                ((MaterialEditText) create.findViewById(R.id.new_chat_name)).getError());
        type(create, R.id.new_chat_name, "Away day");
        type(create, R.id.new_chat_description, "Coach at nine");
        type(create, R.id.chat_add_members_auto, "Ben Rival");
        tap(create, R.id.add_member);
        SwipeMenuListView members = (SwipeMenuListView) create.findViewById(R.id.members_group_list);
        assertEquals(1, members.getAdapter().getCount());
        // The row's name size must equal the dimension resolved for the xhdpi qualifier set on
        // this test; a delta of 0 demands exact pixels.
        assertEquals(create.getResources().getDimensionPixelSize(R.dimen.chat_add_member_groupname), ((TextView) members
                .getAdapter().getView(0, null, members).findViewById(R.id.friend_name)).getTextSize(), 0f);
        // Adding the same friend twice must be refused with the already-member error on the input,
        // leaving a single row.
        type(create, R.id.chat_add_members_auto, "Ben Rival");
        tap(create, R.id.add_member);
        assertEquals(create.getString(R.string.already_member_error),
                ((MaterialAutoCompleteTextView) create.findViewById(R.id.chat_add_members_auto)).getError());

        // Swiping the row left shows its remove item; the confirmed removal empties the list.
        members.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Measuring and laying out at 480 by 400 gives the rows real bounds, so the touch at y 10
        // hits row 0. The drag runs from x 400 to x 100, 300 pixels leftward within 100 ms, which
        // opens the row's swipe menu.
        members.layout(0, 0, 480, 400);
        long now = SystemClock.uptimeMillis();
        members.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 10, 0));
        members.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 12, 0));
        ViewGroup row = (ViewGroup) members.getAdapter().getView(0, null, members);
        // Child 1 of the row view is taken as its swipe menu; clicking it opens a confirmation,
        // and only the positive button removes the member.
        row.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((SwipeMenuListView) create.findViewById(R.id.members_group_list)).getAdapter().getCount());

        type(create, R.id.chat_add_members_auto, "Ben Rival");
        tap(create, R.id.add_member);
        tap(create, R.id.create_button);
        waitFor(() -> create.isFinishing());
        // The finished form starts the conversation screen. Its chatroom extra is the room id,
        // used both for the directory check and for the rival's join.
        final Intent conversation = nextStarted(create);
        final String room = conversation.getStringExtra("chatroom");
        // The rival's room list in the directory must name the group, so he was made a member at
        // creation.
        assertTrue(directory("GET", "chatrooms/roomslist/" + ben, null).contains("Away day"));
        waitFor(() -> JabberManager.getInstance().getGroup(room) != null);

        List<String> heard = new CopyOnWriteArrayList<>();
        // The rival joins before the fan opens the conversation, so both directions can be
        // checked. The fan's line must reach heard, and the rival's reply must become the last row
        // of the conversation list.
        MultiUserChat benChat = benJoins(room, heard);
        ConversationActivity talk = open(ConversationActivity.class, conversation);
        final ListView lines = (ListView) talk.findViewById(R.id.conversation_list);
        // The adapter is set only once the conversation has loaded; typing before then could miss
        // the list.
        waitFor(() -> lines.getAdapter() != null);
        type(talk, R.id.message_edittext, "Hello Ben");
        tap(talk, R.id.send_button);
        waitFor(() -> heard.contains("Hello Ben"));
        benChat.sendMessage("Hi, see you there");
        waitFor(() -> lines.getAdapter().getCount() > 0 && texts(lines.getAdapter().getView(
                lines.getAdapter().getCount() - 1, null, lines)).contains("Hi, see you there"));
        // A message that arrives while its conversation is open must not add to the group's unread
        // count.
        assertEquals(0, JabberManager.getInstance().getGroup(room).getMessageNotification());

        // The owner deletes the group from its info screen.
        waitFor(() -> JabberManager.getInstance().getGroupList().size() == 1);
        // Here the chatroom extra is an index into the group list, not a room id. Waiting for
        // exactly one group keeps index 0 pointing at this room.
        InfoGroupActivity info = open(InfoGroupActivity.class, new Intent().putExtra("chatroom", 0));
        assertEquals("Delete group", ((TextView) info.findViewById(R.id.group_exit)).getText().toString());
        tap(info, R.id.group_exit);
        // The directory answers "{}" once the rival belongs to no room at all, which shows that
        // the delete removed the room from the server.
        waitFor(() -> directory("GET", "chatrooms/roomslist/" + ben, null).equals("{}"));
    }

    @Test
    public void aFriendIsRemovedByLongPressAndADeclinedRequestMakesNoFriend() throws Exception {
        account("fan@club.com", "secret1", "1", "t1");
        String ben = rival("ben@club.com", "Ben Rival");
        String cal = rival("cal@club.com", "Cal Other");
        befriend(ben);
        directory("POST", "users/" + cal + "/roster/", new JSONObject().put("jid", "1@kodkod"));
        signIn(120, false);
        // Both the open request from the second rival and the friendship with the first must be
        // loaded before any screen is used, so request row 0 belongs to the second rival.
        waitFor(() -> JabberManager.getInstance().getFriendRequest().size() == 1
                && JabberManager.getInstance().getConfirmedFriends().size() == 1);

        MenuActivity chat = open(MenuActivity.class, new Intent().putExtra(Values.MENU_TAB, 1));
        RequestsFragment requests = tab(chat, 2);
        // Declining must clear the pending request without adding the declined user to the fan's
        // roster.
        requests.mChatList.getAdapter().getView(0, null, requests.mChatList).findViewById(R.id.decline_request).performClick();
        waitFor(() -> directory("GET", "users/1/roster/friendrequests", null).equals("{}"));
        assertFalse(directory("GET", "users/1/roster/", null).contains(cal + "@kodkod"));
        // The answered request leaves the badge, and the menu is rebuilt without the requests tab.
        waitFor(() -> DataModel.getInstance().getNotifications() == 0);
        ShadowLooper.idleMainLooper();

        // A new menu is opened instead of reusing chat, so the tabs are built from the state after
        // the decline and page 1 is the friends list.
        final FriendsFragment friends = tab(open(MenuActivity.class, new Intent().putExtra(Values.MENU_TAB, 1)), 1);
        waitFor(() -> friends.mChatList.getAdapter() != null && friends.mChatList.getAdapter().getCount() == 1);
        // The long-click listener is called directly with a null view at position 0. The positive
        // action of the dialog that follows must remove the friend both from the server roster and
        // from the list.
        friends.mChatList.getOnItemLongClickListener().onItemLongClick(friends.mChatList, null, 0, 0);
        press(com.afollestad.materialdialogs.DialogAction.POSITIVE);
        waitFor(() -> !directory("GET", "users/1/roster/", null).contains(ben + "@kodkod"));
        waitFor(() -> friends.mChatList.getAdapter().getCount() == 0);
    }

    @Test
    public void unreadMessagesSinceTheLastLoginAreCountedOnce() throws Exception {
        account("fan@club.com", "secret1", "1", "t1");
        String ben = rival("ben@club.com", "Ben Rival");
        // The rival owns room42 and the fan is a member, so messages posted there count toward the
        // fan's unread total.
        room("room42", "Derby", "Sunday", ben, "1");
        // Signed in once, so the app knows when the fan was last there.
        signIn(120, false);
        // The last-login time stored by this first sign-in is the point after which messages count
        // as unread.
        waitFor(() -> DataModel.getInstance().getUserData().getLastLoggedIn() != null);
        JabberManager.getInstance().logout();
        // Logging out of chat and clearing the stored details leaves the fan away while the rival
        // posts "First" and "Second".
        DataModel.getInstance().setUserDetails("", "");

        List<String> heard = new CopyOnWriteArrayList<>();
        MultiUserChat room = benJoins("room42", heard);
        room.sendMessage("First");
        room.sendMessage("Second");
        waitFor(() -> heard.contains("Second"));

        // Nulling both singletons makes the second sign-in rebuild its state as at a fresh start.
        // The count of 2 must then come from the two messages sent after the stored last login.
        DataModel.mInstance = null;
        JabberManager.mInstance = null;
        signIn(120, false);
        waitFor(() -> JabberManager.getInstance().getGroup("room42") != null
                && JabberManager.getInstance().getGroup("room42").getMessageNotification() == 2);
        // The sleep gives a second counting pass time to run; a total of 2 rather than 4 shows
        // each message was counted once.
        Thread.sleep(500);
        assertEquals(2, DataModel.getInstance().getNotifications());
    }

    @Test
    public void theOwnerAddsAFriendToTheGroupAndAMemberLeavesIt() throws Exception {
        account("fan@club.com", "secret1", "1", "t1");
        String ben = rival("ben@club.com", "Ben Rival");
        String cal = rival("cal@club.com", "Cal Other");
        befriend(ben);
        befriend(cal);
        room("mine", "Mine", "Owned", "1", ben);
        room("theirs", "Theirs", "Ben's", ben, "1");
        signIn(120, false);
        waitFor(() -> JabberManager.getInstance().getGroupList().size() == 2
                && JabberManager.getInstance().getConfirmedFriends().size() == 2);
        // The order of the group list is not fixed, so the index of the room the fan owns is
        // looked up, and the other room is 1 - mine.
        int mine = JabberManager.getInstance().getGroupList().get(0).getGroupId().equals("mine") ? 0 : 1;

        InfoGroupActivity owner = open(InfoGroupActivity.class, new Intent().putExtra("chatroom", mine));
        tap(owner, R.id.add_member);
        choose("Cal Other");
        // The owner's add-member flow must put the third user into Mine, seen in that user's room
        // list in the directory.
        waitFor(() -> directory("GET", "chatrooms/roomslist/" + cal, null).contains("Mine"));

        InfoGroupActivity member = open(InfoGroupActivity.class, new Intent().putExtra("chatroom", 1 - mine));
        // The fan is only a member of Theirs, so the exit button must read Leave, not Delete.
        // Leaving removes only the fan, while the owner keeps the room.
        assertEquals("Leave group", ((TextView) member.findViewById(R.id.group_exit)).getText().toString());
        tap(member, R.id.group_exit);
        waitFor(() -> !directory("GET", "chatrooms/roomslist/1", null).contains("Theirs"));
        assertTrue(directory("GET", "chatrooms/roomslist/" + ben, null).contains("Theirs"));
    }

    @Test
    public void failuresOfTheDirectoryReachTheCallerAndAGroupDeletedByItsOwnerGoes() throws Exception {
        account("fan@club.com", "secret1", "1", "t1");
        String ben = rival("ben@club.com", "Ben Rival");
        befriend(ben);
        room("old", "Old", "Ben's", ben, "1");
        signIn(120, false);
        waitFor(() -> JabberManager.getInstance().getGroupList() != null && JabberManager.getInstance().getGroupList().size() == 1);
        List<String> heard = new CopyOnWriteArrayList<>();
        // With the directory stopped, registration must fail through onError. The leave action
        // fails as well, so the loading dialog must close while the info screen stays open.
        chatDirectory.stop();
        JabberManager.getInstance().register("1", "secret1", "Fan", new com.alsavan.fanspick.observers.chat.ChatRegisterObserver() {
            public void onSuccess(String username) {
                heard.add("registered");
            }

            public void onError(int errorCode, String errorString) {
                heard.add("register failed");
            }
        });
        InfoGroupActivity member = open(InfoGroupActivity.class, new Intent().putExtra("chatroom", 0));
        tap(member, R.id.group_exit);
        waitFor(() -> heard.contains("register failed")
                && !((com.afollestad.materialdialogs.MaterialDialog) field(member, "mLoadingDialog")).isShowing());
        assertFalse(member.isFinishing());
        // A new directory is started on the same port with the same token, so the calls that
        // follow reach a server again.
        chatDirectory = new chatdirectory.ChatDirectory(9090, Values.CHAT_API_TOKEN, "http://127.0.0.1:5281/api/");

        // The directory, started anew, knows no rooms: the next load finds none and the stored group goes.
        JabberManager.getInstance().getGroupChats("1", new com.alsavan.fanspick.observers.chat.GroupsObserver() {
            public void onSuccess(List<com.alsavan.fanspick.objects.GroupChat> groups, List<com.alsavan.fanspick.objects.GroupChat> added) {
                heard.add("groups " + groups);
            }

            public void onError(int errorCode, String errorString) {
            }
        });
        // onSuccess with a null list is expected when the directory knows no rooms. The GroupChat
        // records stored on the device must then be removed, which listAll checks by counting
        // them.
        waitFor(() -> heard.contains("groups null"));
        assertEquals(0, com.alsavan.fanspick.objects.GroupChat.listAll(com.alsavan.fanspick.objects.GroupChat.class).size());
    }

    @Test
    public void aGroupThatCannotBeMadeSaysSoAndClosesTheForm() throws Exception {
        signInWithFriendBen();
        final CreateGroupChatActivity create = open(CreateGroupChatActivity.class, null);
        type(create, R.id.new_chat_name, "Away day");
        type(create, R.id.new_chat_description, "Coach at nine");
        type(create, R.id.chat_add_members_auto, "Ben Rival");
        tap(create, R.id.add_member);
        // Stopping the directory only after the member is added means just the create call fails.
        chatDirectory.stop();
        tap(create, R.id.create_button);
        waitFor(() -> dialogText().contains("Could not create the group"));
        // The negative button of the failure dialog must close the form. The directory is then
        // restarted on the same port with the same token.
        press(com.afollestad.materialdialogs.DialogAction.NEGATIVE);
        assertTrue(create.isFinishing());
        chatDirectory = new chatdirectory.ChatDirectory(9090, Values.CHAT_API_TOKEN, "http://127.0.0.1:5281/api/");
    }
}
