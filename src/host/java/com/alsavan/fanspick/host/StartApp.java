package com.alsavan.fanspick.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavan.fanspick.data.Values;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import aws.AwsStandIn;
import chatdirectory.ChatDirectory;
import gameapi.GameApi;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: the host creates the Application, the launcher activity
 * named by the manifest opens, and each screen that comes up prints its visible texts and is
 * saved as target/screen-N.png. -Dstart.taps=id,id=text,... taps those views in turn, or types
 * the text into them. The game API, chat directory and AWS stand-ins and the XMPP server run meanwhile,
 * the kick-off -Dstart.kickoff minutes away (120: before the match).
 * Run: mvn -q test -Dtest=StartApp [-Dstart.taps=app_button]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Numbers the screenshots, starting at screen-1.png.
     */
    private int screen = 0;

    @Test
    public void start() throws Exception {
        // Port 8085 must match Values.API_URL. The kick-off defaults to 120 minutes.
        GameApi gameApi = new GameApi(8085, Long.getLong("start.kickoff", 120));
        // waitFor blocks until the start script returns, before the chat directory is created
        // against its API.
        new ProcessBuilder("bash", "chat/ejabberd.sh", "start").inheritIO().start().waitFor();
        // This is the same token JabberRequest sends as the Authorization header.
        ChatDirectory chatDirectory = new ChatDirectory(9090, Values.CHAT_API_TOKEN, "http://127.0.0.1:5281/api/");
        AwsStandIn aws = new AwsStandIn();
        try {
            run();
        } finally {
            aws.stop();
            chatDirectory.stop();
            gameApi.stop();
            new ProcessBuilder("bash", "chat/ejabberd.sh", "stop").inheritIO().start().waitFor();
        }
    }

    private void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws if the manifest names no launcher activity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Activity activity = open(launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            // The limit of 2 lets typed text contain "=", so "id=a=b" types "a=b". Text cannot
            // contain "," because taps are split on it first.
            String[] step = tap.split("=", 2);
            // An unknown id resolves to 0, which finds no view.
            View view = activity.findViewById(activity.getResources().getIdentifier(step[0], "id", activity.getPackageName()));
            if (step.length == 2) {
                System.out.println("-- type " + tap);
                ((TextView) view).setText(step[1]);
                continue;
            }
            System.out.println("-- tap " + tap);
            // A ripple layout hands its click listener to its child.
            if (!view.performClick() && view instanceof ViewGroup) {
                ((ViewGroup) view).getChildAt(0).performClick();
            }
            // The app's calls answer on worker threads: wait for a new screen or dialog, or 10 s.
            Dialog before = ShadowDialog.getLatestDialog();
            Intent next = null;
            // Stops at the first started activity or new dialog. Each round idles the looper 50 ms
            // and sleeps 50 ms.
            for (int i = 0; i < 100 && next == null && ShadowDialog.getLatestDialog() == before; i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // With no new activity, the same screen is shown again along with any dialog it
            // opened.
            activity = next == null ? show(activity) : open(next);
        }
    }

    /** Opens the activity an intent names, and any that it hands on to at once. */
    private Activity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so it is visible before it
        // is drawn.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A screen that finishes and starts another at once is skipped. The recursion follows a
        // chain of such screens.
        return activity.isFinishing() && next != null ? open(next) : show(activity);
    }

    private Activity show(Activity activity) throws Exception {
        // What the screen loads comes from worker threads: give it a moment.
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 100 ms idle plus 100 ms sleep come to about 2 s.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog]");
            printTexts(dialog.getWindow().getDecorView());
        }
        int width = root.getWidth();
        int height = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/ must already exist, because FileOutputStream does not create folders.
        File file = new File("target/screen-" + (++screen) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot " + file);
        return activity;
    }

    /**
     * Walks depth-first. A view that is not VISIBLE hides its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
