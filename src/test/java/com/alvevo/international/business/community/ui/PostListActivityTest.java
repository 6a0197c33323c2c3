/*
 * Robolectric test of the post list screen. The app user makes 2 posts, and another account makes
 * 3 public posts and 1 anonymous one. Opened with no user, the list must show the app user's 2;
 * opened with the other user, it must show 3, so the anonymous post is left out.
 */
package com.alvevo.international.business.community.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.business.community.adapter.SelfPostAdapter;
import com.alvevo.international.model.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostListActivityTest {

    /**
     * Builds the list for the given intent and waits, for up to Forum.waitFor's 20 s, until the
     * adapter's data count equals the expected number.
     */
    private static void expectPosts(Intent intent, int count) throws Exception {
        PostListActivity activity = Robolectric.buildActivity(PostListActivity.class, intent).setup().windowFocusChanged(true).get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Forum.waitFor(() -> list.getAdapter() != null && ((SelfPostAdapter) list.getAdapter()).getDataCount() == count);
    }

    @Test
    public void ownAndAnotherUsersPostsAreListed() throws Exception {
        Forum.start();
        JSONObject other = Forum.login("13800000031");
        String me = Forum.loginApp("13800000032").getString("token");
        Forum.post(me, "one");
        Forum.post(me, "two");
        for (int i = 0; i < 3; i++) {
            Forum.post(other.getString("token"), "other " + i);
        }
        Forum.call(other.getString("token"), "forum/createForum.json", "type", "0", "content", "hidden", "anonymous", "1");

        expectPosts(new Intent(App.instance, PostListActivity.class), 2);
        // The other account's user JSON is converted to a User so it can travel in the intent as
        // the user extra.
        User user = JSON.parseObject(other.getJSONObject("user").toJSONString(), User.class);
        expectPosts(new Intent(App.instance, PostListActivity.class).putExtra("user", user), 3);
    }
}
