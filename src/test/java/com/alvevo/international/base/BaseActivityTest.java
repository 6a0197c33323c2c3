/*
 * Tests two behaviors of the app's screens under Robolectric, with a stub backend started and
 * stopped around each test. In the first, a user whose registration is stored as stopped at the
 * photo check opens the main screen; that user is sent on to the photo step in a fresh task, and
 * the main screen finishes. In the second, a short drag from the left edge leaves a screen open
 * and a longer one finishes it.
 */
package com.alvevo.international.base;

import android.content.Intent;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.register.ui.AgreementActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.RegStep;

import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Backend.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A logged-in user whose photo check is not done is sent from any gated screen to that step. */
    @Test
    public void registrationGateSendsUnfinishedStepToItsScreen() {
        // A stored token plus a registration step with user info done and both the photo check and
        // payment not done.
        UserConfig.setToken("token-2");
        UserConfig.setRegStep(new RegStep().setUserInfo(true).setImageAuth(false).setPay(false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.alvevo.international.business.register.ui.AuthPhotoActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("clearTop", false));
        // NEW_TASK with CLEAR_TASK starts the step in a new task with the old task cleared, so
        // going back does not return to the main screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(main.isFinishing());
    }

    /** A drag from the left edge of a screen, past twice the edge bubble, closes it; a short one does not. */
    @Test
    public void swipeFromLeftEdgeClosesTheScreen() {
        AgreementActivity screen = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        View decor = screen.getWindow().getDecorView();
        DisplayMetrics dm = screen.getResources().getDisplayMetrics();
        // Positions are in dp multiplied by density, so the distances are the same on any screen
        // density.
        float y = 300 * dm.density;
        // A 16 dp drag (from 4 to 20), too short to close the screen.
        drag(decor, 4 * dm.density, 20 * dm.density, y);
        assertFalse(screen.isFinishing());
        // A 116 dp drag (from 4 to 120), long enough to close the screen.
        drag(decor, 4 * dm.density, 120 * dm.density, y);
        assertTrue(screen.isFinishing());
    }

    /**
     * Sends one gesture straight to the view: down, a move to the midpoint, a move to the end,
     * then up, 50 ms apart, all at the same height.
     */
    private static void drag(View target, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
