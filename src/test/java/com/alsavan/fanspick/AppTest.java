package com.alsavan.fanspick;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.data.messaging.PollingChat;
import com.alsavan.fanspick.ui.LoginActivity;
import com.alsavan.fanspick.ui.MenuActivity;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import aws.AwsStandIn;
import chatdirectory.ChatDirectory;
import gameapi.GameApi;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts the app afresh against a new game API stand-in: the singletons that outlive
 * an Application in the test JVM are dropped, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The screens that a test opened, closed when it ends. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    protected GameApi gameApi;
    protected ChatDirectory chatDirectory;

    @Before
    public void freshProcess() throws Exception {
        // Both singletons are static and outlive the Application in this JVM. Without resetting
        // them, the previous test's user data and chat connection would carry over.
        DataModel.mInstance = null;
        JabberManager.mInstance = null;
        // The port must match the base URL in call().
        gameApi = new GameApi(8085, 120);
        startSharedServers();
        chatDirectory = new ChatDirectory(9090, Values.CHAT_API_TOKEN, "http://127.0.0.1:5281/api/");
    }

    @After
    public void stopServers() throws InterruptedException {
        // The instance is null when the test never touched the chat, so there is nothing to log
        // out.
        if (JabberManager.mInstance != null) {
            JabberManager.mInstance.logout();
        }
        // The polling timer is static and would otherwise keep firing into the next test.
        PollingChat.stopTimer();
        gameApi.stop();
        chatDirectory.stop();
        // As the process would end: the screens go, and the app's requests still under way fail
        // against the stopped servers and end, so none of them reaches the next test's DataModel.
        for (ActivityController<?> screen : OPENED) {
            screen.pause().stop().destroy();
        }
        OPENED.clear();
        // All the joins share one three-second budget rather than three seconds per thread. If the
        // first join takes 2.5 s, every later one gets at most 0.5 s.
        long end = System.currentTimeMillis() + 3000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String stack = Arrays.toString(thread.getStackTrace());
            // Joining the current thread would only wait out the budget. Looper threads never end.
            // Only threads running app code are awaited.
            if (thread != Thread.currentThread() && stack.contains("com.alsavan.fanspick") && !stack.contains("Looper.loop")) {
                // Math.max keeps the timeout at 1 ms or more, because join(0) waits forever.
                thread.join(Math.max(1, end - System.currentTimeMillis()));
            }
        }
    }

    /** The XMPP server and the AWS stand-in, once for the whole run: the JVM stops them as it ends. */
    public static void startSharedServers() throws Exception {
        // The flag is a system property, which is JVM-wide, so the servers start once for the
        // whole run and not once per test.
        if (System.getProperty("ejabberd.started") == null) {
            System.setProperty("ejabberd.started", "yes");
            // The XMPP server first: it adds its certificate to the trust store that the AWS stand-in reads.
            new ProcessBuilder("bash", "chat/ejabberd.sh", "start").inheritIO().start().waitFor();
            new AwsStandIn();
            // The XMPP server runs as a separate process that the JVM would not end, so a shutdown
            // hook stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    new ProcessBuilder("bash", "chat/ejabberd.sh", "stop").inheritIO().start().waitFor();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }));
        }
    }

    /**
     * Logs in through the login screen, the kick-off so many minutes away, and opens the menu. With
     * a pick, the user made one before the match: the eleven that the manager also starts.
     */
    protected MenuActivity signIn(long kickOffMinutes, boolean withPick) throws Exception {
        // Minutes become milliseconds from now: 90 gives 5,400,000. A negative value puts the
        // kick-off in the past.
        gameApi.setKickOff(System.currentTimeMillis() + kickOffMinutes * 60000);
        JSONObject user = call("POST", "login", new JSONObject().put("email", "fan@club.com").put("password", "secret1"), null);
        // A login answer carrying "code" means the account does not exist yet, so it is made in
        // league 1 with team t1.
        if (user.has("code")) {
            user = account("fan@club.com", "secret1", "1", "t1");
        }
        if (withPick) {
            // These are eleven player ids, one for each pitch position.
            predictedPick(user, "p101", "p103", "p104", "p105", "p106", "p109", "p110", "p111", "p112", "p115", "p116");
        }
        final LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.email_edittext, "fan@club.com");
        type(login, R.id.password_edittext, "secret1");
        tap(login, R.id.login_button);
        // The menu intent is only recorded once the login screen finishes, so nextStarted must
        // wait until then.
        waitFor(() -> login.isFinishing());
        return open(MenuActivity.class, nextStarted(login));
    }

    /** A predicted pick for the signed-in user's team t1, as the app sends it: the manager's eleven. */
    protected static void predictedPick(JSONObject user, String... playerIds) throws Exception {
        org.json.JSONArray team = new org.json.JSONArray();
        for (int i = 0; i < playerIds.length; i++) {
            // Pitch positions run from 1 to 11 in the order the ids are given.
            team.put(new JSONObject().put("pitch_position", i + 1).put("player_id", playerIds[i]));
        }
        call("POST", "users/" + user.getInt("userId") + "/leagues/1/fixtures/f1/teams/t1/pick",
                new JSONObject().put("formation", "442").put("team", team), user.getString("userToken"));
    }

    /** The text of the snackbar showing, or "". */
    protected static String snackbar() {
        Snackbar bar = SnackbarManager.getCurrentSnackbar();
        // An absent or hidden snackbar gives "", so callers can compare or call contains without a
        // null check.
        return bar == null || !bar.isShowing() ? "" : bar.getText().toString();
    }

    /** Runs the UI thread until the condition holds; the app's calls answer on worker threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // There are 200 rounds of 50 ms on the looper clock plus a 50 ms sleep, which is about 10
        // s of wall time before the test fails.
        for (int i = 0; i < 200; i++) {
            // The app's own timers (menus, countdowns) run on the UI thread's clock.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                if (condition.call()) {
                    return;
                }
            } catch (NullPointerException notYet) {
                // what the condition reads is not there yet
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** A private field of the app's, for waiting on what a screen has loaded. */
    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself. A field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        // This is needed to read private fields.
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The app's chat connection. */
    protected static org.jivesoftware.smack.tcp.XMPPTCPConnection chatConnection() throws Exception {
        // The chat connection is two private fields deep, so this breaks if either field is
        // renamed.
        Object chat = field(JabberManager.getInstance(), "mJabberChat");
        return (org.jivesoftware.smack.tcp.XMPPTCPConnection) field(chat, "mConnection");
    }

    /** Whether the app's chat connection has signed in. */
    protected static boolean chatSignedIn() throws Exception {
        return chatConnection().isAuthenticated();
    }

    /** A tap as the user makes it: a ripple layout hands its listener to its child. */
    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when the view has no listener of its own. Only then does the
        // first child get the click.
        if (!view.performClick() && view instanceof ViewGroup) {
            ((ViewGroup) view).getChildAt(0).performClick();
        }
        // This runs the work the click posted to the UI thread before returning.
        ShadowLooper.idleMainLooper();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume. The controller is recorded so
        // that teardown can destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Picks the entry with this text in the newest list dialog, as the user's tap would. */
    protected static void choose(String text) {
        // The newest dialog must be a MaterialDialog list dialog, otherwise the cast fails.
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by toString(), and the first equal entry wins.
            if (list.getAdapter().getItem(i).toString().equals(text)) {
                // The row view is built fresh with no view to reuse, which is enough for the click
                // to carry position i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no entry " + text);
    }

    /** Presses a button of the newest dialog. */
    protected static void press(DialogAction button) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger lifted on a view: the pickers open on ACTION_UP. */
    protected static void touch(Activity activity, int id) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_UP is sent, with no DOWN before it, at point 1,1 and with no modifier keys.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Every text the view shows, one a line. */
    protected static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    /** The texts of the newest dialog, or "" while none shows. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Invisible and gone subtrees are skipped, so hidden texts never appear in the result.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextViews, so their labels and contents are collected too.
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** An account made straight on the stand-in, with a team chosen. */
    protected static JSONObject account(String email, String password, String leagueId, String teamId) throws Exception {
        // Every account made here gets the same name, birth date, country and gender; only the
        // e-mail and password vary.
        JSONObject user = call("POST", "users", new JSONObject().put("name", "Sam Fan").put("email", email)
                .put("password", password).put("dob", "1990-05-01").put("country", "England").put("gender", "male"), null);
        // The team is chosen with the new user's own token.
        call("POST", "leagues/" + leagueId + "/team", new JSONObject().put("teamId", teamId), user.getString("userToken"));
        return user;
    }

    protected static JSONObject call(String method, String path, JSONObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8085/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            // The token goes in this header only when one is given. Login and account creation
            // send none.
            c.setRequestProperty("X-Auth-Token", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // The whole answer is read as one JSON object, so a body that is not one throws
        // JSONException.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
