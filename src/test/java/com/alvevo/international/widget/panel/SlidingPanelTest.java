/*
 * Drives SlidingPanel over a plain view 600 pixels tall, which it moves by translationY between an
 * open and a closed offset. A spring is configured, and the test records both the moving fractions
 * and the start/end callbacks. After each open and each close, it advances the main looper five
 * seconds, then checks the state number, the final translation and the order of callbacks.
 */
package com.alvevo.international.widget.panel;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest {

    /** The gift sheet of the profile screen: created on the first tap, opened, then closed. */
    @Test
    public void opensAndClosesWithASpringAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View panelLayout = new View(activity);
        // -1 is MATCH_PARENT, so the view spans the frame's width.
        root.addView(panelLayout, new FrameLayout.LayoutParams(-1, 600));
        activity.setContentView(root);

        List<String> calls = new ArrayList<>();
        List<Float> fractions = new ArrayList<>();
        SlidingPanel panel = new SlidingPanel(panelLayout, 10, 260);
        panel.setSpringConfig(38.0, 8.0);
        panel.setMovingListener(fractions::add);
        panel.setPanelListener(new IPanel.SlidePanelListener() {
            @Override
            public void onSlideStart(boolean isIn) {
                calls.add("start " + isIn);
            }

            @Override
            public void onSlideEnd(boolean isShowing) {
                calls.add("end " + isShowing);
            }
        });
        // Right after construction, the view already sits at 260, the closed offset given to the
        // constructor; opening later brings it to 10.
        assertEquals(260f, panelLayout.getTranslationY(), 0f);

        panel.open(true);
        // As the assertions read them, states are 2 while opening, 3 open, 1 while closing and 0
        // closed.
        assertEquals(2, panel.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A fraction strictly between 0.3 and 0.7 shows the panel passed through middle frames
        // instead of jumping. The whole list goes into the failure message.
        assertTrue("moves frame by frame: " + fractions, fractions.stream().anyMatch(f -> f > 0.3f && f < 0.7f));
        assertEquals(3, panel.getState());
        assertEquals(10f, panelLayout.getTranslationY(), 0.01f);
        // Once open, the last fraction reported is exactly 1.
        assertEquals(1f, fractions.get(fractions.size() - 1), 0f);

        panel.close(true);
        assertEquals(1, panel.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, panel.getState());
        assertEquals(260f, panelLayout.getTranslationY(), 0.01f);
        // Each slide reports start before end, with true for the open and false for the close.
        assertEquals(List.of("start true", "end true", "start false", "end false"), calls);
    }
}
