package com.allaren.swipeback;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Swipe back as every screen gets it (BaseStatusSwipBackActivity: SwipeBackHelper with force,
 * attached in onPostCreate): a drag from the left edge past twice the edge bubble closes the
 * screen, a short one does not.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackHelperTest {

    @Test
    public void dragFromLeftEdgeClosesTheScreen() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        FragmentActivity screen = controller.get();
        new SwipeBackHelper(screen, true).onPostCreate(null);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = screen.getWindow().getDecorView();
        DisplayMetrics dm = screen.getResources().getDisplayMetrics();
        float y = 300 * dm.density;
        drag(decor, 4 * dm.density, 20 * dm.density, y);
        assertFalse(screen.isFinishing());
        drag(decor, 4 * dm.density, 120 * dm.density, y);
        assertTrue(screen.isFinishing());
    }

    private static void drag(View target, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
