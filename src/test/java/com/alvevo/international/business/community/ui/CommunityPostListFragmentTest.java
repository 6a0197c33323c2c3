/*
 * Checks the community tab end to end against a forum test server. Another user makes 24 posts,
 * and the app user makes one that the other user likes and comments on. The first page shows 20
 * posts, and one load-more brings the total to 25. The label list then shows 5 items, the banner
 * container one child, and the notice badge the count 2.
 */
package com.alvevo.international.business.community.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.business.community.adapter.PostListAdapter;
import com.alvevo.international.business.main.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommunityPostListFragmentTest {

    @Test
    public void communityTabPagesPostsAndShowsLabelsBannerAndNoticeBadge() throws Exception {
        Forum.start();
        String other = Forum.login("13800000001").getString("token");
        String me = Forum.loginApp("13800000002").getString("token");
        // 24 posts from the other user plus 1 from the app user make 25, which is more than the
        // first page of 20.
        for (int i = 0; i < 24; i++) {
            Forum.post(other, "post " + i);
        }
        JSONObject mine = Forum.post(me, "mine");
        Forum.call(other, "forum/forumUp.json", "postId", mine.getString("id"));
        Forum.call(other, "forum/createComment.json", "postId", mine.getString("id"), "content", "hi", "anonymous", "0");
        // Fetches the unread counts before the screen opens; the wait holds until the like is
        // counted.
        new MessageApi(App.instance).createUnreadMessagesRequest().start();
        Forum.waitFor(() -> MessageApi.getUnreadUpCount() == 1);

        Intent intent = new Intent(App.instance, MainActivity.class).putExtra("initFragmentIndex", 2);
        // Gives the window focus after setup, as a device would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true).get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Forum.waitFor(() -> list.getAdapter() != null && ((PostListAdapter) list.getAdapter()).getDataCount() == 20);
        // The adapter is kept for the wait below; onLoadMore is then called directly on the
        // fragment instead of scrolling to the end.
        PostListAdapter adapter = (PostListAdapter) list.getAdapter();
        ((CommunityPostListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommunityPostListFragment).findFirst().get()).onLoadMore();
        Forum.waitFor(() -> adapter.getDataCount() == 25);

        RecyclerView labels = activity.findViewById(R.id.list_label);
        Forum.waitFor(() -> labels.getAdapter().getItemCount() == 5);
        ViewGroup banners = activity.findViewById(R.id.layout_banner_container);
        Forum.waitFor(() -> banners.getChildCount() == 1);
        TextView badge = activity.findViewById(R.id.tv_community_notify_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The like and the comment on the user's own post give 2.
        assertEquals("2", badge.getText().toString());
        assertTrue(labels.getAdapter().getItemCount() > 0);
    }
}
