package com.alsavan.fanspick.ui.fragments.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alsavan.fanspick.AppTest;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.ui.SearchResultsActivity;
import com.onesignal.OneSignal;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.ui.MenuActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ChatTest extends AppTest {

    private static boolean chatConnected() throws Exception {
        Object chat = field(JabberManager.getInstance(), "mJabberChat");
        return (Boolean) chat.getClass().getMethod("isConnected").invoke(chat);
    }

    @Test
    public void everyLoginSignsInToTheChatAndAMissingAccountIsMade() throws Exception {
        MenuActivity menu = signIn(120, false);
        waitFor(() -> "1@kodkod".equals(DataModel.getInstance().getUserData().getJId()));
        assertTrue(chatConnected());
    }

    /** Another fan, with game and chat accounts, who talks to the directory himself. */
    private static String rival(String email, String name) throws Exception {
        JSONObject user = call("POST", "users", new JSONObject().put("name", name).put("email", email)
                .put("password", "rival1").put("dob", "1990-05-01").put("country", "Wales").put("gender", "male"), null);
        String id = "" + user.getInt("userId");
        directory("POST", "users/", new JSONObject().put("username", id).put("password", "rival1").put("name", name));
        return id;
    }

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

    private static <T extends Fragment> T tab(MenuActivity menu, int position) {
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
        directory("POST", "users/" + ben + "/roster/", new JSONObject().put("jid", "1@kodkod"));
        signIn(120, false);
        waitFor(() -> JabberManager.getInstance().getFriendRequest().size() == 1);
        waitFor(() -> DataModel.getInstance().getNotifcations() == 1);

        final MenuActivity chat = open(MenuActivity.class, new Intent().putExtra(Values.MENU_TAB, 1));
        assertEquals(3, ((ViewPager) chat.findViewById(R.id.pager)).getAdapter().getCount());
        RequestsFragment requests = tab(chat, 2);
        View row = requests.mChatList.getAdapter().getView(0, null, requests.mChatList);
        assertTrue(texts(row).contains("Ben Rival"));
        row.findViewById(R.id.confirm_request).performClick();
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
        waitFor(() -> JabberManager.getInstance().getSearchRequest() != null);
        SearchResultsActivity results = open(SearchResultsActivity.class, null);
        ListView list = (ListView) results.findViewById(R.id.chat_results_list);
        View found = list.getAdapter().getView(0, null, list);
        assertTrue(texts(found).contains("Cal Other"));
        found.findViewById(R.id.add_person_icon).performClick();
        waitFor(() -> directory("GET", "users/" + cal + "/roster/friendrequests", null).contains("1@kodkod"));
    }

    @Test
    public void aPushNotificationOpenedInFrontShowsItsAlert() throws Exception {
        MenuActivity menu = signIn(120, false);
        OneSignal.notificationOpened("Kick-off in an hour", new JSONObject().put("title", "Northbridge"), true);
        ShadowLooper.idleMainLooper();
        android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(menu, alert.getOwnerActivity() == null ? menu : alert.getOwnerActivity());
        assertTrue(texts(alert.getWindow().getDecorView()).contains("Kick-off in an hour"));
        assertTrue(texts(alert.getWindow().getDecorView()).contains("Northbridge"));
    }
}
