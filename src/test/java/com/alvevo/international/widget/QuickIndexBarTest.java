/*
 * Places a four-letter QuickIndexBar in an activity at 40 by 600 px, sends it touch events and
 * collects each letter its listener reports.
 */
package com.alvevo.international.widget;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickIndexBarTest {

    /** The region list's index bar: touching a letter jumps there, sliding reports each new letter. */
    @Test
    public void touchingALetterReportsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuickIndexBar indexBar = new QuickIndexBar(activity);
        indexBar.setEtters(List.of("A", "B", "C", "D"));
        List<String> jumps = new ArrayList<>();
        indexBar.setListener(jumps::add);
        FrameLayout root = new FrameLayout(activity);
        // 4 letters and two empty margin slots in 600 px: 100 px per slot.
        root.addView(indexBar, new FrameLayout.LayoutParams(40, 600));
        activity.setContentView(root);
        // Runs layout so the bar has its 600 px height before the touches.
        shadowOf(Looper.getMainLooper()).idle();

        long t = SystemClock.uptimeMillis();
        // y 250 falls in the third slot; the first slot is margin, so this is B.
        indexBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 250, 0));
        // 280 stays in B's slot, so nothing new is reported.
        indexBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, 280, 0));
        // 450 falls in D's slot.
        indexBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 20, 450, 0));
        indexBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 20, 450, 0));
        // A new touch at 50, in the top margin slot; the test expects D to be reported again.
        indexBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_DOWN, 20, 50, 0));

        assertEquals(List.of("B", "D", "D"), jumps);
    }
}
