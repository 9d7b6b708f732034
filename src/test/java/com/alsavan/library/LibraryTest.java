/*
 * Robolectric tests that run the library's views and validator inside a simulated Android runtime,
 * with no device. Each test builds its own views, drives them through public calls or simulated
 * taps, and checks state or listener calls in lists that the anonymous listeners fill. The chart
 * test also advances the main looper's clock to step an animation, and reads drawn pixels to see
 * how far the arc has gone.
 */
package com.alsavan.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsavan.library.tools.Validations;
import com.alsavan.library.ui.ChartsUI.DecoView;
import com.alsavan.library.ui.ChartsUI.charts.SeriesItem;
import com.alsavan.library.ui.ChartsUI.events.DecoEvent;
import com.alsavan.library.ui.MaterialDesignUI.views.CheckBox;
import com.alsavan.library.ui.MaterialDesignUI.views.Switch;
import com.alsavan.library.ui.MenuUI.ArcMenuUI.RayMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Plain application context for the views that need no window; the chart test builds an
     * Activity instead, so its view is attached and laid out.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void emailValidatorNeedsLocalPartAtAndDomain() {
        // One valid address, then three rejected ones: no '@', a domain with no dot-separated
        // suffix, and an empty string.
        assertTrue(Validations.emailValidator("fan@club.com"));
        assertFalse(Validations.emailValidator("fan.club.com"));
        assertFalse(Validations.emailValidator("fan@club"));
        assertFalse(Validations.emailValidator(""));
    }

    @Test
    public void checkBoxAndSwitchTellTheListenerOnlyOfTaps() {
        final List<Boolean> told = new ArrayList<>();
        // An empty attribute set lets the constructors that read XML attributes run with nothing
        // set.
        CheckBox box = new CheckBox(context, Robolectric.buildAttributeSet().build());
        box.setOnCheckListener(new CheckBox.OnCheckListener() {
            @Override
            public void onCheck(CheckBox view, boolean check) {
                told.add(check);
            }
        });
        // Setting the state in code must not reach the listener, so told stays empty; only the tap
        // that follows, which flips true to false, reports once.
        box.setChecked(true);
        assertTrue(box.isCheck());
        assertTrue(told.isEmpty());
        box.performClick();
        assertFalse(box.isCheck());
        assertEquals(List.of(false), told);

        // The same list is reused, so it already holds the checkbox's false from the tap above.
        Switch push = new Switch(context, Robolectric.buildAttributeSet().build());
        push.setOnCheckListener(new Switch.OnCheckListener() {
            @Override
            public void onCheck(Switch view, boolean check) {
                told.add(check);
            }
        });
        push.setChecked(true);
        // Still one entry: the switch's setChecked is silent too, and its tap then adds a second
        // false.
        assertEquals(1, told.size());
        push.performClick();
        assertEquals(List.of(false, false), told);
    }

    @Test
    public void rayMenuOpensClosesAndReportsTheTappedItem() {
        final List<Integer> reported = new ArrayList<>();
        final List<Integer> clicked = new ArrayList<>();
        RayMenu menu = new RayMenu(context);
        menu.dimensions(40, 10);
        menu.setOnClickListener(new RayMenu.onCloseItemClick() {
            @Override
            public void onItemClicked(int position) {
                reported.add(position);
            }
        });
        ImageView[] items = new ImageView[3];
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            items[i] = new ImageView(context);
            menu.addItem(items[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked.add(index);
                }
            });
        }
        // The expected width is three items of 40 plus four spacings of 10 (both ends and each
        // gap): 120 + 40 = 160.
        assertEquals(3 * 40 + 4 * 10, menu.getMenuWidth());
        assertEquals(View.GONE, items[0].getVisibility());

        // Items stay hidden until the menu is expanded.
        menu.expandMenu();
        assertEquals(View.VISIBLE, items[2].getVisibility());
        assertTrue(reported.isEmpty());
        // One tap must reach both listeners with the item's position 2 and collapse the menu,
        // hiding the items again.
        items[2].performClick();
        assertEquals(List.of(2), reported);
        assertEquals(List.of(2), clicked);
        assertEquals(View.GONE, items[2].getVisibility());

        menu.expandMenu();
        // The second call closes the menu without a tap, which the menu listener is expected to
        // report as -1.
        menu.expandMenu();
        assertEquals(List.of(2, -1), reported);
        assertEquals(View.GONE, items[0].getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void decoViewArcReachesTheEventValue() {
        // setup() runs the Activity through its start-up steps, so setContentView gives the chart
        // a real 100 by 100 layout to draw into.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DecoView chart = new DecoView(activity);
        activity.setContentView(chart, new ViewGroup.LayoutParams(100, 100));
        chart.configureAngles(360, 0);
        // A grey series kept full across 0 to 100 underlies a red series that starts at 0.
        chart.addSeries(new SeriesItem.Builder(Color.GRAY).setRange(0, 100, 100).setLineWidth(10f).build());
        int series = chart.addSeries(new SeriesItem.Builder(Color.RED).setRange(0, 100, 0)
                .setLineWidth(10f).setSpinDuration(1000).build());
        chart.executeReset();
        // The event moves the red series to 50 after a 500 ms delay, with the 1000 ms spin set
        // above, so it should be done by 1500 ms.
        chart.addEvent(new DecoEvent.Builder(50).setIndex(series).setDelay(500).build());
        // Runs only what is due now; the clock does not move, so the red arc has not started.
        ShadowLooper.idleMainLooper();

        // Clockwise from the top: half of the ring covers its right side, not its left.
        assertEquals(Color.GRAY, pixel(chart, 95, 50));
        // 400 ms is still inside the 500 ms delay, so no red yet.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(Color.GRAY, pixel(chart, 95, 50));
        // 400 + 1200 = 1600 ms, past 1500, so the arc stands at 50 of 100: red on the right, grey
        // still on the left at (5, 50).
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertEquals(Color.RED, pixel(chart, 95, 50));
        assertEquals(Color.GRAY, pixel(chart, 5, 50));
    }

    /**
     * Draws the whole view into a fresh 100 by 100 bitmap, the size the layout gave, and reads one
     * pixel; each call redraws, so it shows the animation's current frame.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
