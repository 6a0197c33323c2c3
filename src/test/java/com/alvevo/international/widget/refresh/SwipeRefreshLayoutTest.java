/*
 * Wraps a RecyclerView with one row in SwipeRefreshLayout and feeds it a synthetic drag of raw
 * MotionEvents: a down, thirty moves downward, then an up. The refresh listener counts its calls,
 * inserts a row, notifies the adapter and completes the refresh itself. After three seconds of
 * looper time, the test expects one refresh, two rows, no refreshing state and the list back at
 * zero translation.
 */
package com.alvevo.international.widget.refresh;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {

    /** A list screen's swipe_refresh: pulling the list down past the header reloads it. */
    @Test
    public void pullingTheListDownRefreshesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Copied into an ArrayList because List.of is immutable and the refresh inserts at the
        // front.
        List<String> rows = new ArrayList<>(List.of("old post"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rows.get(position));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(activity);
        refreshLayout.addView(list, new ViewGroup.LayoutParams(-1, -1));
        // A one-element array, so the lambda can increment a captured counter.
        int[] refreshes = {0};
        refreshLayout.setOnRefreshListener(() -> {
            refreshes[0]++;
            rows.add(0, "new post");
            list.getAdapter().notifyDataSetChanged();
            // Completes the refresh inside the listener, in the same call as the data change.
            refreshLayout.setRefreshComplete(0);
        });
        activity.setContentView(refreshLayout);
        shadowOf(Looper.getMainLooper()).idle();

        // Every event shares down time t; event times only need to increase from one event to the
        // next.
        long t = SystemClock.uptimeMillis();
        float x = 100;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        // Moves from y 120 to 700 in 20-pixel steps, which is 30 moves and 600 pixels below the
        // down at y 100.
        for (int y = 120; y <= 700; y += 20) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // While the finger is still down, the list itself is shifted down by the pull.
        assertTrue(list.getTranslationY() > 0);
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 700, 0));
        // Refreshing is already true at release. The listener count is only checked after the
        // looper has advanced.
        assertTrue(refreshLayout.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(1, refreshes[0]);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(refreshLayout.isRefreshing());
        // After completion, the list is expected back at its rest position, within half a pixel.
        assertEquals(0f, list.getTranslationY(), 0.5f);
    }
}
