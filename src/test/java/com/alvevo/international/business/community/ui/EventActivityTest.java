/*
 * Robolectric test that logs a user in against the stub server, opens the event list, waits until
 * a row with an event photo is bound, then clicks that row. It checks that the started screen is
 * the event detail screen and that it carries an http URL, and finally builds that screen from the
 * captured intent.
 */
package com.alvevo.international.business.community.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alvevo.international.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    @Test
    public void eventsAreListedAndOneOpensItsPage() throws Exception {
        Forum.start();
        Forum.loginApp("13800000071");
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().windowFocusChanged(true).get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list fills from the server after the activity starts, so the photo view exists only
        // once Forum.waitFor has idled the main looper.
        Forum.waitFor(() -> list.findViewById(R.id.iv_event_photo) != null);

        ((android.view.View) list.findViewById(R.id.iv_event_photo).getParent()).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("extra_url").startsWith("http"));
        // Building the detail screen from the captured intent checks that it starts with that URL
        // extra without throwing.
        Robolectric.buildActivity(EventDetailActivity.class, page).setup().windowFocusChanged(true);
    }
}
