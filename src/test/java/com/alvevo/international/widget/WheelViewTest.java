/*
 * Drives WheelView inside a Robolectric activity, with ShadowTextBoundsPaint giving each row a
 * height from the text size. Each test fills a wheel and places it in a frame 400 pixels wide. It
 * idles the main looper so layout runs, draws onto an offscreen bitmap canvas, and then reads the
 * selection back through getCurrentValue. In the scrolling test, the change listener's log also
 * shows where the wheel came to rest.
 */
package com.alvevo.international.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

import org.robolectric.annotation.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTextBoundsPaint.class)
public class WheelViewTest {

    /** A height column as the picker dialogs fill it: scrolling to a row selects its value. */
    @Test
    public void scrollsToARowAndReportsItsValue() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        // Turned off so the 41 heights form a plain, non-repeating column; the second test covers
        // the cyclic case.
        wheel.setCyclic(false);
        List<String> heights = new ArrayList<>();
        // 150 through 190 inclusive gives 41 values, so index 12 holds 150 + 12 = 162, the "162cm"
        // the loop waits for.
        for (int cm = 150; cm <= 190; cm++) {
            heights.add(cm + "cm");
        }
        wheel.setValues(heights);
        List<String> picked = new ArrayList<>();
        // Records each change as "index item", so the newest entry is where the selection last
        // landed.
        wheel.setOnChangeListener((index, item) -> picked.add(index + " " + item));
        FrameLayout root = new FrameLayout(activity);
        root.addView(wheel, new FrameLayout.LayoutParams(400, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888));

        wheel.smoothScrollTo(12);
        // The scroll is pumped by drawing a frame and advancing the looper 20 ms per round. The
        // loop stops once the newest change is the target, or after ten seconds of wall time, so a
        // wheel that never settles fails on the assertion instead of hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (!lastIs(picked, "12 162cm") && System.currentTimeMillis() < end) {
            wheel.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(5);
        }
        wheel.draw(canvas);

        // The selection follows the rows passing the centre and rests on the target.
        assertEquals("12 162cm", picked.get(picked.size() - 1));
        assertEquals("162cm", wheel.getCurrentValue());
    }

    /**
     * The isEmpty check comes first so get(size - 1) is never called on an empty list before the
     * first change arrives.
     */
    private static boolean lastIs(List<String> list, String value) {
        return !list.isEmpty() && list.get(list.size() - 1).equals(value);
    }

    /** A cyclic wheel with fewer values than rows, as an AM/PM column, draws and selects its middle value. */
    @Test
    public void aCyclicWheelWithFewValuesDraws() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        wheel.setValues("AM", "PM");
        FrameLayout root = new FrameLayout(activity);
        root.addView(wheel, new FrameLayout.LayoutParams(400, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        // Only one draw runs, with no scrolling, before the value is read.
        wheel.draw(new Canvas(Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888)));

        assertEquals("PM", wheel.getCurrentValue());
    }
}
