/*
 * Checks the intro screen that the launcher intent opens: on the first launch it stays, and its
 * button starts the login screen; on the next launch it finishes at once and starts login itself.
 * It also pages through the intro's ViewFlipper with swipes and arrow taps, checking that paging
 * stops at the first and last pages and that each arrow hides where it can go no further.
 */
package com.alsavan.fanspick.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.alsavan.fanspick.AppTest;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.objects.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class IntroActivityTest extends AppTest {

    @Test
    public void firstLaunchShowsTheIntroWhoseButtonLeadsToLoginAndLaterLaunchesGoStraightToLogin() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alsavan.fanspick");
        assertEquals(IntroActivity.class.getName(), launcher.getComponent().getClassName());

        // Built directly rather than through open(), so these screens are not among those closed
        // at teardown.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        assertTrue(!intro.isFinishing());
        // Sugar found its tables through the host's DexFile.
        assertTrue(UserData.listAll(UserData.class).isEmpty());
        ((ViewGroup) intro.findViewById(R.id.app_button)).getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // The same launcher intent again: this time the screen finishes during setup and goes
        // straight to login.
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void arrowsAndSwipesPageThroughTheIntroAndStopAtBothEnds() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewFlipper pages = (ViewFlipper) intro.findViewById(R.id.intro_pages);
        View left = intro.findViewById(R.id.arrow_left);
        View right = intro.findViewById(R.id.arrow_right);
        assertEquals(View.INVISIBLE, left.getVisibility());

        // A left-to-right swipe on the first page stays there; right-to-left moves one page on and
        // shows the left arrow.
        swipe(intro, 100, 300);
        assertEquals(0, pages.getDisplayedChild());
        swipe(intro, 300, 100);
        assertEquals(1, pages.getDisplayedChild());
        assertEquals(View.VISIBLE, left.getVisibility());
        for (int i = 0; i < 5; i++) {
            right.performClick();
        }
        // Five taps from page 1 stop at index 4, the last page, where the right arrow hides.
        assertEquals(4, pages.getDisplayedChild());
        assertEquals(View.INVISIBLE, right.getVisibility());

        swipe(intro, 100, 300);
        assertEquals(3, pages.getDisplayedChild());
        assertEquals(View.VISIBLE, right.getVisibility());
        for (int i = 0; i < 5; i++) {
            left.performClick();
        }
        assertEquals(0, pages.getDisplayedChild());
        assertEquals(View.INVISIBLE, left.getVisibility());
    }

    /**
     * A down and an up 50 ms apart at the same height, sent straight to onTouchEvent; fromX below
     * toX pages back, above it pages on.
     */
    private static void swipe(IntroActivity intro, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        intro.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        intro.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 200, 0));
    }
}
